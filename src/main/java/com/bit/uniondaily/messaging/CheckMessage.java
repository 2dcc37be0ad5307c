/*
 * Checks for a new push message in the background and shows it as a notification. When the device
 * is online, doInBackground fetches the URL stored under the default preference key message_link.
 * parseJSON then reads id, status and message from the JSON reply into fields that onPostExecute
 * reads later on the main thread. Any fetch or parse failure cancels the task, and a cancelled
 * AsyncTask runs onCancelled instead of onPostExecute, so nothing is stored or shown.
 */
package com.bit.uniondaily.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.uniondaily.Util;
import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.HTTPPost;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMessage extends AsyncTask<String, String, String> {

	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	/**
	 * Set to true only after all three JSON keys parse; while it is false, onPostExecute does
	 * nothing.
	 */
	private boolean success = false;
	private HTTPPost post;
	private int id=0;
	private int status=0;
	private String result_message;
	private Context context;

	public CheckMessage(Context context) throws NullPointerException, Exception{
		this.context = context;
		pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		edit = pref.edit();

	}

	@Override
	protected String doInBackground(String... params) throws NullPointerException, RuntimeException {
		try{
			if (NetworkListener.isOnline(context)) {
				String result = null;

				try {
					post = new HTTPPost();
					result = post.getHttpData(pref.getString("message_link", ""));
					Log.i("Result>>", result+" *");
				} catch (Exception e) {
					e.printStackTrace();
					this.cancel(true);

				}
				if (result != null)
					parseJSON(result);


			}
		}catch(JSONException e){
			e.printStackTrace();
			this.cancel(true);
		}
		return null;
	}


	private void parseJSON(String result) throws JSONException{
		try{
			JSONObject mainJsonObj = new JSONObject(result);
			id = mainJsonObj.getInt("id");
			status = mainJsonObj.getInt("status");
			result_message = mainJsonObj.getString("message");
			success = true;
		}catch(Exception e){
			e.printStackTrace();
			success = false;
			this.cancel(true);
		}
	}

	@Override
	protected void onPostExecute(String result) throws NullPointerException {
		if(success){
			// Only a higher id notifies: with 5 stored, id 7 stores 7, resets the ping interval to
			// 10 and posts the notification, while id 5 again only logs.
			if(pref.getInt(Constants.push_message_id, 0) < id){
				edit.putInt(Constants.push_message_id, id).commit();
				edit.putInt(Constants.message_ping_interval, 10).commit();
				Util.PushNotification(context, "", result_message, "Check it out!");
			}
			Log.v("Message status", status+"");
			Log.v("Message text", result_message+"");
		}
	}
}
