/*
 * Parses the promotion JSON into two shared static lists, apps and games, of Application entries,
 * and can later drop entries whose packages are installed. The shape read depends on
 * ServerInteraction.connectionmode: in mode 1 each entry carries a feature graphic URL and the top
 * level an aspect ratio, in other modes each entry carries an app name and icon URL. Parsing
 * errors are caught, so the lists may hold only the entries read before the failure.
 */
package com.lorbemex.utility;

import android.content.Context;
import android.util.Log;

import com.lorbemex.moreapp.Application;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParser {

	public static String iconImage;
	public static ArrayList<Application> apps = new ArrayList<Application>();
	public static ArrayList<Application> games = new ArrayList<Application>();
	public static float aspectratio;
	public static void parseMoreApp(String features){

		Log.d(Constants.Tag, "parseMoreApp connectionmode "+ServerInteraction.connectionmode);
		
		// connection mode 1: in-house feature graphics, otherwise icon listing
		if(ServerInteraction.connectionmode == 1){
			apps.clear();
			try {
				
				JSONObject obj = new JSONObject(features);
				aspectratio = (float) obj.getDouble("aspectratio");
				JSONArray gamesapp = obj.getJSONArray("games");
				// In mode 1, games keeps its earlier entries when the new games array is empty,
				// while apps has already been cleared above.
				if(gamesapp.length() > 0)
					games.clear();
				for(int i=0; i < gamesapp.length(); i++){
					// Each array element is read as a string and parsed again as an object.
					JSONObject appobj = new JSONObject(gamesapp.getString(i));
					Application a = new Application(appobj.getString("pkg_name"),appobj.getString("featureurl"));
					a.setFeaturegraphicUrl(appobj.getString("featureurl"));
					games.add(a);
				}
				JSONArray featureapps = obj.getJSONArray("apps");
				if(featureapps.length() > 0)
					apps.clear();
				for(int i=0; i < featureapps.length(); i++){
					JSONObject appobj = new JSONObject(featureapps.getString(i));
					Application a = new Application(appobj.getString("pkg_name"),appobj.getString("featureurl"));
					a.setFeaturegraphicUrl(appobj.getString("featureurl"));
					apps.add(a);
					Log.d(Constants.Tag, i+" Url "+a.getFeaturegraphicUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			apps.clear();
			games.clear();
			try {
				JSONObject obj = new JSONObject(features);
				
				JSONArray gamesapp = obj.getJSONArray("games");	
				for(int i=0; i < gamesapp.length(); i++){
					JSONObject appobj = new JSONObject(gamesapp.getString(i));
					Application a = new Application(appobj.getString("pkg_name"),appobj.getString("appname"));
					a.setIconUrl(appobj.getString("iconurl"));
					games.add(a);
				}
				JSONArray featureapps = obj.getJSONArray("apps");
				
				for(int i=0; i < featureapps.length(); i++){
					JSONObject appobj = new JSONObject(featureapps.getString(i));
					Application a = new Application(appobj.getString("pkg_name"),appobj.getString("appname"));
					a.setIconUrl(appobj.getString("iconurl"));
					apps.add(a);
					Log.d(Constants.Tag, i+" Url "+a.getFeaturegraphicUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Log.d(Constants.Tag, "parseMoreApp() done  apps"+apps.size()+" , moreapp "+games.size());
	}
	
	public static void filterInstalledApps(Context context){
		for(int i=0; i < apps.size(); i++){
			if(Constants.appInstalledOrNot(context, apps.get(i).getPkgname())){
				apps.remove(i);
				// Stepping back re-checks index i, which now holds the element that followed the
				// removed one; with [A,B] and A installed, B moves to index 0 and is still tested.
				i--;
			}
		}
		for(int i=0; i<games.size(); i++){
			if(Constants.appInstalledOrNot(context, games.get(i).getPkgname())){
				games.remove(i);
				i--;
			}
		}	
	}
}
