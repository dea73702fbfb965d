/*
 * Shows one promoted-app icon in a caller's ImageView, pulsing, and a click opens that app's store
 * page and fetches the next icon. The decoded icon is kept in the static iconadInfo, so later
 * instances show it at once and refetch only when AdPreferences asks for it. RequestIconAd
 * downloads the JSON and the image off the UI thread and scales the image. Its onPostExecute shows
 * the icon, clears the refetch flag, and requests another icon if the promoted app is already
 * installed.
 */
package com.lorbemex.iconad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lorbemex.utility.AdPreferences;
import com.lorbemex.utility.Constants;
import com.lorbemex.utility.RequestParser;
import com.lorbemex.utility.ServerInteraction;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class IconAd {
	private Context context;
	private ImageView iconview;
	/**
	 * This counter is shared by all instances and is sent with each request. Only loadNewAd raises
	 * it.
	 */
	private static int requestCount=1;
	private String developerid;
	public static IconAdInfo iconadInfo;
	private int iconsize;

	/**
	 * The context must be an Activity for the cast to work. The icon size is one sixth of the
	 * shorter screen side: 720x1280 gives 120. With no connection, iconview is never stored, so
	 * setIconAd and setIconVisibility do nothing.
	 */
	public IconAd(Context context,String developerid,ImageView iconview) {
		this.context = context;
		this.developerid=developerid;
		
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int screenwidth = display.getWidth(); // deprecated
		int screenheight = display.getHeight(); // deprecated
		int screensize=Math.min(screenwidth, screenheight);
		iconsize=screensize/6;
		
		if(ServerInteraction.checkInternetConnection(context)){
			this.iconview=iconview;
			if(iconadInfo==null){
				Log.d("mobAd","icon ad not available ...new to load");
				new RequestIconAd().execute(getIconRequestUrl());
			}else{
				Log.d("mobAd","icon ad is already loaded ...need to set only");
				setIconAd();
				if(AdPreferences.needIconAd(context)){
					new RequestIconAd().execute(getIconRequestUrl());
				}
			}
		}
	}
	String getIconRequestUrl(){
		String connection = "";
		if (ServerInteraction
				.isConnectedToWIFI(context)) {
			connection = "wifi";
		} else {
			connection = "mobile";
		}
		String url = "http://adserver.example/promotion/iconad.php";
		url = url + "?pkg_name="+context.getPackageName() + "&requestcount=" + requestCount
				+"&connectionmode="+connection
				+"&version="+ Constants.VERSION
				+"&developerid="+developerid;
		return url;
	}
	void setIconVisibility(int visible){
		if(iconview!=null)iconview.setVisibility(visible);
	}
	/**
	 * The animation fades alpha between 1 and 0.7 every 200 ms, reversing without end. A click
	 * stops it before opening the store page.
	 */
	void setIconAd(){
		if(iconview!=null && iconadInfo!=null){
			Log.d("mobAd","icon width "+iconview.getWidth()+" height "+iconview.getHeight());
			iconview.setBackgroundResource(0);
			iconview.setImageBitmap(iconadInfo.getIcon());
			Animation mAnimation = new AlphaAnimation(1, 0.7f);

			mAnimation.setDuration(200);
			mAnimation.setInterpolator(new LinearInterpolator());
			mAnimation.setRepeatCount(Animation.INFINITE);
			mAnimation.setRepeatMode(Animation.REVERSE);
			iconview.startAnimation(mAnimation);
			iconview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.clearAnimation();
					Uri uri = Uri
							.parse("market://details?id="
									+ iconadInfo.getPkg_name()
									+ "&referrer=utm_source%3Diconad%26utm_medium%3Dappredirect"+
			                          "%26utm_term%3D"+context.getPackageName()+
			                          "%26utm_content%3Dinhouse%26utm_campaign%3D"+ServerInteraction.connectionmode);

					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					loadNewAd();
				}

			});
		}
	}
	/**
	 * Sets the AdPreferences flag to true before requesting. onPostExecute clears it only after an
	 * icon loads, so a failed request leaves the next constructor call asking again.
	 */
	void loadNewAd(){
		Log.d("mobAd","loadingNewAd");
		requestCount++;
		AdPreferences.loadNewIconAd(context, true);
		new RequestIconAd().execute(getIconRequestUrl());
	}
	/**
	 * The task returns true once an icon is stored, false on no response or any exception, and
	 * null when iconurl is empty.
	 */
	private class RequestIconAd extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... sUrl) {
			String iconadjson = ServerInteraction.requestServer(context,sUrl[0]);
			Log.d("mobAd","iconad json "+iconadjson);
			if (iconadjson == null)
				return false;
			else {
				try {
					JSONObject json = new JSONObject("" + iconadjson);
					String imagelink = json.getString("iconurl");
					if (imagelink.equals("")) {
						return null;
					}
					URL url = new URL(imagelink);
					IconAdInfo info = new IconAdInfo(json.getString("pkg_name"));
					InputStream in = url.openConnection().getInputStream();
					Bitmap icon = BitmapFactory.decodeStream(in);
					in.close();
					// The longer side becomes iconsize and the aspect ratio is kept. Multiplying
					// by 1.0f avoids integer division. For example, iconsize 120 and a 512x256
					// image give a factor of 0.234 and a 120x60 bitmap.
					float scalefactor=iconsize/ (Math.max(icon.getWidth(), icon.getHeight()) * 1.0f);
					Log.d("mobAd","icon scalefactor "+scalefactor);
					info.setIcon(Bitmap.createScaledBitmap(icon, (int)(icon.getWidth()*scalefactor), (int)(icon.getHeight()*scalefactor), true));
					// The info is assigned only after scaling succeeds, so a failure keeps the
					// previous icon.
					iconadInfo = info;

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d("mobAd", "size  " + RequestParser.apps.size() + " "
					+ RequestParser.games.size());
			super.onPostExecute(result);
			if (result == null || !result)
				return;
			try {
					setIconAd();
					AdPreferences.loadNewIconAd(context, false);
					// An installed target triggers loadNewAd, which sends a higher requestCount.
					if (Constants.appInstalledOrNot(context,
							iconadInfo.getPkg_name()))
						loadNewAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
