package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.uniondaily.adapter.ContentAdapter2;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.object.IssueObj;
import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.Decompress;
import com.bit.uniondaily.system.MDate;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the reading jobs rest on: dates, issue order, article rows and pages, unzipping. */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {
	private static final String ISSUES = Constants.BASEDIR + "issues/";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void datesCompareParseAndOrderIssuesNewestFirst() {
		assertEquals(1, MDate.compare("2026-12-15", "2026-12-16"));
		assertEquals(-1, MDate.compare("2026-12-16", "2026-12-15"));
		assertEquals(0, MDate.compare("2026-12-16", "2026-12-16"));
		assertEquals(1, MDate.compare("2025-12-31", "2026-01-01"));
		assertEquals(1, MDate.compare("2026-03-31", "2026-04-01")); // month end: 31st before the 1st
		assertEquals(new GregorianCalendar(2026, 2, 5).getTime(), MDate.getDate("2026-03-05"));
		assertTrue(MDate.isToday(LocalDate.now().toString()));
		assertFalse(MDate.isToday(LocalDate.now().minusDays(1).toString()));
		TimeZone zone = TimeZone.getDefault();
		try { // east of GMT, today's item is not of an earlier weekday (a GMT weekday shows it on all days but Sunday)
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yangon"));
			assertFalse(MDate.filterList(LocalDate.now(ZoneId.of("Asia/Yangon")).toString(), 0, Long.MAX_VALUE));
		} finally {
			TimeZone.setDefault(zone);
		}

		List<IssueObj> issues = new ArrayList<IssueObj>();
		for (String date : new String[] { "2026-03-30", "2026-04-01", "2026-03-31", "2026-02-28" }) {
			IssueObj issue = new IssueObj();
			issue.setDate(date);
			issues.add(issue);
		}
		Collections.sort(issues);
		List<String> order = new ArrayList<String>();
		for (IssueObj issue : issues) {
			order.add(issue.getDate());
		}
		assertEquals(Arrays.asList("2026-04-01", "2026-03-31", "2026-03-30", "2026-02-28"), order);
	}

	@Test
	public void articleRowsPutAnAdEveryFifthRowAndOpenTheirOwnPage() throws Exception {
		String name = "h6_rows";
		Dao<Article, ?> articles = new DatabaseManager(app).getDao(Article.class);
		ArrayList<Article> list = new ArrayList<Article>();
		for (int i = 0; i < 12; i++) {
			Article a = new Article();
			a.setId(name + i);
			a.setIssueName(name);
			a.setArti_title("A" + i);
			articles.create(a);
			list.add(a);
		}
		Dao<AdvObj, ?> ads = new DatabaseManager(app).getDao(AdvObj.class);
		ads.create(new Gson().fromJson("{id:'2',type:'news_listing',active:1,small_image:'http://127.0.0.1:9/2.png'}",
				AdvObj.class));

		new File(ISSUES + name).mkdirs(); // unpacked, so the list does not unzip it again
		try {
			// then with no news-listing ad stored: the ad rows stay empty
			for (String want : new String[] { "A0 A1 A2 A3 A4 ad A5 A6 A7 A8 ad A9 A10 A11 - ",
					"A0 A1 A2 A3 A4 - A5 A6 A7 A8 - A9 A10 A11 - " }) {
				ArticleView view = Robolectric.buildActivity(ArticleView.class,
						new Intent().putExtra("issueName", name)).setup().get();
				ListView lv = (ListView) view.findViewById(R.id.content_list);
				StringBuilder rows = new StringBuilder();
				for (int r = 0; r < lv.getAdapter().getCount(); r++) {
					View row = lv.getAdapter().getView(r, null, lv);
					TextView title = (TextView) row.findViewById(R.id.item_name_tv);
					if (title == null) {
						rows.append("ad ");
					} else if (row.getVisibility() != View.VISIBLE) {
						rows.append("- ");
					} else {
						rows.append(title.getText()).append(' ');
						lv.performItemClick(row, r, 0);
						Intent page = shadowOf(app).getNextStartedActivity();
						assertEquals("row " + r, title.getText().toString(), "A" + page.getIntExtra("position", -1));
					}
				}
				assertEquals(want, rows.toString());
				ads.deleteBuilder().delete();
			}
		} finally {
			Util.deleteDirectory(new File(ISSUES + name));
		}
	}

	/** A refused entry, and a zip without its page list, open nothing and say so when read from the list. */
	@Test
	public void decompressRefusesAnEntryOutsideItsFolder() throws Exception {
		String name = "h6_slip";
		String[] reads = { name, "h6_nolist" };
		new File(ISSUES).mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ISSUES + name + ".zip"));
		zip.putNextEntry(new ZipEntry("newshub_pages.xml"));
		zip.write("<issue/>".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("../h6_slip.txt"));
		zip.write('x');
		zip.close();
		zip = new ZipOutputStream(new FileOutputStream(ISSUES + "h6_nolist.zip"));
		zip.putNextEntry(new ZipEntry("article1.html"));
		zip.write('x');
		zip.close();
		try {
			unzip(new Decompress(name, app, true));
			assertFalse(new File(ISSUES + "h6_slip.txt").exists());
			assertFalse(new File(ISSUES + name + "/newshub_pages.xml").exists());
			for (String read : reads) {
				ShadowToast.reset();
				unzip(new Decompress(read, app));
				assertEquals(read, "This issue cannot be opened. Please, delete and download it again!",
						ShadowToast.getTextOfLatestToast());
				assertNull(read, shadowOf(app).getNextStartedActivity());
			}
		} finally {
			new File(ISSUES + "h6_slip.txt").delete();
			for (String read : reads) {
				new File(ISSUES + read + ".zip").delete();
				Util.deleteDirectory(new File(ISSUES + read));
			}
		}
	}

	private void unzip(Decompress task) throws Exception {
		task.execute("");
		for (int i = 0; i < 200 && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("running", true); i++) {
			StandInTest.settle(50);
		}
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("running", true));
	}
}
