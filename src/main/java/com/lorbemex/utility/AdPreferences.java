/*
 * Stores and reads a flag in the "iconad" preferences telling whether a new icon ad should be
 * loaded; needIconAd reports true until loadNewIconAd has saved a value.
 */
package com.lorbemex.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

	static boolean moreappRecieved = false;
	

	public void moreappReceived(Context context, boolean recieved){
		SharedPreferences sp = context.getSharedPreferences("adnetwork", Context.MODE_PRIVATE);
		sp.edit();
	}
	
	public static void loadNewIconAd(Context context, boolean loadnew){
		SharedPreferences sp = context.getSharedPreferences("iconad", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("loadnew",loadnew);
		// commit writes synchronously before returning.
		edit.commit();
	}
	
	public static boolean needIconAd(Context context){
		SharedPreferences sp = context.getSharedPreferences("iconad", Context.MODE_PRIVATE);
		return sp.getBoolean("loadnew", true);
	}
	
}
