/*
 * Builds an ad test screen with an IconAd on the iconad image, a spinner that picks which
 * FullscreenAd type to request, and buttons to rebuild or show that ad. The adtype field is shared
 * state: the spinner listener writes it, and it is read only when a FullscreenAd is built, either
 * in onCreate or by the re-initialise button. The activity is the listener for each ad it builds,
 * and it shows an ad as soon as the ad arrives if that ad is still the current instance.
 */
package com.test.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorbemex.iconad.IconAd;
import com.lorbemex.interstitial.FullscreenAd;
import com.lorbemex.interstitial.InterstitialAdListener;
import com.lorbemex.moreapp.MoreApp;

/**
 * In this test activity you can test icon ads and interstitial ads of the
 * selected type.
 */
public class TestActivity extends Activity implements InterstitialAdListener {

	FullscreenAd inhouseInterstitial;

	String adtype = FullscreenAd.ADTYPE_FULLSCREEN;
	String[] ads;
	MoreApp moreApp;
	Spinner spinner;
	Button cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_main);
		ImageView iconView = (ImageView) findViewById(R.id.iconad);
		new IconAd(this, "testdev", iconView);

		spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.ads, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The toast reads its label from the same R.array.ads resource that fills the
				// spinner, so the index lines up with the shown item.
				int pos = parent.getSelectedItemPosition();
				ads = getResources().getStringArray(R.array.ads);
				Toast.makeText(getBaseContext(),
						"You have selected : " + ads[pos], Toast.LENGTH_SHORT)
						.show();

				// This only changes the type used by the next FullscreenAd that gets built. The
				// current instance keeps its type until the re-initialise button is pressed.
				// Positions above 2 leave adtype unchanged.
				switch (position) {

				case 0:
					adtype = FullscreenAd.ADTYPE_MOREAPP;
					break;
				case 1:
					adtype = FullscreenAd.ADTYPE_FULLSCREEN;
					break;
				case 2:
					adtype = FullscreenAd.ADTYPE_SMARTFULSCREEN;
					break;

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// This runs before any selection callback, so the ad built below uses the spinner's
		// initial position. For example, position 0 gives ADTYPE_MOREAPP instead of the field's
		// default.
		switch (spinner.getSelectedItemPosition()) {

		case 0:
			adtype = FullscreenAd.ADTYPE_MOREAPP;
			break;
		case 1:
			adtype = FullscreenAd.ADTYPE_FULLSCREEN;
			break;
		case 2:
			adtype = FullscreenAd.ADTYPE_SMARTFULSCREEN;
			break;

		}
		inhouseInterstitial = new FullscreenAd(this, "testdev", adtype);
		inhouseInterstitial.setInterstitialListener(this);

		Button initags = (Button) findViewById(R.id.interstitialbtn);
		initags.setText("Re Initialise Ad");
		initags.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(TestActivity.this, "Re initialised app", Toast.LENGTH_SHORT).show();
				// Replacing the reference makes callbacks from the earlier instance fail the
				// identity check in onInterstitialAdReceiving.
				inhouseInterstitial = new FullscreenAd(TestActivity.this,
						"testdev", adtype);
				inhouseInterstitial.setInterstitialListener(TestActivity.this);

			}
		});
		Button cache = (Button) findViewById(R.id.cache);
		cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		Button btn = (Button) findViewById(R.id.moreappbtn);
		btn.setText("Show Ad");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("mobAd",
						"interstitial isready "
								+ inhouseInterstitial.isReady());
				// A press before the ad is ready only writes the log line.
				if (inhouseInterstitial.isReady()) {
					inhouseInterstitial.showInterstitialAd();
				}
			}
		});
	}

	/**
	 * Shows the interstitial as soon as the current one has been received.
	 */
	@Override
	public void onInterstitialAdReceiving(FullscreenAd interstitial) {
		Log.d("mobAd", "onInterstitialAdReceiving() ");
		// Identity comparison ignores ads received by instances that have since been replaced.
		if (interstitial == inhouseInterstitial)
			inhouseInterstitial.showInterstitialAd();
	}

	@Override
	public void onFailToReceiveInHouseInterstitial() {
		Log.d("mobAd", "onFailToReceiveInHouseInterstitial() ");
		Toast.makeText(this, "onFailToReceiveInHouseInterstitial()", Toast.LENGTH_SHORT).show();
	}

}
