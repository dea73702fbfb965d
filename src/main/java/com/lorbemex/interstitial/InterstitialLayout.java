/*
 * Supplies the interstitial dialog's content view, a RelativeLayout whose only child is a
 * wrap-content ImageButton tagged CANCEL_BUTTON_ID, which InterstitialDialog looks up to give it a
 * picture and a close action.
 */
package com.lorbemex.interstitial;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class InterstitialLayout extends RelativeLayout{

	public final static int BACKGROUND_ID =  10;
	public final static int CANCEL_BUTTON_ID =  11;
	ImageButton cancel;
	public InterstitialLayout(Context context) {
		super(context);
	    createChildView(context);
	}
	
	private void createChildView(Context context){
		cancel = new ImageButton(context);
		cancel.setId(CANCEL_BUTTON_ID);
		LayoutParams layoutparam_cancel= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		cancel.setLayoutParams(layoutparam_cancel);
		addView(cancel);
	}

}
