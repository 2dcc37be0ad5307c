/*
 * Checks the ad data layer and two background jobs directly, with no activity: AdsDAO's selection
 * by priority, active flag and disc-cache presence, GetAds with an answer that is not JSON, and
 * CheckMessage with an answer that has no id. The ad helper builds Ads rows whose photo and link
 * URLs follow from the id, and ids with set compare results as sets of ids, so row order never
 * matters. Jobs are drained with AdsMessagesJobsTest.finishAsyncTasks before their effects are
 * read.
 */
package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.bit.ads.async.GetAds;
import com.bit.ads.db.AdsDAO;
import com.bit.ads.object.Ads;
import com.bit.uniondaily.messaging.CheckMessage;
import com.bit.uniondaily.system.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Rules under the ad banner and the push messages. */
public class AdsRulesTest extends StandInTest {

	private static Ads ad(String id, int tier, int active) {
		Ads a = new Ads();
		a.id = id;
		a.photo_url = "http://ads.example/" + id + ".png";
		a.link_url = "http://ads.example/" + id;
		a.priority = tier;
		a.isActive = active;
		return a;
	}

	private static Set<String> ids(ArrayList<Ads> ads) {
		Set<String> ids = new HashSet<String>();
		for (Ads a : ads) {
			ids.add(a.id);
		}
		return ids;
	}

	private static Set<String> set(String... ids) {
		return new HashSet<String>(Arrays.asList(ids));
	}

	@Test
	public void adsDaoSelectsTierActiveAndCachedAndDisablesOneTier() throws Exception {
		AdsDAO dao = new AdsDAO(app);
		// Of a (priority 5, active), b (5, inactive), c (3, active) and d (5, inactive, then
		// active), getByPriority(5) must return a and d: b is inactive, c has another priority,
		// and d's second CRUD updates its row in place.
		dao.CRUD(ad("a", 5, 1));
		dao.CRUD(ad("b", 5, 0));
		dao.CRUD(ad("c", 3, 1));
		dao.CRUD(ad("d", 5, 0));
		dao.CRUD(ad("d", 5, 1)); // same id: updated, not added
		assertEquals(set("a", "d"), ids(dao.getByPriority(5)));

		// getDownloadedByPriority consults the image loader's disc cache, so the loader is
		// initialised and an empty file is made at d's photo path; a has no cached file, so only d
		// comes back.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
		File cached = ImageLoader.getInstance().getDiscCache().get(ad("d", 5, 1).photo_url);
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		assertEquals(set("d"), ids(dao.getDownloadedByPriority(5)));

		// disableAll(5) touches only priority 5: nothing stays active there, while c at priority 3
		// is still returned.
		dao.disableAll(5);
		assertEquals(set(), ids(dao.getByPriority(5)));
		assertEquals(set("c"), ids(dao.getByPriority(3)));
	}

	@Test
	public void getAdsKeepsTheSavedAdsWhenTheAnswerIsNotJson() throws Exception {
		AdsDAO dao = new AdsDAO(app);
		dao.CRUD(ad("a", 5, 1));
		dao.CRUD(ad("b", 5, 1));
		// Pointing ads_link at a PNG makes GetAds receive a body that is not JSON; the saved ads a
		// and b must still be there afterwards.
		app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit()
				.putString("ads_link", server.url() + "/images/ad_1.png").commit(); // answers a PNG
		new GetAds(app, Constants.APP_ID, "banner", 5, 2, -1).execute();
		AdsMessagesJobsTest.finishAsyncTasks();
		assertEquals(set("a", "b"), ids(dao.getByPriority(5)));
	}

	@Test
	public void checkMessageIgnoresAnAnswerWithoutId() throws Exception {
		pref.edit().putString("message_link", server.url() + "/no-message").commit(); // {"result":0,"message":..}
		// With no id in the answer, no notification is posted and push_message_id stays at its
		// default of 0.
		new CheckMessage(app).execute();
		AdsMessagesJobsTest.finishAsyncTasks();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(0, pref.getInt(Constants.push_message_id, 0));
	}
}
