/*
 * Feeds MoreAppScreen's ViewPager with two tabs, titled from a fixed list, and creates an AppPager
 * or GamePager fragment for each position in the order that MoreApp.CATEGORY sets.
 */
package com.lorbemex.moreapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MoreAppPagerAdapter extends FragmentPagerAdapter {
	ArrayList<String> categoryname = new ArrayList<String>();
	
	public MoreAppPagerAdapter(FragmentManager fm) {
		super(fm);
		categoryname.clear();
		categoryname.add("APPLICATION");
		categoryname.add("GAME");
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}
	
	/**
	 * Position 0 is the CATEGORY tab and position 1 the other category: with CATEGORY_APP, AppPager
	 * then GamePager; only positions 0 and 1 return a fragment.
	 */
	Fragment getFragment(int position){
		switch (position) {
		case 0: 
			switch (MoreApp.CATEGORY) {
			case MoreApp.CATEGORY_APP:
				 return new AppPager();
			case MoreApp.CATEGORY_GAME:
				return new GamePager();
			default:
				return null;
			}
		case 1:
			switch (MoreApp.CATEGORY) {
			case MoreApp.CATEGORY_GAME:
				return new AppPager();
			case MoreApp.CATEGORY_APP:
				return new GamePager();
			default:
				return null;
			}
		default:
			break;
		}
		return null;
	}

	@Override
	public int getCount() {
		// The count comes from the two-entry title list, so the pager only asks for positions 0
		// and 1, the ones that getFragment and getPageTitle cover.
		return categoryname.size();
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
      return categoryname.get(position);
    }

}
