/*
 * Builds an alternative interstitial view: an outer RelativeLayout holding a centered inner
 * RelativeLayout that stacks a background ImageView and a close ImageButton. It reuses
 * InterstitialLayout's ids, so code that looks up CANCEL_BUTTON_ID or BACKGROUND_ID works with
 * either layout.
 */
package com.lorbemex.interstitial;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SecInterstitialLayout extends RelativeLayout{

	public final static int BACKGROUND_ID =  InterstitialLayout.BACKGROUND_ID;
	public final static int CANCEL_BUTTON_ID =  InterstitialLayout.CANCEL_BUTTON_ID;
	RelativeLayout child_layout;
	ImageView backgroundView;
	ImageButton cancel;
	public SecInterstitialLayout(Context context) {
		super(context);
	    createChildView(context);
	}
	
	private void createChildView(Context context){
		child_layout = new RelativeLayout(context);
		backgroundView= new ImageView(context);
		cancel = new ImageButton(context);

		backgroundView.setId(BACKGROUND_ID);
		cancel.setId(CANCEL_BUTTON_ID);
		
		LayoutParams layoutparam_child_layout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LayoutParams layoutparam_background = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LayoutParams layoutparam_cancel= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		child_layout.setGravity(Gravity.CENTER);
		child_layout.setLayoutParams(layoutparam_child_layout);
		backgroundView.setLayoutParams(layoutparam_background);
		cancel.setLayoutParams(layoutparam_cancel);
		
		addView(child_layout);
		// Children added later draw on top, so adding the background first keeps the close button
		// visible above the image.
		child_layout.addView(backgroundView);
		child_layout.addView(cancel);
	}

}
