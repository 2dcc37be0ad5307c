/*
 * Drives Home, Splash, FillScreen and About through Robolectric and checks what a user and the
 * system see: the ads on issue rows, the Today choice, the ad banner's paging, links and offline
 * filtering, the message alarm and its notification, the download analytics hit, and the
 * double-Back exit. Most tests start Home with startHome, which returns only once the issue list
 * has attached rows, so the clicks that follow find views to act on. Background work is awaited
 * with waitFor conditions, or with finishAsyncTasks, which AdsRulesTest also calls to drain the
 * serial AsyncTask executor before it checks results.
 */
package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.ads.AdBanner;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.messaging.SampleAlarmReceiver;
import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.system.Constants;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** The jobs of issue-list ads, the ad banner, push messages, analytics, About and Back. */
public class AdsMessagesJobsTest extends StandInTest {

	/**
	 * Builds a new Home on each call and waits until the issue ListView has at least one attached
	 * child, because the tests here reach rows through getChildAt, which counts only laid-out
	 * views, not adapter items.
	 */
	private Home startHome() throws Exception {
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) home.findViewById(R.id.issueList)).getChildCount() > 0;
			}
		});
		return home;
	}

	@Test
	public void issueRowsAndTodayShowTheIssueListingAd() throws Exception {
		// The first Home fetches the ads and stores them, so the test waits for four AdvObj rows
		// in the database before a second Home whose rows can read them.
		startHome();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new DatabaseManager(app).getDao(AdvObj.class).countOf() == 4;
			}
		});
		// the rows read the ad stored by an earlier start
		final Home home = startHome();
		settle(200);
		ListView lv = (ListView) home.findViewById(R.id.issueList);
		Intent it = null;
		// Every attached row's ad image must start FillScreen carrying a serialized AdvObj with
		// the large image URL; the last intent is kept so that FillScreen can be built from it
		// below.
		for (int i = 0; i < lv.getChildCount(); i++) {
			lv.getChildAt(i).findViewById(R.id.imgAdv).performClick();
			it = shadowOf(app).getNextStartedActivity();
			assertEquals(FillScreen.class.getName(), it.getComponent().getClassName());
			assertEquals(server.url() + "/images/ad_1_large.png", ((AdvObj) it.getSerializableExtra("adv")).getLargeImage());
		}
		assertTrue(Robolectric.buildActivity(FillScreen.class, it).setup().get().findViewById(R.id.emptyAdv).isShown());

		home.findViewById(R.id.choose_issue_tv).performClick();
		ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popup_list);
		// Position 5 of the chooser popup is Today (see the names array in ReadingJobsTest);
		// choosing it shows todayItem and leaves a single row whose issue name ends with today's
		// yyyyMMdd date.
		choices.performItemClick(null, 5, 5);
		settle(200);
		assertEquals(View.VISIBLE, home.findViewById(R.id.todayItem).getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(home.list.get(0).getIssueName().endsWith(
				new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())));
	}

	@Test
	public void bannerShowsItsTierMovesOnOpensLinksAndOfflineOnlyCached() throws Exception {
		Home home = startHome();
		final AdBanner banner = (AdBanner) home.findViewById(R.id.adBanner1);
		// The banner is ready once its first child is a ViewPager with two attached pages; a check
		// on the adapter count alone could pass before the pages exist to be clicked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getChildAt(0) instanceof ViewPager
						&& ((ViewPager) banner.getChildAt(0)).getChildCount() == 2;
			}
		});
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Advancing the main looper's clock by six seconds must be enough for the banner to move
		// from page 0 to page 1 on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, pager.getCurrentItem());
		// Each attached page, when clicked, must fire an ACTION_VIEW intent; collecting the data
		// strings in a set checks that both ad links appear, whatever order the pages are in.
		Set<String> links = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent it = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			links.add(it.getDataString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("https://www.example.org/ads/1",
				"https://www.example.org/ads/2")), links);

		// offline: only the ads whose image is in the disc cache
		final String photo2 = server.url() + "/images/ad_2.png";
		// The image loader fills its disc cache in the background, so the test waits for ad 2's
		// file before deleting it; offline, the banner then keeps only the ad whose image is still
		// cached, one item.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ImageLoader.getInstance().getDiscCache().get(photo2).exists();
			}
		});
		assertTrue(ImageLoader.getInstance().getDiscCache().get(photo2).delete());
		goOffline();
		// A Home built while offline is read at once with no waiting, so the single item must come
		// from data already stored.
		home = Robolectric.buildActivity(Home.class).setup().get();
		ViewPager offline = (ViewPager) ((AdBanner) home.findViewById(R.id.adBanner1)).getChildAt(0);
		assertEquals(1, offline.getAdapter().getCount());
	}

	/** A closed Home's banner neither reloads when a fetch finishes nor slides on. */
	@Test
	public void closedHomesBannerStopsReloadingAndSliding() throws Exception {
		ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
		final AdBanner banner = (AdBanner) c.get().findViewById(R.id.adBanner1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getChildAt(0) instanceof ViewPager
						&& ((ViewPager) banner.getChildAt(0)).getChildCount() == 2;
			}
		});
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		int item = pager.getCurrentItem();
		// After Home is destroyed and the banner emptied, a my-event local broadcast and thirty
		// idled seconds must neither add a pager back to the banner nor change the old pager's
		// current item.
		c.pause().stop().destroy();
		banner.removeAllViews();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("my-event"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(0, banner.getChildCount());
		assertEquals(item, pager.getCurrentItem());
	}

	@Test
	public void alarmChecksTheMessageLinkAndNotifiesANewerIdOnce() throws Exception {
		// Splash fetches the config and stores message_link; the Home started after it schedules
		// the repeating alarm whose PendingIntent targets SampleAlarmReceiver.
		Robolectric.buildActivity(Splash.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pref.contains("message_link");
			}
		});
		Robolectric.buildActivity(Home.class).setup();
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(SampleAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(10 * 60 * 1000, alarm.interval); // message_ping_interval from the config, in minutes
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the alarm's PendingIntent runs the message check; the first time, exactly one
		// notification must appear, titled with the message text.
		alarm.operation.send();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Today's issue is out: early rains reach the delta.",
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// With the notifications cleared, a second send sees the same message id again, so once
		// finishAsyncTasks drains the check no notification may be posted.
		nm.cancelAll();
		alarm.operation.send();
		finishAsyncTasks();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	/** Lets the queued AsyncTasks end and their results reach the main thread. */
	static void finishAsyncTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch task queued here counts
		// down only after every earlier AsyncTask's background work has ended. The settle before
		// gives already posted work the chance to queue its task; the settle after lets the
		// results posted back to the main looper run. The wait fails after ten seconds rather than
		// hanging.
		settle(100);
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		settle(100);
	}

	@Test
	public void finishedDownloadSendsTheAnalyticsEvent() throws Exception {
		final Home home = startHome();
		final Tracker tracker = GoogleAnalytics.getInstance(app).getTracker(Constants.tracker_id);
		// Hits already sent before the tap are counted so that the event is read at index before,
		// skipping anything earlier.
		final int before = tracker.getSentHits().size();
		String name = home.list.get(0).getIssueName();
		((ListView) home.findViewById(R.id.issueList)).getChildAt(0).findViewById(R.id.imgDown).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tracker.getSentHits().size() > before;
			}
		});
		Map<String, String> hit = tracker.getSentHits().get(before);
		// These are the standard analytics hit parameters: &t the hit type, &el the label (the
		// issue name), &ec the category and &ea the action.
		assertEquals("event", hit.get("&t"));
		assertEquals(name, hit.get("&el"));
		assertEquals("Downlaod", hit.get("&ec"));
		assertEquals("Success", hit.get("&ea"));
		// The issue's own preference turning true marks it downloaded; the zip is deleted
		// afterwards so other tests start without it.
		assertTrue(pref.getBoolean(name, false));
		new File(Constants.BASEDIR + "issues/" + name + ".zip").delete();
	}

	@Test
	public void aboutOpensFromTheSettingsPopup() throws Exception {
		Home home = startHome();
		home.findViewById(R.id.setting_btn_iv).performClick();
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popup_list);
		// Entry 0 of the settings popup opens About, which must show the app's name and version.
		items.performItemClick(null, 0, 0);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(About.class.getName(), it.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, it).setup().get();
		assertEquals("Union Daily", ((TextView) about.findViewById(R.id.about_name_tv)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
	}

	@Test
	public void backTwiceWithinFourSecondsCloses() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// The two KeyEvents are stamped 3000 ms apart, under the four-second window: the first
		// press only shows the toast, the second finishes Home.
		long t = 600000;
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertEquals("Press Back Again To Exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		t += 3000;
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(home.isFinishing());
	}
}
