/*
 * Creates its LazyAdapter over the list that getApplications returns once the activity exists, and
 * passes each row tap's position to that adapter. GamePager reuses all of this by overriding only
 * getApplications.
 */
package com.lorbemex.moreapp;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.lorbemex.download.LazyAdapter;
import com.lorbemex.utility.RequestParser;

import java.util.ArrayList;

/**
 * The APPLICATION tab: lists RequestParser.apps; a tap opens that app's market page.
 */
public class AppPager extends ListFragment {
	LazyAdapter adapter;

	/**
	 * Returns the shared static list itself, so later changes to it show in this tab.
	 */
	ArrayList<Application> getApplications() {
		return RequestParser.apps;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new LazyAdapter(getActivity(), getApplications());
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		adapter.setOnclick(position);
	}
}
