package com.test.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import adserver.AdServerStub;

import com.lorbemex.iconad.IconAd;
import com.lorbemex.utility.RequestParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the ad-server stand-in and clears the SDK's static state between tests. */
public class AdTestSupport {

	public static void reset() throws Exception {
		// Earlier tests' AsyncTasks are drained first, so none can deliver a late result into the
		// state cleared below.
		drainAsyncTasks();
		AdServerStub.start();
		AdServerStub.failImages(false);
		AdServerStub.requests().clear();
		// These statics outlive a single test in the same JVM, so they must be cleared here.
		IconAd.iconadInfo = null;
		RequestParser.apps.clear();
		RequestParser.games.clear();
	}

	/** Tells the package manager that pkg is installed. */
	public static void install(String pkg) {
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
	}

	/** Makes wifi the active network. */
	public static void onWifi() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until condition holds, while background work goes on. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The overall limit is 15 s. The condition is checked after each 20 ms step of main-looper
		// time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Main-looper callbacks run only when the looper is advanced here, and the sleep below
			// gives background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits until the AsyncTasks queued so far have ended and their results were delivered. */
	public static void drainAsyncTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this runs only after every task
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(15, TimeUnit.SECONDS);
		// Runs the onPostExecute calls those tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes started activities off the list up to the first with this action or class name. */
	public static Intent started(String actionOrClass) {
		// getNextStartedActivity removes each intent it returns, so non-matching intents skipped
		// on the way are lost.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null;) {
			if (actionOrClass.equals(intent.getAction()) || intent.getComponent() != null
					&& actionOrClass.equals(intent.getComponent().getClassName()))
				return intent;
		}
		return null;
	}

	/** The first request to the stand-in that contains all the given parts, or null. */
	public static String request(String... parts) {
		// Iterating a synchronized list needs its lock held. With no parts, the first request
		// matches.
		synchronized (AdServerStub.requests()) {
			for (String request : AdServerStub.requests()) {
				boolean all = true;
				for (String part : parts)
					all &= request.contains(part);
				if (all)
					return request;
			}
		}
		return null;
	}
}
