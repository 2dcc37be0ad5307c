/*
 * Sends the old and new password for the e-mail saved under TEMP_MAIL to the change-password
 * endpoint, using BaseAsync's lifecycle. doOnBackground posts the request, and parseJSON stores
 * the server's result code and message. doOnPostExecute then toasts that message and closes the
 * password dialog when the code is 1.
 */
package com.bit.uniondaily.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.uniondaily.Home;
import com.bit.uniondaily.Util;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordToServer extends BaseAsync {

    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private String email;
    private String old_password;
    private String new_password;
    private String result_message;
    private int result_value;
    private Context context;
    private Dialog password_dialog;
    private boolean success;
    private Home home;

    public ChangePasswordToServer(Context c, DatabaseManager dbm, boolean showDialog, String old_password, String new_password, Home home, Dialog password_dialog) {
        super(c, dbm, showDialog);
        context = c;
        this.home = home;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
        // Read once at construction. LoginToServer and RegisterToServer store this key on a
        // successful sign-in; if it was never set, the empty string is used.
        email = pref.getString("TEMP_MAIL", "");
        this.old_password = old_password;
        this.new_password = new_password;
        this.password_dialog = password_dialog;
    }

    @Override
    protected void doOnBackground() throws NullPointerException {
        try {
            String result = null;
            // A second connectivity check on top of BaseAsync's. If it fails here, nothing is sent
            // and success stays false.
            if (NetworkListener.isOnline(context)) {
                try {
                    Log.e("AAAA", email);
                    result = post.sendJSON(Util.ChangePassword(context, email, old_password, new_password), "https://server.example/cms/app/api/change_password");

                } catch (Exception e) {
                    e.printStackTrace();
                    // Setting error makes BaseAsync show its generic toast instead of calling
                    // doOnPostExecute.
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
            // success is set only when both result and message were read. A missing key throws
            // into the catch below, which flags error.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
    }

    @Override
    protected void doOnPostExecute() {
        if (success) {
            Toast.makeText(context, "" + result_message, Toast.LENGTH_SHORT).show();
            // Only result code 1 closes the dialog, so the user can retry after any other code.
            if (result_value == 1) {
                password_dialog.cancel();
            }
        } else {
            Toast.makeText(context, "" + result_message, Toast.LENGTH_SHORT).show();
        }
    }
}
