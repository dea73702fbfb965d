/*
 * Checks the icon ad in TestActivity and SecondActivity under Robolectric: scaling, the market
 * intent on a tap, when a new ad is requested, replacement once the promoted app is installed, and
 * the offline case. IconAd.iconadInfo is static, so an ad loaded by one activity is seen by the
 * next. Request counts come from AdServerStub's log, and each test starts from
 * AdTestSupport.reset().
 */
package com.lorbemex.iconad;

import static com.test.activity.AdTestSupport.await;
import static com.test.activity.AdTestSupport.drainAsyncTasks;
import static com.test.activity.AdTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Display;
import android.widget.ImageView;

import adserver.AdServerStub;

import com.lorbemex.utility.AdPreferences;
import com.test.activity.AdTestSupport;
import com.test.activity.R;
import com.test.activity.SecondActivity;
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
public class IconAdTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AdTestSupport.reset();
	}

	/** The requestcount of each icon-ad request the stand-in received, in order. */
	private static List<Integer> iconRequestCounts() {
		List<Integer> counts = new ArrayList<Integer>();
		// Locks the log while iterating, so entries added from another thread cannot change it
		// mid-loop.
		synchronized (AdServerStub.requests()) {
			for (String request : AdServerStub.requests())
				if (request.startsWith("/promotion/iconad.php"))
					counts.add(Integer.valueOf(request.replaceAll(".*requestcount=(\\d+).*", "$1")));
		}
		return counts;
	}

	private static Bitmap shown(ImageView view) {
		// Null when the view holds no drawable or a non-bitmap one, such as a placeholder.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private SecondActivity secondActivityWithIcon() throws Exception {
		SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
		ImageView view = activity.findViewById(R.id.button1);
		// Waits until an ad is loaded and its bitmap is on button1.
		await(() -> IconAd.iconadInfo != null && shown(view) != null);
		return activity;
	}

	@Test
	public void iconShowsScaledAndATapOpensItsMarketPageAndLoadsTheNextAd() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ImageView view = activity.findViewById(R.id.iconad);
		await(() -> IconAd.iconadInfo != null && shown(view) != null);
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The icon side is a sixth of the shorter screen side: 480x800 gives 80 px, and the
		// tolerance of 1 allows for rounding.
		int iconsize = Math.min(display.getWidth(), display.getHeight()) / 6;
		assertEquals(iconsize, shown(view).getWidth(), 1);
		// Same object: the view shows the loaded icon itself.
		assertSame(IconAd.iconadInfo.getIcon(), shown(view));
		// Once an icon is shown, the preference says no new icon ad is needed.
		assertFalse(AdPreferences.needIconAd(app));
		assertNotNull(view.getAnimation());

		String promoted = IconAd.iconadInfo.getPkg_name();
		view.performClick();
		Intent market = started(Intent.ACTION_VIEW);
		// The referrer carries source iconad, medium appredirect and the host package as term.
		assertTrue(market.getDataString().startsWith("market://details?id=" + promoted
				+ "&referrer=utm_source%3Diconad%26utm_medium%3Dappredirect%26utm_term%3Dcom.test.activity"));
		// A tap causes a second request, and its different ad replaces the icon in the same view.
		await(() -> iconRequestCounts().size() == 2 && !promoted.equals(IconAd.iconadInfo.getPkg_name())
				&& shown(view) == IconAd.iconadInfo.getIcon());
		// Each new request sends a requestcount one higher than the one before.
		assertEquals(iconRequestCounts().get(0) + 1, (int) iconRequestCounts().get(1));
	}

	@Test
	public void loadedIconShowsAtOnceAndIsAskedAgainOnlyWhenNeeded() throws Exception {
		secondActivityWithIcon();
		SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();
		// A later activity shows the already loaded icon at once; after draining background work
		// there is still only one request.
		assertSame(IconAd.iconadInfo.getIcon(), shown((ImageView) second.findViewById(R.id.button1)));
		drainAsyncTasks();
		assertEquals(1, iconRequestCounts().size());

		// Setting this flag makes the next activity ask the server again.
		AdPreferences.loadNewIconAd(app, true);
		Robolectric.buildActivity(SecondActivity.class).setup();
		await(() -> iconRequestCounts().size() == 2 && !AdPreferences.needIconAd(app));

		// The more-apps button opens SecondActivity.
		second.findViewById(R.id.moreappbtn).performClick();
		assertNotNull(started(SecondActivity.class.getName()));
	}

	@Test
	public void installedPromotedAppIsReplacedByTheNextAd() throws Exception {
		secondActivityWithIcon();
		String promoted = IconAd.iconadInfo.getPkg_name();
		// The promoted package is installed and the static info cleared, so the next activity has
		// to load an ad again.
		AdTestSupport.install(promoted);
		IconAd.iconadInfo = null;

		secondActivityWithIcon();
		// The test waits for a third request whose ad is no longer the installed package.
		await(() -> iconRequestCounts().size() == 3 && !promoted.equals(IconAd.iconadInfo.getPkg_name()));
		assertEquals(iconRequestCounts().get(1) + 1, (int) iconRequestCounts().get(2));
	}

	@Test
	public void withoutConnectionOrServerTheLayoutImageStays() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, no request is made and the layout's background stays, with no
		// drawable set.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SecondActivity offline = Robolectric.buildActivity(SecondActivity.class).setup().get();
		drainAsyncTasks();
		assertTrue(AdServerStub.requests().isEmpty());
		ImageView view = offline.findViewById(R.id.button1);
		assertNull(view.getDrawable());
		assertNotNull(view.getBackground());

		// The network is back but the server is stopped: the request fails and iconadInfo stays
		// null.
		shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		AdServerStub.stop();
		SecondActivity serverDown = Robolectric.buildActivity(SecondActivity.class).setup().get();
		drainAsyncTasks();
		assertNull(IconAd.iconadInfo);
		view = serverDown.findViewById(R.id.button1);
		assertNull(view.getDrawable());
		assertNotNull(view.getBackground());
	}
}
