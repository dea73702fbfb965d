/*
 * Drives the referral path under Robolectric: a broadcast stores the parameters, then
 * ReferrelService is built from the intent the receiver started. The tests check the request that
 * AdServerStub logged, the stored parameters, and the retry alarm when the server is down. Each
 * test starts from AdTestSupport.reset().
 */
package com.garberio.advertiser;

import static com.test.activity.AdTestSupport.await;
import static com.test.activity.AdTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServerStub;

import com.test.activity.AdTestSupport;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AdTestSupport.reset();
	}

	/** Sends the install-referrer broadcast and runs the service that it starts. */
	private ReferrelService referred(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// The broadcast reaches the receiver only once the main looper idles; without this no
		// service would have been started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ReferrelService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1 to the built service.
		return Robolectric.buildService(ReferrelService.class, started).create().startCommand(0, 1).get();
	}

	@Test
	public void referrerIsReportedAndTheServiceStops() throws Exception {
		// This decodes to three parameters; the "%20" becomes a space in the stored campaign, and
		// the expected request shows it encoded again as %20.
		ReferrelService service = referred("utm_source%3Dsrc%26utm_medium%3Dmed%26utm_campaign%3Dspring%20sale");
		await(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("/adnetwork/downloads.php?package_name=com.test.activity&utm_source=src&utm_medium=med"
				+ "&utm_campaign=spring%20sale", request("/adnetwork/downloads.php"));
		// A successful report leaves no alarm scheduled.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void plainReferrerKeepsOnlyTheExpectedParametersInOrder() {
		// An unencoded referrer decodes to itself, so plain pairs work too; gclid is not an
		// expected name and is dropped.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_campaign=c&gclid=x&utm_source=s"));
		shadowOf(Looper.getMainLooper()).idle();
		// A TreeMap sorts by name, so the printed form does not depend on HashMap order.
		assertEquals("{utm_campaign=c, utm_source=s}",
				new TreeMap<String, String>(ReferralReceiver.retrieveReferralParams(app)).toString());
	}

	@Test
	public void serverDownSchedulesTheFifteenMinuteRetry() throws Exception {
		// With the server down, the report fails.
		AdServerStub.stop();
		ReferrelService service = referred("utm_source%3Dsrc");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// After a failure the service schedules a repeating RTC_WAKEUP alarm every fifteen minutes
		// that restarts ReferrelService, and it does not stop itself.
		await(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
		assertEquals(ReferrelService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}
}
