/*
 * Exercises interstitial ads under Robolectric: FullscreenAd's request and its listener calls,
 * InterstitialDialog's display, orientation and market intent, the stored requestcount after an
 * install, and ParcelableAdInfo's parcel layout. The listener set in load only increments
 * counters, and the tests wait on those counters, because results arrive after load returns.
 */
package com.lorbemex.interstitial;

import static com.test.activity.AdTestSupport.await;
import static com.test.activity.AdTestSupport.drainAsyncTasks;
import static com.test.activity.AdTestSupport.request;
import static com.test.activity.AdTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Spinner;

import adserver.AdServerStub;

import com.lorbemex.utility.Constants;
import com.test.activity.AdTestSupport;
import com.test.activity.R;
import com.test.activity.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Activity host;
	private Intent shown;
	/**
	 * JUnit creates a new instance for each test, so these counters start at 0 every time.
	 */
	private int received, failed;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private FullscreenAd load(String adtype) {
		FullscreenAd ad = new FullscreenAd(host, "testdev", adtype);
		// The listener is attached right after construction; the tests then only wait, with no
		// further call, for the result to reach it.
		ad.setInterstitialListener(new InterstitialAdListener() {
			public void onInterstitialAdReceiving(FullscreenAd interstitial) {
				received++;
			}

			public void onFailToReceiveInHouseInterstitial() {
				failed++;
			}
		});
		return ad;
	}

	private InterstitialDialog dialog(String imagename) {
		// Builds the dialog activity directly from an image name under Constants.FILE_DIR, with
		// orientation 0.
		return Robolectric.buildActivity(InterstitialDialog.class, new Intent(app, InterstitialDialog.class)
				.putExtra("pkgname", "com.stub.game").putExtra("dir", Constants.FILE_DIR)
				.putExtra("imagename", imagename).putExtra("orientation", 0)).setup().get();
	}

	@Test
	public void fullscreenAdIsStoredShownAndATapOpensItsMarketPage() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		await(() -> "You have selected : fullscreen".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.interstitialbtn).performClick();
		// The assignment inside the await keeps the started intent for later; the next line checks
		// that no second dialog was launched.
		await(() -> (shown = started(InterstitialDialog.class.getName())) != null);
		assertNull(started(InterstitialDialog.class.getName()));
		String pkg = shown.getStringExtra("pkgname");
		// The first request carries requestcount 1, orientation 1 and connectionmode mobile.
		assertNotNull(request("adtype=fullscreen", "requestcount=1", "orientation=1", "connectionmode=mobile"));

		InterstitialDialog dialog = Robolectric.buildActivity(InterstitialDialog.class, shown).setup().get();
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		View cancel = window.findViewById(InterstitialLayout.CANCEL_BUTTON_ID);
		assertNotNull(cancel.getBackground());
		// The cancel button's parent is the layout, whose background holds the ad image at its
		// full 480x800 size.
		InterstitialLayout layout = (InterstitialLayout) cancel.getParent();
		Bitmap image = ((BitmapDrawable) layout.getBackground()).getBitmap();
		assertEquals(480, image.getWidth());
		assertEquals(800, image.getHeight());

		// A tap on the image opens the market page with the full utm referrer and these three
		// flags, and it finishes the dialog.
		layout.performClick();
		Intent market = started(Intent.ACTION_VIEW);
		assertEquals("market://details?id=" + pkg + "&referrer=utm_source%3Dfullscreen%26utm_medium%3Dinterstitial"
				+ "%26utm_term%3Dcom.test.activity%26utm_content%3Dinhouse%26utm_campaign%3D2", market.getDataString());
		int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY;
		assertEquals(flags, market.getFlags() & flags);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void smartAdAskedForEarlyIsShownOnceWhenItArrives() throws Exception {
		// On wifi the smart ad is requested with connectionmode=wifi.
		AdTestSupport.onWifi();
		// Showing before the ad arrives starts nothing yet; the dialog launches once on arrival
		// and not again.
		load(FullscreenAd.ADTYPE_SMARTFULSCREEN).showInterstitialAd();
		assertNull(started(InterstitialDialog.class.getName()));
		await(() -> received == 1);
		assertNotNull(started(InterstitialDialog.class.getName()));
		assertNull(started(InterstitialDialog.class.getName()));
		assertNotNull(request("adtype=smartad", "connectionmode=wifi"));
	}

	@Test
	public void failedOrMissingAdShowsNothing() throws Exception {
		// When images fail, the listener hears one failure, the ad is not ready and showing it
		// does nothing.
		AdServerStub.failImages(true);
		FullscreenAd noImage = load(FullscreenAd.ADTYPE_FULLSCREEN);
		await(() -> failed == 1);
		assertFalse(noImage.isReady());
		noImage.showInterstitialAd();

		// A stopped server gives the second failure, for two in total and no dialog.
		AdServerStub.stop();
		FullscreenAd serverDown = load(FullscreenAd.ADTYPE_FULLSCREEN);
		drainAsyncTasks();
		serverDown.showInterstitialAd();
		assertFalse(serverDown.isReady());
		assertEquals(0, received);
		assertEquals(2, failed);
		assertNull(started(InterstitialDialog.class.getName()));
	}

	@Test
	public void dialogLocksOrientationFromTheImageAndNeedsItsImage() {
		// The 80x40 image is wider than tall, so its dialog locks landscape; the 40x80 one locks
		// portrait.
		Constants.saveToInternalSorage(app, Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), Constants.FILE_DIR, "wide");
		Constants.saveToInternalSorage(app, Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), Constants.FILE_DIR, "tall");
		InterstitialDialog wide = dialog("wide");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wide.getRequestedOrientation());
		// The cancel button finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(InterstitialLayout.CANCEL_BUTTON_ID).performClick();
		assertTrue(wide.isFinishing());
		InterstitialDialog tall = dialog("tall");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tall.getRequestedOrientation());
		// Cancelling the dialog finishes the activity once the main looper has run the cancel.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tall.isFinishing());

		int dialogs = ShadowDialog.getShownDialogs().size();
		// A missing image, or no extras at all, finishes at once and shows no new dialog.
		assertTrue(dialog("missing").isFinishing());
		Robolectric.buildActivity(InterstitialDialog.class).setup();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void installedAdvertisedAppRaisesTheRequestCount() throws Exception {
		FullscreenAd first = load(FullscreenAd.ADTYPE_FULLSCREEN);
		await(() -> received == 1);
		// Installing the first ad's package raises the stored requestcount from the default 1 to
		// 2, and the next request sends 2.
		AdTestSupport.install(first.parcelableAdInfo.getInterstitialAdInfo().getPkg_name());

		load(FullscreenAd.ADTYPE_FULLSCREEN);
		await(() -> received == 2);
		assertEquals(2, app.getSharedPreferences("interstitial", Context.MODE_PRIVATE).getInt("requestcount", 1));
		load(FullscreenAd.ADTYPE_FULLSCREEN);
		await(() -> request("adtype=fullscreen", "requestcount=2") != null);
	}

	@Test
	public void parcelKeepsThePackageNameTheImageAndWhatFollows() {
		Parcel parcel = Parcel.obtain();
		// An 8x4 image keeps the restored width easy to check.
		new ParcelableAdInfo(new InterstitialAdInfo(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), "com.stub.game"))
				.writeToParcel(parcel, 0);
		// Writing "next" after the parcelable, then reading it back, shows createFromParcel
		// consumes exactly what writeToParcel wrote.
		parcel.writeString("next");
		parcel.setDataPosition(0);
		InterstitialAdInfo info = ParcelableAdInfo.CREATOR.createFromParcel(parcel).getInterstitialAdInfo();
		assertEquals("com.stub.game", info.getPkg_name());
		assertEquals(8, info.getImage().getWidth());
		assertEquals("next", parcel.readString());
	}
}
