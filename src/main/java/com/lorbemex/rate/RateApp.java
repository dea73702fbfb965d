/*
 * Collects app ratings in two ways and keeps the results in the private SharedPreferences file
 * "rate". getExperienceRating shows a custom five-star popup and saves the chosen star count under
 * "rating". showRateOption shows a three-button alert that can open the store page, records under
 * the "rate" key that the user answered, and reports the choice to a RateListener as one of the
 * ACTION constants. incrementCounter and getCounter keep a separate "resultcount" tally in the
 * same file.
 */
package com.lorbemex.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.test.activity.R;

public class RateApp {
	/**
	 * The popup and the selected star value are static and shared by every call; rateStarValue is
	 * not cleared when a new popup opens, so submitting without tapping a star stores the earlier
	 * choice.
	 */
	private static Dialog effectRatedialog;
	public static int rateStarValue;

	public static void getExperienceRating(final Context context,String message) {
		effectRatedialog = new Dialog(context);
		effectRatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		effectRatedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		effectRatedialog.setContentView(R.layout.rate_popup);
		// Outside taps do not close the popup; submit dismisses it, and the back key still can.
		effectRatedialog.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) effectRatedialog.findViewById(R.id.popup_message);
		tv.setText(message);
		Button ok = (Button) effectRatedialog
				.findViewById(R.id.submit_response);
		final ImageButton r1 = (ImageButton) effectRatedialog
				.findViewById(R.id.rate1);
		final ImageButton r2 = (ImageButton) effectRatedialog
				.findViewById(R.id.rate2);
		final ImageButton r3 = (ImageButton) effectRatedialog
				.findViewById(R.id.rate3);
		final ImageButton r4 = (ImageButton) effectRatedialog
				.findViewById(R.id.rate4);
		final ImageButton r5 = (ImageButton) effectRatedialog
				.findViewById(R.id.rate5);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no star chosen yet the value is 0, which is raised to 1, so an untouched
				// popup saves 1, not 0.
				if (rateStarValue == 0)
					rateStarValue = 1;
			    setRating(context, rateStarValue);
				effectRatedialog.dismiss();

			}
		});
		r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each star button sets the value to its own number and highlights every star up
				// to it: tapping r3 stores 3 and shows r1 to r3 highlighted, with r4 and r5 plain.
				rateStarValue = 1;
				r1.setImageResource(R.drawable.star_clickstate);
				r2.setImageResource(R.drawable.stardifault);
				r3.setImageResource(R.drawable.stardifault);
				r4.setImageResource(R.drawable.stardifault);
				r5.setImageResource(R.drawable.stardifault);
			}
		});
		r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateStarValue = 2;
				r1.setImageResource(R.drawable.star_clickstate);
				r2.setImageResource(R.drawable.star_clickstate);
				r3.setImageResource(R.drawable.stardifault);
				r4.setImageResource(R.drawable.stardifault);
				r5.setImageResource(R.drawable.stardifault);
			}
		});
		r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateStarValue = 3;
				r1.setImageResource(R.drawable.star_clickstate);
				r2.setImageResource(R.drawable.star_clickstate);
				r3.setImageResource(R.drawable.star_clickstate);
				r4.setImageResource(R.drawable.stardifault);
				r5.setImageResource(R.drawable.stardifault);
			}
		});
		r4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateStarValue = 4;
				r1.setImageResource(R.drawable.star_clickstate);
				r2.setImageResource(R.drawable.star_clickstate);
				r3.setImageResource(R.drawable.star_clickstate);
				r4.setImageResource(R.drawable.star_clickstate);
				r5.setImageResource(R.drawable.stardifault);
			}
		});
		r5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateStarValue = 5;
				r1.setImageResource(R.drawable.star_clickstate);
				r2.setImageResource(R.drawable.star_clickstate);
				r3.setImageResource(R.drawable.star_clickstate);
				r4.setImageResource(R.drawable.star_clickstate);
				r5.setImageResource(R.drawable.star_clickstate);
			}
		});

		effectRatedialog.show();
	}
	/**
	 * commit writes synchronously before returning, so getRating sees the value right after.
	 */
	public static void setRating(Context context,int rate){
		SharedPreferences sharedPref = context.getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("rating", rate);
		editor.commit();
	}
	public static int getRating(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		// Returns 0 until a rating has been saved.
		return sharedPref.getInt("rating",0);
		
	}
	/**
	 * Codes passed to RateListener.onRateClickListener to tell which alert button was pressed.
	 */
	public final static int ACTION_CANCEL = 0;
	public final static int ACTION_NEEDWORK = 1;
	public final static int ACTION_RATE = 2;

	public static void showRateOption(final Activity activity, final boolean finishActivity, Drawable icon,final RateListener rateListener) {
		Log.d("check", "ShowRateOption");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(icon);
		builder.setTitle("Rate This App");
		// setCancelable(false) blocks the back key, so the alert closes only through its three
		// buttons; the labels sit on the negative, neutral and positive slots, so their on-screen
		// order follows the platform's button order.
		builder.setMessage(
				"If you like the application please rate us 5 Star in the market")
				.setCancelable(false)
				.setNegativeButton("Rate 5 Star",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens this app's own store page, and the rated flag is then set
								// to true whatever the user does there.
								Uri marketUri = Uri.parse(String.format(
										"market://details?id=%s",
										activity.getPackageName()));
								Intent marketIntent = new Intent(Intent.ACTION_VIEW)
										.setData(marketUri);
								activity.startActivity(marketIntent);
								dialog.cancel();
								if(finishActivity)
								   activity.finish();
								rated(activity, true);
								if (rateListener != null)
									rateListener.onRateClickListener(ACTION_RATE);
							}
						})
				.setNeutralButton("Need Work",
						new DialogInterface.OnClickListener() {
							// Need Work also marks the app as rated, so isRated turns true just as
							// it does for the 5-star choice.
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Toast.makeText(activity, "Thanks for your Feedback",Toast.LENGTH_SHORT).show();
								if(finishActivity)
									   activity.finish();
							  rated(activity, true);
							  if (rateListener != null)
									rateListener.onRateClickListener(ACTION_NEEDWORK);
							}
						})
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							// Cancel leaves the rated flag untouched, so isRated keeps its earlier
							// value; the listener is called before the activity finishes.
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (rateListener != null)
									rateListener.onRateClickListener(ACTION_CANCEL);
								if(finishActivity)
									   activity.finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void incrementCounter(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("rate",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		// Reads the stored count, 0 if absent, adds one and commits, so the first call on a fresh
		// install moves it from 0 to 1.
		editor.putInt("resultcount", sharedPref.getInt("resultcount", 0) + 1);
		editor.commit();
		// This read comes after commit, so it logs the new value.
		Log.d("rateapp",
				"resultCount = " + sharedPref.getInt("resultcount", 0));
	}

	public static int getCounter(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		Log.d("rateapp",
				"resultCount = " + sharedPref.getInt("resultcount", 0));
		return sharedPref.getInt("resultcount", 0);
	}

	public static boolean isRated(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		// The boolean "rate" key is separate from the int "rating" key used by the star popup, and
		// it stays false until rated(context, true) runs.
		return sharedPref.getBoolean("rate", false);
	}

	public static void rated(Context context, boolean rate) {
		SharedPreferences pref = context.getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("rate", rate);
		editor.commit();
	}

}
