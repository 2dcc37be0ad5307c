/*
 * Runs the reading flow end to end against the test server and its data file: Splash's config
 * fetch, Home's issue list and its choices, download, read, delete, and the article pager.
 * Expected rows are computed from the same data file and today's date through expected and week,
 * so they hold on any day the tests run. Each issue name made by name is recorded in touched and
 * removed by cleanUp after every test, and downloads are awaited through the preference each issue
 * gets. step runs the main looper one task at a time for states that exist only between tasks.
 */
package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bit.uniondaily.adapter.TownshipAdapter;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.messaging.XMLParserForLink;
import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.object.IssueObj;
import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.IssuesDownload1;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;

/** The reading jobs, run as a reader runs them: Splash, Home, ArticleView and the pager. */
public class ReadingJobsTest extends StandInTest {
	/**
	 * Issue zips and their unzipped folders both live here, as name.zip and name/; clean removes
	 * both.
	 */
	private static final String ISSUES = Constants.BASEDIR + "issues/";
	/**
	 * Every name returned by name is added here, so cleanUp removes each issue a test touched,
	 * also after a failed assertion.
	 */
	private final List<String> touched = new ArrayList<String>();
	private LocalDate today;

	/**
	 * expected and name both read this one value, so the rows and file names a test computes agree
	 * with each other.
	 */
	@Before
	public void stampToday() {
		today = LocalDate.now(); // the stand-in dates its issues from this
	}

	@After
	public void cleanUp() {
		for (String name : touched) {
			clean(name);
		}
	}

	@Test
	public void startStoresConfigAndOpensHome() throws Exception {
		// Splash fetches the central config, stores its links and intervals in preferences and
		// starts Home.
		Robolectric.buildActivity(Splash.class).setup();
		Intent home = started();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals(server.url() + "/cms/uniondaily/issues/issue_list", pref.getString("news_link_android", ""));
		assertEquals(server.url() + "/adserver/ads/get_mobile_ads", pref.getString("ads_link", ""));
		assertEquals(server.url() + "/message", pref.getString("message_link", ""));
		assertEquals(server.url() + "/cms/uniondaily/central/json", pref.getString("config_link", ""));
		// Four stored values are joined into one string so a single assertion checks them all.
		assertEquals("1 3600 60 10", pref.getString("advertisement", "") + " " + pref.getString("config_interval", "")
				+ " " + pref.getString("message_interval", "") + " " + pref.getInt("message_ping_interval", 0));
		// The config itself must have been fetched over TLS.
		assertTrue(server.overTls("/cms/uniondaily/central/json"));
	}

	@Test
	public void issueListShowsThisWeekNewestFirstAndRefreshes() throws Exception {
		// the readers' zone (Myanmar, UTC+6:30; Robolectric puts the zone back after the test)
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setTimeZone("Asia/Yangon");
		Home h = home();
		final Dao<IssueObj, ?> dao = new DatabaseManager(app).getDao(IssueObj.class);
		// The issue table holds every issue of the data file, and LARGEST_ISSUE is stored from the
		// same list.
		assertEquals(8, dao.countOf());
		assertEquals(8, pref.getInt(Constants.LARGEST_ISSUE, 0));
		assertRows(h, expected(0));

		// Emptying the issue table and tapping the action bar's profile icon reloads the list: a
		// ProgressDialog shows until the table is refilled to eight rows, then it is dismissed.
		dao.deleteBuilder().delete();
		h.getSupportActionBar().getCustomView().findViewById(R.id.imgProfile).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading new issues", shadowOf((android.app.ProgressDialog) loading).getMessage());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return dao.countOf() == 8;
			}
		});
		assertFalse(loading.isShowing());
		assertRows(h, expected(0));
	}

	@Test
	public void choosingIssuesShowsEachChoiceAndKeepsIt() throws Exception {
		// Indexed by popup position, so names[choice] is the label each choice must put on the
		// chooser and in ISSUE_NAME.
		String[] names = { "This Week", "Last Week", "Past 3 Weeks", "Past 4 Weeks", "All issues", "Today" };
		Home h = home();
		TextView chooser = (TextView) h.findViewById(R.id.choose_issue_tv);
		// The order ends on choice 1, so the Home started after the loop must restore Last Week
		// from the saved choice.
		for (int choice : new int[] { 5, 4, 3, 2, 0, 1 }) {
			chooser.performClick();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_popup_list);
			items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
			assertFalse(popup.isShowing());
			assertEquals(names[choice], chooser.getText().toString());
			assertEquals(names[choice], pref.getString(Constants.ISSUE_NAME, ""));
			assertEquals(choice, pref.getInt("lastChoice", -1));
			assertRows(h, expected(choice));
			// todayItem is visible only for choice 5, Today.
			assertEquals(choice == 5, h.findViewById(R.id.todayItem).getVisibility() == View.VISIBLE);
		}
		Home again = home();
		assertEquals("Last Week", ((TextView) again.findViewById(R.id.choose_issue_tv)).getText().toString());
		assertRows(again, expected(1));
	}

	@Test
	public void downloadChecksFetchesZipAndOffersReadAndDelete() throws Exception {
		Home h = home();
		String name = name(expected(0).get(0));
		clean(name);
		View first = row(h, 0);
		first.findViewById(R.id.imgDown).performClick();
		// The dialog shown now belongs to the check_issue step; it is kept to prove below that the
		// second click opens no new one.
		Dialog checking = ShadowDialog.getLatestDialog();
		// step halts at the first main-looper task after which Downloading is true, so the second
		// click happens while the download is still running.
		step(new Callable<Boolean>() { // check_issue answered: the zip download starts
			public Boolean call() {
				return pref.getBoolean(Constants.Downloading, false);
			}
		});
		first.findViewById(R.id.imgDown).performClick(); // a second Download: ignored while one runs
		// The latest dialog is still the checking one, now dismissed, so the second click began no
		// new check.
		assertSame(checking, ShadowDialog.getLatestDialog());
		assertFalse(checking.isShowing());
		// Stepping continues until notification 1 uses the custom progress layout, and then the
		// issue's own preference turning true marks the download finished.
		step(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = notification();
				return n != null && n.contentView.getLayoutId() == R.layout.custom_notification_layout;
			}
		}); // the progress notification
		waitForPref(name, true);

		// On success the ticker names the issue, the zip holds newshub_pages.xml, Downloading is
		// cleared and the row offers Read and Delete.
		assertEquals(name + ", download completed", notification().tickerText.toString());
		ZipFile zip = new ZipFile(ISSUES + name + ".zip");
		assertNotNull(zip.getEntry("newshub_pages.xml"));
		zip.close();
		assertFalse(pref.getBoolean(Constants.Downloading, true));
		View row = row(h, 0);
		assertEquals("Read", text(row, R.id.imgDown).trim());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
	}

	@Test
	public void downloadErrorClearsFlagAndOfflineAlerts() throws Exception {
		Home h = home();
		final String name = name(expected(0).get(0));
		clean(name);
		Dao<IssueObj, ?> dao = new DatabaseManager(app).getDao(IssueObj.class);
		IssueObj issue = dao.queryForEq("issueName", name).get(0);
		// The issue's direct_link is pointed at a zip the server lacks, and initUI rebuilds the
		// rows so the changed issue is the one downloaded.
		issue.setDirect_link(server.url() + "/issues/none.zip");
		dao.update(issue);
		h.initUI();
		row(h, 0).findViewById(R.id.imgDown).performClick();
		// The error ticker and the cleared flag are awaited together, since either may come first;
		// afterwards no partial zip may remain and the row still says Download.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = notification();
				return n != null && (name + ", download error!").equals(String.valueOf(n.tickerText))
						&& !pref.getBoolean(Constants.Downloading, true);
			}
		});
		assertFalse(new File(ISSUES + name + ".zip").exists());
		assertEquals("Download", text(row(h, 0), R.id.imgDown));

		// Offline, the button must show an alert instead of starting a download.
		goOffline();
		row(h, 0).findViewById(R.id.imgDown).performClick();
		assertEquals("Please, check internet connection!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void readUnzipsListsArticlesAndOpensPagerAtTappedOne() throws Exception {
		Home h = home();
		String name = download(h);
		// Read on a downloaded row unzips the issue into its folder and starts ArticleView, which
		// lists the three article titles in order.
		row(h, 0).findViewById(R.id.imgDown).performClick();
		Intent list = started();
		assertEquals(ArticleView.class.getName(), list.getComponent().getClassName());
		assertTrue(new File(ISSUES + name + "/article3.html").exists());
		ArticleView view = Robolectric.buildActivity(ArticleView.class, list).setup().get();
		ListView lv = (ListView) view.findViewById(R.id.content_list);
		String[] titles = { "Early monsoon rains reach the delta", "New ferry line opens on the river",
				"Market prices hold steady" };
		assertEquals(titles.length, lv.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(lv.getAdapter().getView(i, null, lv), R.id.item_name_tv));
		}
		// Tapping position 1 must open the pager at item 1, the second article.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		ArticlePagerViewAcivity pager = Robolectric.buildActivity(ArticlePagerViewAcivity.class, started()).setup().get();
		settle(100);
		ViewPager vp = (ViewPager) pager.findViewById(R.id.content_pager);
		assertEquals(1, vp.getCurrentItem());
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			pages.add(text(page, R.id.pagenumber) + " "
					+ shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
		// Each attached page shows "n/3" and loads articleN.html; matching the page number's first
		// character with the file number holds while there are fewer than ten articles.
		assertTrue(pages.toString(), pages.contains("2/3 file://" + ISSUES + name + "/article2.html"));
		for (String page : pages) {
			assertTrue(page, page.endsWith("/article" + page.charAt(0) + ".html"));
		}
	}

	@Test
	public void deleteAsksThenRemovesFilesAndArticles() throws Exception {
		Home h = home();
		String name = download(h);
		// Read stores one Article row per article, three here, under the issue's name.
		row(h, 0).findViewById(R.id.imgDown).performClick(); // Read: unzips and stores the articles
		started();
		Dao<Article, ?> articles = new DatabaseManager(app).getDao(Article.class);
		assertEquals(3, articles.queryForEq("issueName", name).size());
		// Yes must also clear Downloading, so the flag is set by hand before the delete.
		pref.edit().putBoolean(Constants.Downloading, true).commit(); // Yes also frees a stuck download
		row(h, 0).findViewById(R.id.btnDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to delete this.", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		assertFalse(new File(ISSUES + name).exists());
		assertFalse(new File(ISSUES + name + ".zip").exists());
		assertEquals(0, articles.queryForEq("issueName", name).size());
		assertFalse(pref.getBoolean(Constants.Downloading, true));
		View row = row(h, 0);
		assertEquals("Download", text(row, R.id.imgDown));
		// INVISIBLE hides Delete but keeps its space in the row's layout.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
	}

	@Test
	public void publicCallsNotUsedYetWork() throws Exception {
		XMLParserForLink x = new XMLParserForLink();
		String xml = "<central><news_link_android>N</news_link_android><message_link>M</message_link>"
				+ "<message_interval>60</message_interval><message_ping_interval>10</message_ping_interval>"
				+ "<ads_link>A</ads_link><config_link>C</config_link></central>";
		// Each of XMLParserForLink's six getters must return its own element from the same central
		// XML.
		assertEquals("N M 60 10 A C", x.getLinkFromCentral(xml) + " " + x.getMessageFromCentral(xml) + " "
				+ x.getIntervalFromCentral(xml) + " " + x.getPingIntervalFromCentral(xml) + " "
				+ x.getAdvFromCentral(xml) + " " + x.getConfigLinkFromCentral(xml));

		// With the \A delimiter, Scanner returns the whole asset as a single token, the full JSON
		// text.
		Scanner in = new Scanner(app.getAssets().open("city.json"), "UTF-8").useDelimiter("\\A");
		TownshipAdapter townships = new TownshipAdapter(app, new JSONArray(in.next()), 1);
		in.close();
		assertEquals(3, townships.getCount());
		assertEquals("Mahaaungmye", text(townships.getView(1, null, null), R.id.city_name_tv));

		final String name = name(today);
		clean(name);
		// IssuesDownload1 sets Downloading as soon as execute is called, as checked on the next
		// line, and clears it when the job ends.
		new IssuesDownload1(app, name, null).execute(server.url() + "/issues/" + name + ".zip");
		assertTrue(pref.getBoolean(Constants.Downloading, false));
		waitForPref(Constants.Downloading, false);
		ZipFile zip = new ZipFile(ISSUES + name + ".zip");
		assertNotNull(zip.getEntry("article1.html"));
		zip.close();
		// a connection dropped partway through the body leaves no partial zip
		new IssuesDownload1(app, name, null).execute(cutUrl());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pref.getBoolean(Constants.Downloading, true) && !new File(ISSUES + name + ".zip").exists();
			}
		});
	}

	/** The address of a one-answer server that sends part of a long body, then drops the connection. */
	private static String cutUrl() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 1 and the loopback address are
		// enough for a single local client.
		final ServerSocket listen = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = listen.accept();
					// The header promises 100000 bytes but only 2048 follow, so the client is
					// mid-body when the connection ends.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
					s.getOutputStream().write(new byte[2048]);
					s.getOutputStream().flush();
					// The pause gives the client time to read the partial body before the
					// connection ends.
					Thread.sleep(500);
					// With linger on and a zero timeout, close resets the connection instead of
					// closing it normally, so the client sees an abrupt drop rather than a clean
					// end of stream.
					s.setSoLinger(true, 0);
					s.close();
					// Closing the listener after one connection makes the address single-use.
					listen.close();
				} catch (Exception e) {
					// An exception thrown here ends only this thread; it does not fail the test by
					// itself.
					throw new RuntimeException(e);
				}
			}
		}.start();
		return "http://127.0.0.1:" + listen.getLocalPort() + "/issues/cut.zip";
	}

	// ---- helpers

	/** Starts Home and waits for its issue list from the stand-in. */
	private Home home() throws Exception {
		Home h = Robolectric.buildActivity(Home.class).setup().get();
		final ListView lv = (ListView) h.findViewById(R.id.issueList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		return h;
	}

	/** Downloads this week's newest issue through its row and returns its name. */
	private String download(Home h) throws Exception {
		String name = name(expected(0).get(0));
		clean(name);
		row(h, 0).findViewById(R.id.imgDown).performClick();
		waitForPref(name, true);
		return name;
	}

	/**
	 * Builds a new row view from the adapter instead of reading an attached child, so it reflects
	 * the current data at any position, including ones not laid out.
	 */
	private View row(Home h, int i) {
		ListView lv = (ListView) h.findViewById(R.id.issueList);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Checks the rows' "weekday date" against the dates, in order. */
	private void assertRows(Home h, List<LocalDate> dates) {
		List<String> want = new ArrayList<String>(), got = new ArrayList<String>();
		for (LocalDate d : dates) {
			want.add(d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " "
					+ d.format(DateTimeFormatter.ofPattern("d MMMM, yyyy", Locale.ENGLISH)));
		}
		ListView lv = (ListView) h.findViewById(R.id.issueList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = row(h, i);
			got.add(text(row, R.id.txtDay) + " " + text(row, R.id.txtDate));
		}
		assertEquals(want, got);
	}

	/** Dates of the stand-in's issues that a choice of the popup selects, newest first (weeks start on Monday). */
	private List<LocalDate> expected(int choice) throws Exception {
		FileReader in = new FileReader(StandIn.DATA_FILE);
		JsonObject data = new Gson().fromJson(in, JsonObject.class);
		in.close();
		long max = 0;
		for (JsonElement e : data.getAsJsonArray("issues")) {
			max = Math.max(max, week(today.minusDays(e.getAsJsonObject().get("days_ago").getAsInt())));
		}
		List<LocalDate> dates = new ArrayList<LocalDate>();
		for (JsonElement e : data.getAsJsonArray("issues")) {
			LocalDate d = today.minusDays(e.getAsJsonObject().get("days_ago").getAsInt());
			boolean active = e.getAsJsonObject().get("active").getAsInt() == 1;
			if (choice == 5 ? d.equals(today) : active && (choice == 4 || week(d) == max - choice)) {
				dates.add(d);
			}
		}
		Collections.sort(dates, Collections.reverseOrder());
		return dates;
	}

	/**
	 * Monday-based week number: epoch day 0 was a Thursday, so adding 3 puts each Monday on a
	 * multiple of 7. Epoch day 4, a Monday, gives (4 + 3) / 7 = 1, and days 4 to 10 all give 1,
	 * while day 3, a Sunday, gives 6 / 7 = 0.
	 */
	private static long week(LocalDate d) {
		return (d.toEpochDay() + 3) / 7;
	}

	/**
	 * BASIC_ISO_DATE writes a LocalDate as yyyyMMdd, so names read UnionDaily_yyyyMMdd; each name
	 * is also recorded for cleanUp.
	 */
	private String name(LocalDate d) {
		String name = "UnionDaily_" + d.format(DateTimeFormatter.BASIC_ISO_DATE);
		touched.add(name);
		return name;
	}

	private static void clean(String name) {
		// File.delete only returns false when the zip is absent, so clean can run before a
		// download as well as after.
		new File(ISSUES + name + ".zip").delete();
		Util.deleteDirectory(new File(ISSUES + name));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The download job's progress, success and error notifications are all read at id 1.
	 */
	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * The default is the opposite of value, so a key not yet written counts as not reached.
	 */
	private void waitForPref(final String key, final boolean value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pref.getBoolean(key, !value) == value;
			}
		});
	}

	/** Runs the main looper one task at a time until the condition holds (to see a state between tasks). */
	private static void step(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out stepping", System.currentTimeMillis() < end);
			// An idle looper may still be waiting on background work, so the loop sleeps 5 ms and
			// checks again; it fails once ten seconds of wall time have passed.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}
}
