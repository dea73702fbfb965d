package com.lorbemex.moreapp;

import com.lorbemex.utility.RequestParser;

import java.util.ArrayList;

/**
 * The GAME tab: lists RequestParser.games the way AppPager lists the apps.
 */
public class GamePager extends AppPager {

	/**
	 * Only the list differs; layout and tap handling come from AppPager.
	 */
	@Override
	ArrayList<Application> getApplications() {
		return RequestParser.games;
	}
}
