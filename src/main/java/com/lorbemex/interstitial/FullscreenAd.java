/*
 * Requests one interstitial as soon as the object is built. The server's "adserve" value picks
 * either a fullscreen image, which is saved to internal storage, or a more-apps list turned into a
 * MoreApp. showInterstitialAd starts InterstitialDialog with the stored file details or shows the
 * MoreApp. If it is called before either is ready, the showad flag stays set and onPostExecute
 * shows the ad once the request ends. The request count is stored in the "interstitial"
 * SharedPreferences and goes up when the promoted app is already installed.
 */
package com.lorbemex.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.lorbemex.moreapp.MoreApp;
import com.lorbemex.utility.Constants;
import com.lorbemex.utility.RequestParser;
import com.lorbemex.utility.ServerInteraction;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class FullscreenAd {
	/**
	 * This flag becomes true only after a successful request, and isReady returns it.
	 */
	boolean adloaded;
	private InterstitialAdInfo interstitialInfo;

	String adtype;
	Context context;
	String developerid;
	InterstitialAdListener interstitialListener;
	public static String ADTYPE_FULLSCREEN = "fullscreen";
	public static String ADTYPE_SMARTFULSCREEN = "smartad";
	public static String ADTYPE_MOREAPP = "moreapp";
	MoreApp moreapp;
	/**
	 * The background task writes this value from the server's "adserve" field. It is null until a
	 * response parses.
	 */
	String adtypeserve;
	boolean adLoaded;
	/**
	 * This flag records a pending show request. It is cleared only when an ad is actually
	 * displayed.
	 */
	boolean showad;
	ParcelableAdInfo parcelableAdInfo;

	public FullscreenAd(Context context, String developerid, String adtype) {
		Log.d("mobAd", "LeadAd()");
		this.adtype = adtype;
		this.context = context;
		String countryCode = Locale.getDefault().getISO3Country();
		Log.d("check","country code "+countryCode);
		interstitialInfo = null;
		this.developerid = developerid;
		new InterstitialAdRequest()
				.execute("http://adserver.example/promotion/interstitialad.php");
		System.gc();

	}

	public boolean isReady() {
		return adloaded;
	}

	public void setInterstitialListener(InterstitialAdListener interstitialListener) {
		this.interstitialListener = interstitialListener;
	}

	/**
	 * Showing an ad needs either a fullscreen info with a package and file name, or a built
	 * MoreApp. In every other case showad stays true, so onPostExecute calls this again when the
	 * request finishes.
	 */
	public void showInterstitialAd() {
		Log.d("mobAd", "showInterstitial called "+adtypeserve);
		showad=true;
		if(adtypeserve!=null){
			if (adtypeserve.equals(ADTYPE_FULLSCREEN) && interstitialInfo != null) {

				if (interstitialInfo.getPkg_name() != null
						&& interstitialInfo.getInterstitialFileName() != null) {
					Intent showdialog = new Intent(context,
							InterstitialDialog.class);
					showdialog.putExtra("pkgname", interstitialInfo.getPkg_name());
					showdialog.putExtra("dir", interstitialInfo.getImageDir());
					showdialog.putExtra("imagename",
							interstitialInfo.getInterstitialFileName());
					showdialog.putExtra("orientation", interstitialInfo.getOrientation());
					context.startActivity(showdialog);
					showad=false;

					Log.d("mobAd",
							"before Sending Parcel Pkg Name "
									+ parcelableAdInfo.getInterstitialAdInfo()
											.getPkg_name());
				}
			} else if (adtypeserve.equals(ADTYPE_MOREAPP)) {
				if(moreapp!=null){
					moreapp.show();
					showad=false;
				}
			}else showad=true;
		}else showad=true;
		Log.d("mobAd","showInterstitialAd Showad  "+showad);
	}

	/**
	 * This method also sets ServerInteraction.connectionmode to 1 on WiFi and 2 otherwise.
	 * LazyAdapter reads that value to choose its row layout.
	 */
	String getInterstitialRequestUrl() {
		String connection = "";
		if (ServerInteraction.isConnectedToWIFI(context)) {
			connection = "wifi";
			ServerInteraction.connectionmode = 1;
		} else {
			connection = "mobile";
			ServerInteraction.connectionmode = 2;
		}
		String url = "http://adserver.example/promotion/interstitialad.php";
		url = url + "?pkg_name=" + context.getPackageName() + "&requestcount="
				+ getRequestCount() + "&connectionmode=" + connection
				+ "&version=" + Constants.VERSION + "&adtype=" + adtype + "&orientation="
				+ getScreenOrientation() + "&developerid=" + developerid;
		Log.d("mobAd", "Interstitial Request Url " + url);
		return url;

	}

	/**
	 * The count defaults to 1, so the first increment stores 2. commit writes synchronously.
	 */
	void incrementRequestCount() {
		SharedPreferences sp = context.getSharedPreferences("interstitial",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int count = sp.getInt("requestcount", 1) + 1;
		editor.putInt("requestcount", count);
		editor.commit();
	}

	int getRequestCount() {
		return context.getSharedPreferences("interstitial",
				Context.MODE_PRIVATE).getInt("requestcount", 1);
	}

	/**
	 * The display size is used only if reading the configuration throws. Equal width and height
	 * give ORIENTATION_SQUARE. The result stays ORIENTATION_UNDEFINED when no display can be
	 * obtained, for example when the context is not an Activity.
	 */
	public int getScreenOrientation() {
		int orientation=Configuration.ORIENTATION_UNDEFINED;
		try {
			orientation = context.getResources().getConfiguration().orientation;
		} catch (Exception e) {
			e.printStackTrace();
			Display display = null;
			try {
				display = ((Activity) context).getWindowManager()
						.getDefaultDisplay();
			} catch (Exception e1) {

			}
			if (display != null) {
				if (display.getWidth() == display.getHeight()) {
					orientation = Configuration.ORIENTATION_SQUARE;
				} else {
					if (display.getWidth() < display.getHeight()) {
						orientation = Configuration.ORIENTATION_PORTRAIT;
					} else {
						orientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
			return orientation;
		}
		return orientation;
	}

	private class InterstitialAdRequest extends
			AsyncTask<String, Integer, Boolean> {
		Bitmap image;
		/**
		 * This field holds the start time from onPreExecute. onPostExecute turns it into the
		 * elapsed milliseconds.
		 */
		long time;
		ProgressDialog pg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			time = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			Log.d("mobAd", "DownloadFile doInBackground()");

			try {

				String text = ServerInteraction.requestServer(context,
						getInterstitialRequestUrl());
				Log.d("mobAd", "Json " + text);
				// A null response becomes the text "null", which JSONObject rejects, so the task
				// returns false.
				JSONObject jObject = new JSONObject("" + text);
				Log.d("mobAd", "json object created");
				// Any adserve value other than the two handled below still returns true but loads
				// nothing.
				adtypeserve = jObject.getString("adserve");

				if (adtypeserve.equals("fullscreen")) {

					JSONObject interstitialjson = new JSONObject(
							jObject.getString("adjson"));
					String banner_image = interstitialjson
							.getString("interstitial_image_url");
					String pkg_name = interstitialjson
							.getString("pkg_name");
					// A non-numeric orientation throws here, and the catch turns that into a false
					// result.
					int orientation=Integer.valueOf(interstitialjson.getString("orientation"));
					Log.d("mobAd","orientation "+orientation+" banner_image_url "+banner_image);
					InputStream in = new URL(banner_image).openConnection().getInputStream();
					Bitmap interstitialimage = BitmapFactory
							.decodeStream(in);
					in.close();
					// Naming the file by the current time gives each download a new file in the
					// "interstitial" directory.
					String filename = "" + System.currentTimeMillis();
					Constants.saveToInternalSorage(context, interstitialimage,
							"interstitial", filename);
					interstitialInfo = new InterstitialAdInfo(
							"interstitial", filename,pkg_name);
					interstitialInfo.setOrientation(orientation);
					parcelableAdInfo = new ParcelableAdInfo(interstitialInfo);
					
				} else if (adtypeserve.equals("moreapp")) {
					// fetch more app json
					MoreApp.moreappjson = jObject
							.getString("adjson");
					// parse more app json to array list
					RequestParser.parseMoreApp(MoreApp.moreappjson);
					// removed already installed apps
					RequestParser.filterInstalledApps(context);
					// intialize more app
					moreapp = new MoreApp(context, developerid);
				}
	
			} catch (Exception e) {
				Log.d("mobAd","fail to load interstitial "+e.getMessage());
				e.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d("mobAd", "Ad downloaded successfully " + result);
			time = System.currentTimeMillis() - time;
			Log.d("mobAd", "Time taken to display ad " + time);
			adLoaded = result;
			if (result) {
				if (interstitialListener != null)
					interstitialListener.onInterstitialAdReceiving(FullscreenAd.this);
				adloaded = true;
			} else {
				if (interstitialListener != null)
					interstitialListener.onFailToReceiveInHouseInterstitial();
				Log.e("mobAd", "Fail to load ad");
			}
			if (adtypeserve != null && adtypeserve.equals(ADTYPE_FULLSCREEN) && interstitialInfo != null) {
				if(Constants.appInstalledOrNot(context,interstitialInfo.getPkg_name())){
					incrementRequestCount();
					Log.d("mobAd", "request count incremented now its "+getRequestCount());
				}
			}
			if(pg!=null && pg.isShowing())pg.dismiss();
			Log.d("mobAd","Showad  "+showad);
			if(showad)showInterstitialAd();
			super.onPostExecute(result);
		}

	}

}
