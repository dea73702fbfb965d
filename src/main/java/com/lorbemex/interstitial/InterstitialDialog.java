/*
 * Shows a stored ad image full screen in a translucent dialog and sends a tap on it to the store
 * page of the advertised package. onCreate reads the package name, storage folder, image name and
 * fallback orientation from the intent extras, loads the bitmap, turns the screen to match the
 * image's shape and asks for the dialog. onCreateDialog then builds an InterstitialLayout, paints
 * the image on it and wires the tap, close button, cancel and dismiss paths, each of which ends
 * the activity. getCancelBitmap supplies the close button picture, chosen by screen width.
 */
package com.lorbemex.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;

import com.lorbemex.utility.Constants;
import com.lorbemex.utility.ServerInteraction;

import java.io.IOException;
import java.io.InputStream;

public class InterstitialDialog extends Activity {
	private static final int INTERSTITIONAL_DIALOG = 0x01;
	String pkg_name;
	String dir;
	String imageName;
	Bitmap interstitialImage;
	int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mobAd", "InterstitialDialog onCreate");
		try{
		pkg_name = getIntent().getExtras().getString("pkgname");
		dir = getIntent().getExtras().getString("dir");
		imageName = getIntent().getExtras().getString("imagename");
		orientation = getIntent().getExtras().getInt("orientation");
		Log.d("mobAd", "Pkg Name " + pkg_name );
		Log.d("mobAd", "Dir " + dir );
		Log.d("mobAd", "imageName " + imageName );
		interstitialImage = Constants.loadImageFromStorage(this, dir, imageName);
		
		// The image's shape overrides the orientation extra: an image 480 wide and 800 high gives
		// portrait, one 800 wide and 480 high gives landscape, and a square one keeps the value
		// from the intent.
		if(interstitialImage!=null){
		if(interstitialImage.getHeight() >interstitialImage.getWidth())
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		if(interstitialImage.getHeight() <interstitialImage.getWidth())
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		// Without a usable bitmap the activity finishes at once instead of showing an empty
		// dialog.
		if (interstitialImage != null && !interstitialImage.isRecycled()) {
			setRequestedOrientation(orientation);
			showDialog(INTERSTITIONAL_DIALOG);
		} else {
			Log.d("mobAd", "InterstitialDialog some information missing");
			finish();
		}
		}catch(Exception e){
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case INTERSTITIONAL_DIALOG:
			// The translucent fullscreen theme and the transparent window background leave only
			// the layout and its image visible over the screen underneath.
			dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			final InterstitialLayout interstitial= new InterstitialLayout (this);
			dialog.setContentView(interstitial);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// Back presses and outside taps cancel the dialog, and both this listener and the
			// dismiss listener end the activity, so it does not stay open behind a closed dialog.
			dialog.setOnCancelListener(new  DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
					finish();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.cancel();
					finish();
				}
			});
			interstitial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String link = "market://details?id=" + pkg_name + "&referrer=utm_source%3D" +  "fullscreen" + "%26utm_medium%3D" +  "interstitial" +
							"%26utm_term%3D" + getPackageName() + "%26utm_content%3D" + "inhouse" + 
							"%26utm_campaign%3D" + ServerInteraction.connectionmode;

					Uri url = Uri.parse(link);
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(url);
					// The market page opens single top, in a new task, and keeps no history.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					finish();
				}
			});

			// The button is created by InterstitialLayout under CANCEL_BUTTON_ID, so it can only
			// be found after setContentView above.
			ImageButton cancelButton = (ImageButton)dialog.findViewById(InterstitialLayout.CANCEL_BUTTON_ID);
			cancelButton.setBackgroundDrawable(new BitmapDrawable(getCancelBitmap()));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The image becomes the layout's background drawable, drawn beneath the close button.
			if (interstitialImage != null && pkg_name != null) {
				interstitial.setBackgroundDrawable(new BitmapDrawable(interstitialImage));
			} else {
				Log.d("mobAd", "LeadDialog interstitialimage is recycled");
			}
			break;
		}
		return dialog;
	}

	Bitmap getCancelBitmap() {
		Bitmap cancel;
		String cancel_bg_name;
		Display display = getWindowManager().getDefaultDisplay();
		// Picks the close picture by raw display width in pixels: a width of 240 gives
		// cancel_ldpi.png, 320 gives cancel_mdpi.png and 480 gives cancel_hdpi.png.
		if (display.getWidth() < 250) {
			cancel_bg_name = "cancel_ldpi.png";
		} else if (display.getWidth() < 330) {
			cancel_bg_name = "cancel_mdpi.png";
		} else {
			cancel_bg_name = "cancel_hdpi.png";
		}
		// The picture is read as a Java resource stored beside this class, not from Android
		// resources, and a missing file makes this method return null.
		ClassLoader cloader = this.getClass().getClassLoader();
		InputStream is = cloader
				.getResourceAsStream("com/lorbemex/interstitial/" + cancel_bg_name);
		if (is != null) {
			cancel = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return cancel;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
