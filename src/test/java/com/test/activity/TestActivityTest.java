package com.test.activity;

import static com.test.activity.AdTestSupport.await;
import static com.test.activity.AdTestSupport.request;
import static com.test.activity.AdTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Spinner;

import com.lorbemex.moreapp.MoreAppScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app's launcher the way the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Before
	public void setUp() throws Exception {
		AdTestSupport.reset();
	}

	@Test
	public void launcherStartsAndSpinnerChoosesTheAdType() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.test.activity");
		TestActivity activity = Robolectric.buildActivity(TestActivity.class, launch).setup().get();
		await(() -> request("/promotion/iconad.php?pkg_name=com.test.activity") != null
				&& request("/promotion/interstitialad.php", "adtype=moreapp") != null
				&& started(MoreAppScreen.class.getName()) != null);
		// The await above already took started activities off the list up to the first
		// MoreAppScreen, so null here means startup opened it only once.
		assertNull(started(MoreAppScreen.class.getName()));

		Spinner spinner = activity.findViewById(R.id.spinner1);
		assertEquals(3, spinner.getCount());
		spinner.setSelection(1);
		await(() -> "You have selected : fullscreen".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.interstitialbtn).performClick();
		await(() -> request("adtype=fullscreen", "developerid=testdev") != null);
	}
}
