/*
 * Requests a password reset for the given address through BaseAsync's lifecycle. doOnBackground
 * posts the address to the forgot-password endpoint, and parseJSON keeps the result code and
 * message. doOnPostExecute toasts that message and dismisses the caller's AlertDialog only on code
 * 1.
 */
package com.bit.uniondaily.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.uniondaily.LoginOrRegister;
import com.bit.uniondaily.Util;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordToServer extends BaseAsync {

    private int result_value;
    private String result_message;
    private LoginOrRegister loginOrRegister;
    private Context context;
    private boolean success;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private String email;
    private AlertDialog alertDialog;

    public ResetPasswordToServer(Context c, DatabaseManager dbm, boolean showDialog, String email, AlertDialog alertDialog, LoginOrRegister loginOrRegister) {
        super(c, dbm, showDialog);
        context = c;
        this.loginOrRegister = loginOrRegister;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
        this.email = email;
        this.alertDialog = alertDialog;
    }

    @Override
    protected void doOnBackground() throws NullPointerException {
        try {
            String result = null;
            // Checked again after BaseAsync's own check. Being offline here leaves success false
            // and result_message null.
            if (NetworkListener.isOnline(context)) {
                try {
                    result = post.sendJSON(Util.ResetPassword(context, email), "http://server.example/cms/app/api/forgot_password");

                } catch (Exception e) {
                    e.printStackTrace();
                    // error makes BaseAsync toast its generic text and skip doOnPostExecute.
                    error = true;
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
            result_value = mainJsonObj.getInt("result");
            result_message = mainJsonObj.getString("message");
            // Reached only when both keys parse. Otherwise error is flagged and BaseAsync reports
            // the failure.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
    }

    @Override
    protected void doOnPostExecute() {
        if (success) {
            Log.e("Result Value", "value is : " + result_value);
            Log.e("Result Value", "value is : " + result_message);
            Toast.makeText(context, "" + result_message, Toast.LENGTH_LONG).show();
            if (result_value == 1) {
                alertDialog.dismiss();
            }
        } else {
            // Concatenating with an empty string prints a null message as the text null instead of
            // throwing.
            Toast.makeText(context, "" + result_message, Toast.LENGTH_LONG).show();
        }
    }
}
