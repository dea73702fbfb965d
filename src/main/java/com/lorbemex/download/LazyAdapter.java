/*
 * Fills list rows from a list of Application entries, and the row style depends on
 * ServerInteraction.connectionmode. In mode 2 a row shows an icon, a name and a text line, sized
 * from the screen width. In any other mode a row shows only the feature graphic, stretched to the
 * screen width. All adapters share one static ImageLoader.
 */
package com.lorbemex.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbemex.moreapp.Application;
import com.lorbemex.utility.RequestParser;
import com.lorbemex.utility.ServerInteraction;
import com.test.activity.R;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	String path = "http://adserver.example/moreapp/";
	ArrayList<Application> application;
	/**
	 * This field is static, so each new adapter replaces it with the inflater of its own activity.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * The first adapter creates this loader from the application context, and later adapters reuse
	 * it.
	 */
	public static ImageLoader imageLoader;
	
	int screenwidth,viewWidth,viewHeight,layoutHeight,iconWidth;

	/**
	 * The icon sizes are set only in mode 2; other modes leave them at 0. For example, a
	 * 1080-pixel-wide screen gives iconWidth (int)(1080/5.5) = 196 and layoutHeight (int)(196*1.2)
	 * = 235.
	 */
	public LazyAdapter(Activity a, ArrayList<Application> application) {
		activity = a;
		screenwidth=activity.getWindowManager().getDefaultDisplay().getWidth();
		if(ServerInteraction.connectionmode==2){
			this.iconWidth=(int)(screenwidth/5.5);
			this.layoutHeight=(int)(iconWidth*1.2);
		}
		this.application = application;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(imageLoader==null){
			imageLoader = new ImageLoader(
					activity.getApplicationContext());
		}
	}

	public int getCount() {

		return application.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// A recycled convertView keeps its old contents, so each branch below sets visibility,
		// content and size again.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.moreapp_item_layout, null);

		}
		if(ServerInteraction.connectionmode==2){
			Log.d("mobAd","icon width "+iconWidth);
			ImageView appicon=(ImageView) vi.findViewById(R.id.moreapp_icon);
			appicon.setVisibility(View.VISIBLE);
			appicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.DisplayImage(application.get(position).getIconUrl(),
					appicon);
			
			appicon.setLayoutParams(new RelativeLayout.LayoutParams(iconWidth,iconWidth));
			
			// The RelativeLayout params are set first, so that getLayoutParams returns a
			// RelativeLayout type that can take the centering rule.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)appicon.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			appicon.setLayoutParams(params);
			
			TextView appname=(TextView) vi.findViewById(R.id.moreapp_appname);
			appname.setText(application.get(position).getAppname());
			appname.setVisibility(View.VISIBLE);
			
			TextView description=(TextView) vi.findViewById(R.id.moreapp_decription);
			description.setText(application.get(position).getAppname());
			description.setVisibility(View.VISIBLE);
			
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutHeight);
			vi.setLayoutParams(lp );
		}else{
			ImageView image = (ImageView) vi.findViewById(R.id.image);
			image.setVisibility(View.VISIBLE);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.DisplayImage(application.get(position)
					.getFeaturegraphicUrl(), image);
			
			// The size is computed only for row 0 and kept in fields, so every later row reuses
			// it. An aspectratio below 0.1 falls back to the drawable's own proportions: a
			// 1024x500 drawable on a 1080-wide screen gives 1080*500/1024 = 527. With aspectratio
			// 2.0 the height is 1080/2.0 = 540.
			if(position==0){
				this.viewWidth=screenwidth;
				if(RequestParser.aspectratio<0.1){
					this.viewHeight = (screenwidth * image.getDrawable().getIntrinsicHeight())
						/ image.getDrawable().getIntrinsicWidth();
				}else{
					viewHeight = (int) (screenwidth/RequestParser.aspectratio);
				}
				Log.d("check","viewWidth "+viewWidth+" viewHeight "+viewHeight);
			}
			image.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth,viewHeight));
		}
		return vi;
	}
	/**
	 * Opens the store listing for the package at this position. The referrer is URL-encoded so
	 * that its inner = and & stay inside one parameter, and it carries the connection mode and the
	 * package name.
	 */
	public void setOnclick(int position){
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="
						+ application.get(position).getPkgname()
						+ "&referrer=utm_source%3Dmoreapp%26utm_medium%3D"+ServerInteraction.connectionmode+
						
						"%26utm_term%3D"+application.get(position).getPkgname()+
                  "%26utm_content%3Dbuttonclick%26utm_campaign%3Dwinner")));
	}

}
