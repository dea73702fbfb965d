/*
 * Reports the referral details saved for this app to an ad server and retries until the server
 * accepts them. Each start runs a background task that checks connectivity, sends the package name
 * plus any expected referral parameters in the URL query, and reads the reply body. On a success
 * reply the retry alarm is cancelled and the service stops; otherwise a repeating alarm restarts
 * this service later, which runs the whole attempt again.
 */
package com.garberio.advertiser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReferrelService extends Service {

	final String URL = "http://adserver.example/adnetwork/downloads.php";
	/**
	 * Used both as the first delay and as the repeat interval of the retry alarm.
	 */
	private static final long ALARM_DELAY = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
 		Log.i("advertiserSDK", "onStartCommand called!!");
		// The network work runs off the main thread in SendToServer; START_STICKY asks the system
		// to recreate the service if its process is killed.
		new SendToServer().execute();
		return START_STICKY;
	}

	public boolean sendInfo() {
		if(!checkInternetConnection()){
			return false;
		}
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		Map<String, String> params = ReferralReceiver.retrieveReferralParams(this);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("package_name", this.getPackageName()));
		// Only names in EXPECTED_PARAMETERS with a non-null stored value are sent, after
		// package_name, which is always first.
		for (String parameter : ReferralReceiver.EXPECTED_PARAMETERS) {
			String parameterData = params.get(parameter);
			if (parameterData != null) {
				Log.d("advertiserSDK", "Parameters " + parameter + " "+parameterData);
				nameValuePairs.add(new BasicNameValuePair(parameter, parameterData));
			}
		}
		
		String strUrl = getUrl(nameValuePairs);
		Log.d("advertiserSDK", "Request url " + strUrl);
		HttpPost httppost = new HttpPost(strUrl);
		// Execute the request
		HttpResponse response;
		try {
           response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            String responseCode = EntityUtils.toString(entity);
            Log.i("advertiserSDK", "reponse : "+responseCode);
            // Accepted when the body equals "success" in any case or contains lowercase "success"
            // anywhere; any exception, including a network or read failure, falls through to
            // false.
            return responseCode.equalsIgnoreCase("success") || responseCode.contains("success");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on both the success and exception paths.
			httpclient.getConnectionManager().shutdown();
		}
		return false;

	}

	/**
	 * Builds a GET-style query of name=value pairs, each value URI-encoded, joined by "&". The
	 * parameters travel in the URL even though the request is a POST.
	 */
	String getUrl(ArrayList<NameValuePair> datapairs) {
		String url = URL+"?";
		for (int i = 0; i < datapairs.size(); i++) {
			url += datapairs.get(i).getName() + "=" + Uri.encode(datapairs.get(i).getValue());
			// Adds "&" only between pairs, so pairs a=1 and b="x y" give URL?a=1&b=x%20y with no
			// trailing separator.
			if (i < datapairs.size() - 1) {
				url += "&";
			}
			Log.i("leadad", "Parameters " + String.valueOf(datapairs.get(i)));
		}
		return url;
	}

    private boolean checkInternetConnection() {
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    	// An active network must exist, be available and be connected.
    	if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
    		return true;
    	} else {
    		return false;
    	}
    }
	private void stopAlarm() {
		Log.d("advertiserSDK", "alarm canceled");
		Intent messageIntent = new Intent(this, ReferrelService.class);
		// Same target intent and request code 100 as setAlarm, so this PendingIntent matches the
		// registered one and cancel removes that alarm.
		PendingIntent messagePendingIntent = PendingIntent.getService(this, 100, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager msgAlarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		msgAlarmMgr.cancel(messagePendingIntent);
	}
	
	private void setAlarm() {
		Log.d("advertiserSDK", "alarm set");
		Intent messageIntent = new Intent(this, ReferrelService.class);
		PendingIntent messagePendingIntent = PendingIntent.getService(this, 100, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager msgAlarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP can wake the device; the first run is about fifteen minutes from now, later
		// runs follow at roughly that interval, and each restarts the service.
		msgAlarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY, ALARM_DELAY, messagePendingIntent);
	}


	private class SendToServer extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i("advertiserSDK", "SendToServer doInBackground");
			return sendInfo();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("advertiserSDK", "SendToServer "+result);
			if(result){
				stopAlarm();
				ReferrelService.this.stopSelf();
			}else{
				setAlarm();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("advertiserSDK", "service destroyed");
		super.onDestroy();
	}
}
