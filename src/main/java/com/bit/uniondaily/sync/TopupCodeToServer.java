/*
 * Sends a top-up code to the server's insert_code endpoint in the background, then acts on the
 * integer result in the foreground. The background step builds the request body with
 * Util.Topup_Code, posts it only when the device is online, and stores the parsed "result" in
 * result_value. The post-execute step turns that value into one of two outcomes: a success alert
 * with a saved subscription status, or an error text in the caller's TextView.
 */
package com.bit.uniondaily.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.bit.uniondaily.Util;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TopupCodeToServer extends BaseAsync {
	private boolean success;
	private int result_value;
	private String code;
	private Context context;
	private SharedPreferences  pref;
	 private TextView message;
	 private Dialog dialog;
	/**
	 * messageText receives the error text for results 0, 2 and 3, and dialog is dismissed only on
	 * result 1.
	 */
	public TopupCodeToServer(Context context, DatabaseManager dbm, boolean showDialog, String topup_code,TextView messageText,Dialog dialog) {
		super(context, dbm, showDialog);
		this.context=context;
		this.code=topup_code;
		this.message=messageText;
		pref=PreferenceManager.getDefaultSharedPreferences(context);
		this.dialog=dialog;
	}
	@Override
	protected void doOnBackground() throws NullPointerException {
		try {
		     String result=null;
		     // When offline nothing is posted, result_value keeps its default of 0, and
		     // doOnPostExecute then shows the invalid-device text.
		     if (NetworkListener.isOnline(context)) {
		    	 try {
		    		 result=post.sendJSON(Util.Topup_Code(context,
							code),Constants.API_URL+"/api/insert_code");
		    			
		    		} catch (Exception e) {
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
		 try {
				JSONObject mainJsonObj = new JSONObject(result);
				// getInt throws if "result" is missing or not numeric; the catch below then sets
				// error and leaves result_value at its earlier value.
				result_value=mainJsonObj.getInt("result");
				success=true;
		} catch (Exception e) {
			e.printStackTrace();
			error=true;
		}
		
	}
	@Override
	protected void doOnPostExecute() {
		Log.e("Result Value","value is : "+result_value);
		if(result_value==1){
			Log.e("Result Value","value is : "+result_value);
			Alerts.displayMessage(context, "Subscription successful!");
			// Writes 1 under subscription_status in the default preferences;
			// UnSubscriptionToServer writes 0 to the same key.
			pref.edit().putInt("subscription_status",1).commit();
			dialog.dismiss();
		}else if(result_value==0){
			Log.e("Result Value","value is : "+result_value);
			message.setText("Invalid Device, try again!");
		}else if(result_value==2){
			Log.e("Result Value","value is : "+result_value);
			message.setText("Invalid Code, try again!");
		}else if(result_value==3){
			Log.e("Result Value","value is : "+result_value);
			message.setText("Invalid request, try again!");
		}
	}

}
