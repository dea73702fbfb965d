/*
 * Tests RateApp under Robolectric: the star popup's lit stars and stored rating, and what each
 * rate-dialog button records and opens. rateStarValue is static, so it is reset to 0 before each
 * test.
 */
package com.lorbemex.rate;

import static com.test.activity.AdTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.test.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
	/**
	 * The listener appends each action here, in order.
	 */
	private final List<Integer> actions = new ArrayList<Integer>();

	@Before
	public void setUp() {
		RateApp.rateStarValue = 0;
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The top-left pixel of a star's bitmap distinguishes lit from unlit.
	 */
	private static int starColour(Dialog popup, int id) {
		return ((BitmapDrawable) ((ImageButton) popup.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Shows the rate dialog on a new activity and presses one of its buttons. */
	private Activity press(int button) {
		Activity activity = activity();
		RateApp.showRateOption(activity, true, null, actions::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets posted work such as toasts and finishing run.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void starPopupLightsTheChosenStarsAndStoresTheRating() {
		Activity activity = activity();
		RateApp.getExperienceRating(activity, "How do you like it?");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("How do you like it?", ((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
		int unlit = starColour(popup, R.id.rate1);
		// Tapping the third star lights stars 1 to 3 but not 4; tapping the second then unlights
		// the third.
		popup.findViewById(R.id.rate3).performClick();
		int lit = starColour(popup, R.id.rate1);
		assertNotEquals(unlit, lit);
		assertEquals(lit, starColour(popup, R.id.rate3));
		assertEquals(unlit, starColour(popup, R.id.rate4));
		popup.findViewById(R.id.rate2).performClick();
		assertEquals(unlit, starColour(popup, R.id.rate3));
		// Submitting closes the popup and stores 2.
		popup.findViewById(R.id.submit_response).performClick();
		assertFalse(popup.isShowing());
		assertEquals(2, RateApp.getRating(activity));

		// With no star chosen, submitting stores 1.
		RateApp.rateStarValue = 0;
		RateApp.getExperienceRating(activity, "Again?");
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_response).performClick();
		assertEquals(1, RateApp.getRating(activity));
	}

	@Test
	public void rateDialogButtonsRecordTheirResult() {
		// The negative button opens the host package's market page, marks the app rated and
		// finishes the activity.
		Activity rate = press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.test.activity", started(Intent.ACTION_VIEW).getDataString());
		assertTrue(RateApp.isRated(rate));
		assertTrue(rate.isFinishing());

		RateApp.rated(rate, false);
		// The neutral button shows a thanks toast and also marks the app rated.
		Activity needWork = press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Thanks for your Feedback", ShadowToast.getTextOfLatestToast());
		assertTrue(RateApp.isRated(needWork));

		RateApp.rated(rate, false);
		// The positive button leaves the app unrated. The listener saw the negative, neutral and
		// positive buttons as RATE, NEEDWORK and CANCEL, in that order.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(RateApp.isRated(rate));
		assertEquals(Arrays.asList(RateApp.ACTION_RATE, RateApp.ACTION_NEEDWORK, RateApp.ACTION_CANCEL), actions);

		// Two increments from a fresh state give a counter of 2.
		RateApp.incrementCounter(rate);
		RateApp.incrementCounter(rate);
		assertEquals(2, RateApp.getCounter(rate));
	}
}
