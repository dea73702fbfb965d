/*
 * Turns the referrer extra into a name/value map, then overwrites a private preferences file with
 * just the expected names it found. It commits before starting ReferrelService, so the service and
 * retrieveReferralParams read the new set, never a mix with an older referrer.
 */
package com.garberio.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the install-referrer broadcast, keeps its utm parameters and starts ReferrelService,
 * which reports them to the ad server.
 */
public class ReferralReceiver extends BroadcastReceiver {

	/**
	 * Only these names are stored or read back; others, such as gclid, are dropped.
	 */
	public static final String[] EXPECTED_PARAMETERS = { "utm_source",
			"utm_medium", "utm_term", "utm_content", "utm_campaign" };
	private static final String PREFS_FILE_NAME = "ReferralParams";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.d("advertiserSDK", "referrer " + referrer);
		// With no referrer extra, nothing is stored, no service starts and earlier values remain.
		if (referrer == null)
			return;
		Map<String, String> received = new HashMap<String, String>();
		try {
			// The market sends the referrer URL-encoded: utm_source%3Dsrc%26utm_medium%3Dmed
			for (String pair : URLDecoder.decode(referrer, "UTF-8").split("&")) {
				// A limit of 2 keeps any later '=' in the value: "a=b=c" gives name "a", value
				// "b=c".
				String[] nameValue = pair.split("=", 2);
				// Pairs without '=' are skipped, and a repeated name keeps its last value.
				if (nameValue.length == 2)
					received.put(nameValue[0], nameValue[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A decoding failure, such as a malformed % escape, returns before the preferences are
			// touched or the service is started.
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		// Clearing first drops values from an earlier referrer that this one lacks.
		editor.clear();
		for (String parameter : EXPECTED_PARAMETERS) {
			if (received.get(parameter) != null)
				editor.putString(parameter, received.get(parameter));
		}
		// commit writes synchronously, so the values are saved before the service starts.
		editor.commit();
		context.startService(new Intent(context, ReferrelService.class));
	}

	/**
	 * The parameters that the last referrer broadcast stored, by name.
	 */
	public static Map<String, String> retrieveReferralParams(Context context) {
		// Returns an empty map when nothing was stored.
		SharedPreferences storage = context.getSharedPreferences(
				PREFS_FILE_NAME, Context.MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<String, String>();
		for (String parameter : EXPECTED_PARAMETERS) {
			String value = storage.getString(parameter, null);
			if (value != null)
				params.put(parameter, value);
		}
		return params;
	}
}
