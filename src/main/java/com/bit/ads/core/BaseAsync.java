/*
 * Runs a subclass's work off the main thread and its follow-up on the main thread, giving both a
 * shared HTTP poster, a JSON reader and the private "ads" preferences with one editor. Any
 * exception from doOnBackground is passed to catchLog, and doOnPostExecute still runs afterwards,
 * so it must cope with partial or missing results.
 */
package com.bit.ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/** Base of the library's background tasks: the "ads" preferences, HTTP posting and JSON reading. */
public abstract class BaseAsync extends AsyncTask<Void, Void, Void> {

	protected Context mContext;
	protected HttpPost post;
	protected JsonParse parse;
	protected SharedPreferences pref;
	/**
	 * Changes made through this editor only persist after commit or apply.
	 */
	protected SharedPreferences.Editor edit;

	public BaseAsync(Context c) {
		mContext = c;
		post = new HttpPost();
		parse = new JsonParse();
		pref = mContext.getSharedPreferences("ads", Context.MODE_PRIVATE);
		edit = pref.edit();
	}

	protected abstract void doOnBackground();

	protected abstract void doOnPostExecute();

	@Override
	protected Void doInBackground(Void... params) {
		try {
			doOnBackground();
		} catch (Exception e) {
			catchLog("Background error : " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		doOnPostExecute();
	}

	/**
	 * Empty here, so background errors go nowhere unless a subclass overrides this.
	 */
	protected void catchLog(String log) {
	}

}
