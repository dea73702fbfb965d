/*
 * Checks the more-apps screen under Robolectric: TestActivity opens MoreAppScreen, whose two-tab
 * pager lists RequestParser.apps and RequestParser.games. The tests cover row contents, the market
 * intent of a tap, the wifi feature-graphic sizing and the filtering of installed apps. Each test
 * starts from AdTestSupport.reset().
 */
package com.lorbemex.moreapp;

import static com.test.activity.AdTestSupport.await;
import static com.test.activity.AdTestSupport.install;
import static com.test.activity.AdTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbemex.download.LazyAdapter;
import com.lorbemex.utility.RequestParser;
import com.lorbemex.utility.ServerInteraction;
import com.test.activity.AdTestSupport;
import com.test.activity.R;
import com.test.activity.TestActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the MoreAppScreen intent captured inside moreAppScreen's await.
	 */
	private Intent shown;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.reset();
	}

	/** TestActivity's default ad, opened: the more-apps screen. */
	private MoreAppScreen moreAppScreen() throws Exception {
		Robolectric.buildActivity(TestActivity.class).setup();
		await(() -> (shown = started(MoreAppScreen.class.getName())) != null);
		MoreAppScreen screen = Robolectric.buildActivity(MoreAppScreen.class, shown).setup().get();
		ViewPager pager = screen.findViewById(R.id.pager);
		// There are two pages, titled APPLICATION and GAME.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("APPLICATION", pager.getAdapter().getPageTitle(0));
		assertEquals("GAME", pager.getAdapter().getPageTitle(1));
		return screen;
	}

	/** The tab's list, once each row shows its downloaded image in the view that the mode uses. */
	private ListView tab(MoreAppScreen screen, int position, List<Application> listed, int imageId)
			throws Exception {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// is how the tab's fragment is found.
		ListView list = ((ListFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)).getListView();
		// The wait ends only when every listed row exists and its image view holds a bitmap, and
		// the list has exactly as many items as the source list.
		await(() -> {
			for (int i = 0; i < listed.size(); i++) {
				View row = list.getChildAt(i);
				// A null row has not been laid out yet.
				if (row == null || !(((ImageView) row.findViewById(imageId)).getDrawable() instanceof BitmapDrawable))
					return false;
			}
			return list.getCount() == listed.size();
		});
		return list;
	}

	@Test
	public void tabsListTheServedAppsAndGamesAndATapOpensTheMarket() throws Exception {
		MoreAppScreen screen = moreAppScreen();
		// Without wifi, rows show their image in moreapp_icon.
		ListView apps = tab(screen, 0, RequestParser.apps, R.id.moreapp_icon);
		ListView games = tab(screen, 1, RequestParser.games, R.id.moreapp_icon);
		for (int i = 0; i < RequestParser.apps.size(); i++)
			assertEquals(RequestParser.apps.get(i).getAppname(),
					((TextView) apps.getChildAt(i).findViewById(R.id.moreapp_appname)).getText().toString());
		// Row 1's description view holds the game's app name.
		assertEquals(RequestParser.games.get(1).getAppname(),
				((TextView) games.getChildAt(1).findViewById(R.id.moreapp_decription)).getText().toString());

		// The referrer has source moreapp, medium 2, the game's package as term, content
		// buttonclick and campaign winner.
		games.performItemClick(games.getChildAt(1), 1, 1);
		assertEquals("market://details?id=" + RequestParser.games.get(1).getPkgname()
				+ "&referrer=utm_source%3Dmoreapp%26utm_medium%3D2%26utm_term%3D" + RequestParser.games.get(1).getPkgname()
				+ "%26utm_content%3Dbuttonclick%26utm_campaign%3Dwinner", started(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void onWifiFeatureGraphicsFillTheScreenWidth() throws Exception {
		// On wifi, rows use R.id.image sized to the display width; height is width / aspectratio
		// truncated, so 480 at ratio 2.0 gives 240.
		AdTestSupport.onWifi();
		MoreAppScreen screen = moreAppScreen();
		ListView games = tab(screen, 1, RequestParser.games, R.id.image);
		tab(screen, 0, RequestParser.apps, R.id.image);
		int width = screen.getWindowManager().getDefaultDisplay().getWidth();
		View image = games.getChildAt(1).findViewById(R.id.image);
		assertEquals(width, image.getLayoutParams().width);
		assertEquals((int) (width / RequestParser.aspectratio), image.getLayoutParams().height);

		// Under 0.1 the ratio comes from the image's own shape: the square placeholder while it loads.
		RequestParser.aspectratio = 0;
		Application loading = new Application("com.stub.loading", "loading");
		loading.setFeaturegraphicUrl("http://adserver.example/image/loading.png?width=300&height=100&color=000000");
		ArrayList<Application> one = new ArrayList<Application>();
		one.add(loading);
		// A fresh adapter with one item calls getView before that item's image has loaded.
		View row = new LazyAdapter(screen, one).getView(0, null, games);
		assertEquals(width, row.findViewById(R.id.image).getLayoutParams().height);
	}

	@Test
	public void installedAppsAreDroppedAndAnEmptyListOpensNothing() {
		// Set to mobile directly, since this test parses JSON without any server request.
		ServerInteraction.connectionmode = 2;
		// The JSON has one game and three apps.
		MoreApp.moreappjson = "{\"games\":[{\"pkg_name\":\"g1\",\"appname\":\"G1\",\"iconurl\":\"u\"}],"
				+ "\"apps\":[{\"pkg_name\":\"a1\",\"appname\":\"A1\",\"iconurl\":\"u\"},"
				+ "{\"pkg_name\":\"a2\",\"appname\":\"A2\",\"iconurl\":\"u\"},{\"pkg_name\":\"a3\",\"appname\":\"A3\",\"iconurl\":\"u\"}]}";
		RequestParser.parseMoreApp(MoreApp.moreappjson);
		install("a1");
		install("a2");
		// Filtering drops the installed a1 and a2, leaving a3.
		RequestParser.filterInstalledApps(app);
		assertEquals(1, RequestParser.apps.size());
		assertEquals("a3", RequestParser.apps.get(0).getPkgname());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With both lists non-empty, show opens the screen.
		new MoreApp(host, "testdev").show();
		assertNotNull(started(MoreAppScreen.class.getName()));

		// Once g1 is installed the games list is empty, and show opens nothing although an app
		// remains.
		install("g1");
		RequestParser.filterInstalledApps(app);
		new MoreApp(host, "testdev").show();
		assertNull(started(MoreAppScreen.class.getName()));
	}
}
