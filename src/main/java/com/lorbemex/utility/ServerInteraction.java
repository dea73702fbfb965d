package com.lorbemex.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static network helpers; each needs a Context only to reach the ConnectivityManager.
 */
public class ServerInteraction {

	/**
	 * 1 on wifi, 2 on mobile; FullscreenAd sets it with each interstitial request.
	 */
	public static int connectionmode;

	public static boolean isConnectedToWIFI(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// False when no network is active.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean checkInternetConnection(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isAvailable() && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; both callers above test for that.
		return conMgr.getActiveNetworkInfo();
	}

	/**
	 * Blocking GET of url, so it must not run on the main thread. Returns the body, or null when
	 * there is no connection or the request fails.
	 */
	public static String requestServer(Context context, String url) {
		// Offline no request is made at all.
		if (!checkInternetConnection(context))
			return null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// The whole body is held in memory before it is returned.
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// Decoded as UTF-8, whatever charset the response names.
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.d(Constants.Tag, "request failed " + url + " " + e);
			return null;
		} finally {
			// Runs on every return, including the early one for a non-200 status.
			if (connection != null)
				connection.disconnect();
		}
	}
}
