/*
 * Holds string keys, URLs, paths and numeric values shared across the app. These include
 * preference keys such as Downloading and TEMP_MAIL, the server base URL that the sync tasks
 * append API paths to, the issue storage root, the broadcast action used by Alerts, and fixed week
 * spans.
 */
package com.bit.uniondaily.system;

public class Constants {
	public static final String DEAUTHORIZE_LINK = "deauthorize_link";
	public static final String FORGOT_PASSWORD_LINK = "forgot_password_link";
	public static final String CHANGE_PASSWORD_LINK = "change_password_link";
	public static final String LOGIN_LINK = "login_link";
	public static String APP_ID = "BITUND0030";
	public static String tracker_id="UA-XXXXXXXX-X";
	public static String message_ping_interval = "message_ping_interval";
	public static String push_message_id = "push_message_id";
	public static final String message_offline="Cannot connect to internet. You are now in offline mode.";
	
	/**
	 * The app's private data folder; Decompress and IssuesDownload both keep issue files under
	 * BASEDIR + "issues/".
	 */
	public static final String BASEDIR = "/data/data/com.bit.uniondaily/";
	public static final String TEMP_MAIL = "TEMP_MAIL";
	 public static final int SPLASH_WAIT_MILLISEC = 1000;
	public static final String Downloading = "Downloading";
	public static final String Progress_Count = "Progress_Count";
	public static final String ISSUE_NAME = "ISSUE_NAME";
	public static final String Download_Status = "Download_Status";
	public static final String Error = "Error";
	public static final String REMOTE_FINISH = "REMOTE_FINISH";
	/**
	 * Base for API calls; the sync tasks append paths such as "/api/insert_code" and
	 * "/api/unsubscription".
	 */
	public static final String API_URL = "http://news.example/cms/uniondaily";
	public static final String CENTRAL = "http://news.example/cms/uniondaily/central/json";
	public static final String LARGEST_ISSUE = "LARGEST_ISSUE";
	
	// shared preference
	public static final String SHARED_PREF = "MZPREF";
	public static final String isFinish = "isFinish";
	public static String isActivate = "isActivate";
	
	/**
	 * The action that Alerts both sends and registers its receiver for, so the two must use this
	 * same value.
	 */
	public static String INTENT_DISPLAYERROR = "INTENT_DISPLAYERROR";
	
	// toggle logging on or off
	public static final boolean debug = false;
	public static final boolean dialog_show = true;
	public static final boolean dialog_message = true;

	/**
	 * Week spans in seconds: 604800 = 7 × 86400, and the next three values are two, three and four
	 * times that.
	 */
	public static final long this_week = 604800;
	public static final long last_week = 1209600;
	public static final long third_week = 1814400;
	public static final long fourth_week = 2419200;
}
