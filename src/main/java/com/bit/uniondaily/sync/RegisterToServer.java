/*
 * Registers an email and password with the server on a plain AsyncTask and reports the outcome.
 * The progress dialog is created with mainRegister as its context and is shown only when
 * mainRegister is non-null. After the request, onPostExecute parses result, message and e-mail.
 * registerResult then displays the message; on result 1 it also saves TEMP_MAIL, sets the login
 * flag and calls MainRegister.GoMainBookShelf.
 */
package com.bit.uniondaily.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.uniondaily.MainRegister;
import com.bit.uniondaily.Util;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.HTTPPost;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterToServer extends AsyncTask<String, String, String> {

    private int result_value;
    /**
     * Both strings start empty, so a response lacking message or e-mail still gives non-null
     * strings for display and storage.
     */
    private String result_message = "";
    private String result_email = "";
    private Context context;
    private ProgressDialog dialog;
    private String password;
    private String email;
    private boolean success;
    private MainRegister mainRegister;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    public RegisterToServer(Context c, DatabaseManager dbm, boolean showDialog, String password, String email, MainRegister mainRegister) {
        context = c;
        this.password = password;
        this.email = email;
        this.mainRegister = mainRegister;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
        init();
    }

    private void init() {
        // mainRegister serves as the dialog's context, so it needs to be set before init runs from
        // the constructor.
        dialog = new ProgressDialog(mainRegister);
        dialog.setMessage("Loading...");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mainRegister != null) {
            dialog.show();
        }

    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        if (NetworkListener.isOnline(context)) {
            try {
                Log.e("AA", email);
                HTTPPost post = new HTTPPost();
                // Any failure while building or sending the request leaves result null.
                // onPostExecute then does nothing beyond closing the dialog.
                result = post.sendJSON(Util.Register(context, email, password), "https://server.example/cms/app/api/registeration");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void parseJSON(String result) throws JSONException {
        try {
            JSONObject mainJsonObj = new JSONObject(result);
            result_value = mainJsonObj.getInt("result");

            try {
                result_message = mainJsonObj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                result_email = mainJsonObj.getString("e-mail");
            } catch (Exception e) {
                e.printStackTrace();
            }
            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            // cancel is called from within onPostExecute, after doInBackground has finished.
            // onPostExecute therefore carries on into registerResult with result_value still 0,
            // and the else branch shows the current message.
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isCancelled() && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result != null) {
            try {
                parseJSON(result);
                registerResult();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void registerResult() {
        Log.e("Result Value", "value is : " + result_value);
        Log.e("Result Value", "message is : " + result_message);
        if (result_value == 1) {
            Alerts.displayMessage(context, result_message);
            // Stores the server-returned e-mail, or the empty string when that key was absent.
            edit.putString("TEMP_MAIL", result_email).commit();
            edit.putBoolean("login", true).commit();
            mainRegister.GoMainBookShelf();
        } else {
            Alerts.displayMessage(context, result_message);
        }
    }

}
