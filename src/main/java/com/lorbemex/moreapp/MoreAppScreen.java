/*
 * Hosts the more-apps screen without a title bar: it inflates moreapp_layout and attaches a
 * MoreAppPagerAdapter to the ViewPager with id pager inside it.
 */
package com.lorbemex.moreapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.test.activity.R;

public class MoreAppScreen extends FragmentActivity {

	String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moreapp_layout);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
	        FragmentManager fm = getSupportFragmentManager();   
        // Create an adapter with the fragments we show on the ViewPager
	MoreAppPagerAdapter pagerAdapter = new MoreAppPagerAdapter(fm);
	pager.setAdapter(pagerAdapter);
	}

}
