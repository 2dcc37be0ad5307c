package com.bit.uniondaily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppStart;
import standin.StandIn;

/** Base of the tests that run the app against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected StandIn server;
	protected Application app;
	protected SharedPreferences pref;

	@Before
	public void startStandIn() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit()
				.putString("ads_link", server.url() + "/adserver/ads/get_mobile_ads").commit();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's network and background work ends there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			AppStart.settle(50);
		}
	}

	/** The next activity the app starts. */
	protected Intent started() throws Exception {
		final Intent[] it = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (it[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		return it[0];
	}

	protected static void settle(long millis) throws InterruptedException {
		AppStart.settle(millis);
	}

	protected void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
