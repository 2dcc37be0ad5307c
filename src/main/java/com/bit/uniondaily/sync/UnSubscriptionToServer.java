/*
 * Posts a caller-built unsubscription JSON object to the server's unsubscription endpoint when
 * online, and handles the reply on the foreground side. parseJSON keeps the reply's integer
 * "result" and text "message" in fields for doOnPostExecute. Result 1 closes the caller's dialog,
 * saves subscription_status as 0, sends a local "SUBSCRIPTION" broadcast and shows a confirmation
 * alert. Results 2 to 4 only toast the server's message.
 */
package com.bit.uniondaily.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.Logger;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UnSubscriptionToServer extends BaseAsync {
	private boolean success;
	private int result_value;
	private String message;
	private Context context;
	private SharedPreferences pref;
	/**
	 * The editor is created once here and reused in doOnPostExecute to write subscription_status.
	 */
	private SharedPreferences.Editor edit;
	private JSONObject jsonObject;
	private Dialog dialog;

	public UnSubscriptionToServer(Context context, DatabaseManager dbm, boolean showDialog,JSONObject unsubscription,Dialog dialog) {
		super(context, dbm, showDialog);
		this.context=context;
		pref=PreferenceManager.getDefaultSharedPreferences(context);
		edit=pref.edit();
		this.jsonObject=unsubscription;
		this.dialog=dialog;
	}

	@Override
	protected void doOnBackground() {
		try {
			String result=null;
			if (NetworkListener.isOnline(context)) {
				try {
					Logger.dlog(jsonObject.toString());
					Logger.dlog(Constants.API_URL+"/api/unsubscription");
					// The caller's object is sent exactly as given; this class adds no fields to
					// it.
					result =post.sendJSON(jsonObject,Constants.API_URL+"/api/unsubscription");
				}catch (Exception e) {
					e.printStackTrace();
					error=true;
				}
				if (result != null) {
					catchLog(result);
					parseJSON(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseJSON(String result) throws JSONException {
		Log.v("unSubscription Log", "" + result);
		try {
			JSONObject mainJsonObj = new JSONObject(result);
			// result is read before message, so result_value keeps its new value even if the
			// getString below throws.
			result_value = mainJsonObj.getInt("result");
			message=mainJsonObj.getString("message");
			success=true;
		} catch (Exception e) {
			e.printStackTrace();
			error=true;
		}
	}

	@Override
	protected void doOnPostExecute() {
		Log.e("Result Value", "value is : " + result_value);
		Log.e("Result Value", "value is : " + message);
		// Any value outside 1 to 4 shows nothing, including the default 0 left when no reply was
		// parsed.
		if (result_value == 1) {
			// The dialog passed to the constructor may be null, so it is dismissed only when
			// present.
			if(dialog!=null){
				dialog.dismiss();
			}
			edit.putInt("subscription_status",0).commit();
			UnsubscriptionRequestCompleteDialog(context);
		} else if (result_value == 2) {
			Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
		} else if (result_value == 3) {
			Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
		} else if (result_value == 4) {
			Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
		}
	}

	public void UnsubscriptionRequestCompleteDialog(Context context) {
		// The broadcast uses mContext from BaseAsync, while the alert below uses the context
		// argument. Receivers registered for "SUBSCRIPTION" with the local manager get the extra
		// set to true.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
		Intent it = new Intent("SUBSCRIPTION");
		it.putExtra("subscription_successful", true);
		broadcastManager.sendBroadcast(it);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Unsubscription request successful.\n")
				.setCancelable(false)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							// This dialog parameter is the alert's own DialogInterface and shadows
							// the dialog field.
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
