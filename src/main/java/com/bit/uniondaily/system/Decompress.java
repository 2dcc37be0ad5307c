/*
 * Unpacks a downloaded issue ZIP into its own folder under BASEDIR/issues and loads that issue's
 * articles into the database. The constructor derives both paths from the issue name and creates
 * the target folder. doInBackground checks every entry path, then extracts with zip4j.
 * onPostExecute parses newshub_pages.xml from the extracted folder, stores each Article tagged
 * with the issue name, and then opens ArticleView or shows an error toast. The "running"
 * preference is true from onPreExecute until onPostExecute finishes.
 */
package com.bit.uniondaily.system;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.uniondaily.ArticleView;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.object.Article;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class Decompress extends AsyncTask<String, String, String> {
	private String _zipFile;
	private String _location;
	private String issueName;
	byte[] buf = new byte[4096];
	private ProgressDialog progressDialog;
	private Context ctx;
	private boolean isActivity;

	/**
	 * Example: zipFile "abc" reads BASEDIR + "issues/abc.zip" and extracts into BASEDIR +
	 * "issues/abc". File.mkdir creates only the last folder, so the issues folder must already
	 * exist.
	 */
	public Decompress(String zipFile, Context context) {
		ctx = context;
		_zipFile = Constants.BASEDIR + "issues/" + zipFile + ".zip";
		issueName = zipFile;
		_location = Constants.BASEDIR + "issues/" + zipFile;
		init();
		File f = new File(Constants.BASEDIR + "issues/" + zipFile);
		f.mkdir();
	}

	/**
	 * Same setup as the other constructor; activity true stops onPostExecute from launching
	 * ArticleView after a successful unpack.
	 */
	public Decompress(String zipFile, Context context, boolean activity) {
		ctx = context;
		_zipFile = Constants.BASEDIR + "issues/" + zipFile + ".zip";
		issueName = zipFile;
		_location = Constants.BASEDIR + "issues/" + zipFile;
		init();
		File f = new File(Constants.BASEDIR + "issues/" + zipFile);
		f.mkdir();
		isActivity = activity;
	}

	private void init() {
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("Loading...");
	}

	@Override
	protected void onPreExecute() {

		if (ctx != null) {
			progressDialog.show();
		}
		SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
		runCheck.edit().putBoolean("running", true).commit();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			ZipFile zipFile = new ZipFile(_zipFile);
			File dest = new File(Constants.BASEDIR + "issues/" + issueName);
			// Canonical paths resolve ".." segments, and the prefix ends with a separator. An
			// entry like "../x" is therefore rejected, and so is a sibling such as
			// ".../issues/abc2/x", which shares the text ".../issues/abc" but not the prefix.
			String destCanonical = dest.getCanonicalPath();
			String destPrefix = destCanonical + File.separator;
			List fileHeaders = zipFile.getFileHeaders();
			if (fileHeaders != null) {
				for (Object header : fileHeaders) {
					FileHeader fileHeader = (FileHeader) header;
					String entryPath = new File(dest, fileHeader.getFileName()).getCanonicalPath();
					if (!entryPath.equals(destCanonical) && !entryPath.startsWith(destPrefix)) {
						// The check runs over all headers before extractAll, so nothing is written
						// when any entry lands outside the issue folder.
						throw new IOException("Zip entry is outside of the target directory: "
								+ fileHeader.getFileName());
					}
				}
			}
			zipFile.extractAll(Constants.BASEDIR + "issues/" + issueName);
			
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			// A non-null result carries the error text to onPostExecute; null means extraction
			// succeeded.
			return "" + e;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		String path = Constants.BASEDIR + "issues/" + issueName + "/newshub_pages.xml";
		MyXMLParser mxp = null;
		try {
			mxp = new MyXMLParser(path);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure also becomes a non-null result, so no articles are stored and the
			// error toast is shown.
			result = "" + e;
		}
		if (result == null) {
			try {
				Dao<Article, ?> articleDao = new DatabaseManager(ctx).getDao(Article.class);
				ArrayList<Article> articleList = mxp.getArticlelist();
				for (Article article : articleList) {
					article.setIssueName(issueName);
					// createOrUpdate matches rows by the Article id, so reopening an issue updates
					// existing rows instead of adding copies.
					articleDao.createOrUpdate(article);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Reset before the success/failure branch so the flag is cleared in both cases.
		runCheck.edit().putBoolean("running", false).commit();
		if (result != null) {
			Toast.makeText(ctx, "This issue cannot be opened. Please, delete and download it again!", Toast.LENGTH_LONG).show();
		} else if (!isActivity) {
			Intent it = new Intent(ctx, ArticleView.class);
			// NEW_TASK is required because ctx is a plain Context that may not be an Activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("aid", 0);
			it.putExtra("issueName", issueName);
			ctx.startActivity(it);
		}

	}
}
