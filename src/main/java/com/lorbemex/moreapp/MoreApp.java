/*
 * Opens the MoreAppScreen pager of other apps and games, but only once the static moreappjson
 * string is set and RequestParser has filled both its apps and games lists; otherwise show() does
 * nothing. CATEGORY decides which list fills the first tab.
 */
package com.lorbemex.moreapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorbemex.utility.RequestParser;

public class MoreApp {
	public static String moreappjson;
	static boolean adRecieved;
	
	public final static int CATEGORY_APP=1;
	public final static int CATEGORY_GAME=2;
	/**
	 * Set to CATEGORY_APP, so the application tab comes first.
	 */
	public final static int CATEGORY=CATEGORY_APP;
	private String developerid;
	private Context context;
	
	boolean lock , show;
	static String moreappJson;
	
	public MoreApp(Context context , String developerid){
		this.context = context;
		this.developerid = developerid;
	}
	
	public void show(){
		Log.d("mobAd","MoreApp show() size  "+ RequestParser.apps.size() +" "+ RequestParser.games.size());

		if(moreappjson!=null && RequestParser.apps.size() > 0 && RequestParser.games.size() > 0){
		   Intent intent = new Intent( context, MoreAppScreen.class);
			Log.d("mobAd","callMoreAppScreen size  " + RequestParser.apps.size() +" "+ RequestParser.games.size());
			if ( RequestParser.apps.size() > 0 && RequestParser.games.size() > 0 )
				context.startActivity(intent);
		}
		
		
	}

}
