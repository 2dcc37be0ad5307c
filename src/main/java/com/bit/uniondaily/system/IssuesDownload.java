/*
 * Downloads an issue ZIP from the given URL to BASEDIR/issues/<issue>.zip, shows percentage
 * progress in a notification, and refreshes the Home screen at the end. onPreExecute sets the
 * Downloading preference and starts the notification. doInBackground streams the response body to
 * the file and publishes percentages worked out from the caller-supplied total size, and
 * onProgressUpdate passes on only increases. Any caught failure calls cancel, so onCancelled runs
 * instead of onPostExecute: it clears the flag, deletes the partial ZIP and hides the progress
 * panel. On success onPostExecute clears the flag, marks the issue as downloaded and completes the
 * notification, and both endings call home.initUI.
 */
package com.bit.uniondaily.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.uniondaily.Home;
import com.bit.uniondaily.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuesDownload extends AsyncTask<String, String, String> {
	/**
	 * One client per task; params refers to this client's parameters, so the timeouts set in
	 * doInBackground apply only here.
	 */
	private final HttpClient httpclient = new DefaultHttpClient();
	private HttpResponse response;
	private String content = null;
	private boolean error = false;
	private Context ctx;
	private String totalSize;
	private String issueName;
	private Home home;
	private View progressPanel;
	private TextView progressText;
	private ProgressBar pb;
	private View statusPanel;
	private NotificationManager nm;
	 private NotificationHelper notificationHelper;
	
	
	private SharedPreferences pref;
	// Connection timeout
	private static final int CONNECTION_TIMEOUT = 3 * 1000;

	// Socket Read Timeout
	private static final int WAIT_TIMEOUT = 30 * 1000;
	/**
	 * Highest percentage already sent to the notification; it starts at 0, so a first update of 0
	 * is not forwarded.
	 */
	private volatile int count;
	private int NOTIFICATION_ID = 11;
	
	final HttpParams params = httpclient.getParams();

	/**
	 * size is the total byte count as a decimal string and is parsed only when streaming begins.
	 */
	public IssuesDownload(Context context, String size, String issue, Home ho,
			View pp, TextView pt, ProgressBar progressBar, View sp) {
		ctx = context;
		totalSize = size;
		issueName = issue;
		home = ho;
		progressPanel = pp;
		progressText = pt;
		pb = progressBar;
		statusPanel = sp;
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		 notificationHelper=new NotificationHelper(ctx);

	}

	protected void onPreExecute() {
		SharedPreferences runCheck = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		runCheck.edit().putBoolean(Constants.Downloading, true).commit();
		// When offline the flag is still set and the task still goes on to doInBackground.
		if (NetworkListener.isOnline(ctx)) {
			progressText.setText("Preparing Download..." + issueName);
			notificationHelper.createNotification(issueName+" starts downloading",issueName, "Downloading...");
		} else {
			Toast.makeText(ctx, "You are now offline",Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected String doInBackground(String... urls) {
		String param1 = "abc";
		String param2 = "xyz";
		String temp_mail = pref.getString(Constants.TEMP_MAIL, "");
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", pref.getString(Constants.TEMP_MAIL, ""));
			jo.put("udid", Util.udid(ctx));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.e("json", jo.toString());
		try {

			String URL = urls[0];
			HttpConnectionParams
					.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			Log.v("issueurl", URL);
			HttpGet httpGet = new HttpGet(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("param1", param1));
			nameValuePairs.add(new BasicNameValuePair("param2", param2));

			response = httpclient.execute(httpGet);

			StatusLine statusLine = response.getStatusLine();
			// Only status 200 writes the file. Any other status closes the body and throws an
			// IOException with the reason phrase, which the IOException handler below catches.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				if (!new File(Constants.BASEDIR + "issues").exists()) {
					String PATH = Constants.BASEDIR + "issues";
					File rootPath = new File(PATH);
					rootPath.mkdirs();
				}
				InputStream in = response.getEntity().getContent();

				OutputStream out = new FileOutputStream(Constants.BASEDIR + "issues/"
						+ issueName + ".zip");
				try {
					byte[] data = new byte[1024];
					int count;
					long total = 0;
					// A non-numeric size throws NumberFormatException, and a size of 0 makes the
					// division below throw ArithmeticException; the last catch handles both.
					long fileLength = Long.parseLong(totalSize);

					while ((count = in.read(data)) != -1) {
						Log.i("Downloading", "Updating.." + (100 * total) + " / "
								+ fileLength);
						total += count;
						// Example: fileLength 4096 and a first read of 1024 bytes give total 1024,
						// and 100 × 1024 / 4096 = 25. total is a long, so 100 × total stays exact
						// for large files.
						publishProgress("" + (int) ((100 * total) / fileLength));

						out.write(data, 0, count);

					}

					out.flush();
				} finally {
					// The finally block closes both streams even when a read or write throws, and
					// the exception still reaches the catches below.
					out.close();
					in.close();
				}

			} else {
				// Closes the connection.
				Log.w("HTTP1:", statusLine.getReasonPhrase());
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			Log.w("HTTP2:", e);
			content = e.getMessage();
			error = true;
			// Calling cancel(true) inside doInBackground makes AsyncTask run onCancelled instead
			// of onPostExecute once this method returns.
			cancel(true);
			SendError();
		} catch (IOException e) {
			Log.w("HTTP3:", e);
			content = e.getMessage();
			error = true;
			cancel(true);
			SendError();
		} catch (Exception e) {
			Log.w("HTTP4:", e);
			content = e.getMessage();
			error = true;
			cancel(true);
			SendError();
		}

		return content;
	}

	public void SendError() {
		notificationHelper.errorNotification(issueName + ", download error!", "Connection error...",
				"Try again!");
	}

	@Override
	protected void onCancelled() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Cleared here because onPostExecute does not run after a cancel.
		pref.edit().putBoolean(Constants.Downloading, false).commit();
		UIUtil.hidePanel(ctx, progressPanel, false);
		/* Remove the partly written ZIP */
		new File(Constants.BASEDIR + "issues/" + issueName + ".zip").delete();
		home.initUI();
	}

	@Override
	protected void onPostExecute(String content) {

		// If the device is offline at the end, only the flag is reset and the issue is not marked
		// as downloaded, even when the file was written in full.
		if (NetworkListener.isOnline(ctx)) {
			if (error) {
				/* Remove ZIP */
				File f = new File(Constants.BASEDIR + "issues/" + issueName + ".zip");
				f.delete();
				SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
				runCheck.edit().putBoolean(Constants.Downloading, false).commit();
			} else {
				SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
				runCheck.edit().putBoolean(Constants.Downloading, false).commit();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				// The issue name itself is the preference key; true records that the ZIP finished
				// downloading.
				prefs.edit().putBoolean(issueName, true).commit();
				notificationHelper.completed(issueName);
			}
		} else {
			SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
			runCheck.edit().putBoolean(Constants.Downloading, false).commit();
		}

		try {
			// Analytics errors are caught so that home.initUI below still runs.
			Util.GetAnalyticsService(ctx, "", issueName, true);	
		} catch (Exception e) {
			e.printStackTrace();

		}
		home.initUI();
	}

	@Override
	public void onProgressUpdate(String... progress) {
		int download_progress = Integer.parseInt(progress[0]);
		Log.i("Precent", download_progress + " **");

		// Each 1024-byte read publishes a value, so values repeat. For example 25, 25, 26 update
		// the notification only for 25 and 26.
		if (count < (download_progress)) {
			count = (download_progress);
			notificationHelper.progressUpdate(count);
			
			Log.e("downloading progress", "" + download_progress);
		}

	}

}
