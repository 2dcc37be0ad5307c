/*
 * Logs in against the server on a plain AsyncTask, using either email and password or email and an
 * id passed to execute. A progress dialog covers the request. onPostExecute parses result, e-mail,
 * message and subscription_status, then displays the server message. On result 1 it saves
 * TEMP_MAIL, the login flag and the subscription status, and then calls
 * LoginOrRegister.GoMainBookShelf.
 */
package com.bit.uniondaily.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.bit.uniondaily.LoginOrRegister;
import com.bit.uniondaily.Util;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.HTTPPost;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginToServer extends AsyncTask<String, String, String> {

    private int subscription_status;
    private int result_value;
    private String result_message;
    private String result_email;
    private Activity context;
    private ProgressDialog dialog;
    private String email;
    private String password;
    private boolean success;
    private LoginOrRegister loginOrRegister;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    public LoginToServer(Activity c, DatabaseManager dbm, boolean showDialog, String email, String password, LoginOrRegister loginOrRegister) {
        context = c;
        this.email = email;
        this.password = password;
        this.loginOrRegister = loginOrRegister;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
    }

    private void parseJSON(String result) throws JSONException {

        try {

            JSONObject mainJsonObj = new JSONObject(result);
            result_value = mainJsonObj.getInt("result");

            // A missing e-mail key is caught on its own, so the remaining fields are still read.
            try {
                result_email = mainJsonObj.getString("e-mail");
            } catch (Exception e) {
                e.printStackTrace();
            }

            result_message = mainJsonObj.getString("message");

            // If this key is missing, the outer catch swallows the error and subscription_status
            // stays 0. result_value and the message are already set by then, so a result of 1
            // still logs in and stores 0.
            subscription_status = mainJsonObj.getInt("subscription_status");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected String doInBackground(String... params) {
        String result = null;
        String id = null;
        try {
            // Calling execute() with no arguments throws here. The catch leaves id null, which
            // selects password login.
            id = params[0];
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // When offline, or when the request throws, result stays null and onPostExecute only
        // dismisses the dialog.
        if (NetworkListener.isOnline(context)) {
            try {
                HTTPPost post = new HTTPPost();
                if (id != null) {
                    result = post.sendJSON(Util.LoginFB(context, email, id), "https://server.example/cms/app/api/login");
                } else {
                    result = post.sendJSON(Util.Login(context, email, password), "https://server.example/cms/app/api/login");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPreExecute() {

        dialog = ProgressDialog.show(context, "", "Loading");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

        dialog.dismiss();
        if (result != null) {
            try {
                parseJSON(result);
                Alerts.displayMessage(context, result_message);
                if (result_value == 1) {
                    // Stores the typed email rather than the server's e-mail field.
                    // ChangePasswordToServer later reads it back from TEMP_MAIL.
                    edit.putString("TEMP_MAIL", email).commit();
                    edit.putBoolean("login", true).commit();
                    edit.putInt("subscription_status", subscription_status).commit();
                    loginOrRegister.GoMainBookShelf();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
