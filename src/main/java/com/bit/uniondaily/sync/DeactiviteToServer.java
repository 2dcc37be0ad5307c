/*
 * Posts a caller-built JSON request to the deauthorize-device endpoint through BaseAsync, then
 * acts on the numeric result code. parseJSON stores result and message. doOnPostExecute shows the
 * server message for codes 2 to 4. For code 1 it deletes everything under the app's data directory
 * and launches the home screen. Its own message field hides BaseAsync.message, so BaseAsync's
 * error toast still shows the base class text.
 */
package com.bit.uniondaily.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.Logger;
import com.bit.uniondaily.system.NetworkListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactiviteToServer extends BaseAsync {

    private int result_value;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private String message;
    private Context context;
    private Dialog dialog;
    private boolean success;
    private JSONObject jsonObject;

    public DeactiviteToServer(Context c, DatabaseManager dbm, boolean showDialog, JSONObject jsonObject, Dialog dialog) {
        super(c, dbm, showDialog);
        context = c;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
        this.jsonObject = jsonObject;
        this.dialog = dialog;

    }

    @Override
    protected void doOnBackground() {
        try {
            String result = null;
            if (NetworkListener.isOnline(context)) {
                try {

                    // A null jsonObject throws here; the catch below then records it as an error.
                    Logger.dlog(jsonObject.toString());
                    String path = "http://server.example/cms/app/api/deauthorize_device";
                    Logger.dlog(path);
                    result = post.sendJSON(jsonObject, "http://server.example/cms/app/api/deauthorize_device");

                } catch (Exception e) {
                    e.printStackTrace();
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
        Log.v("Deactivate Log", "" + result);

        try {
            JSONObject mainJsonObj = new JSONObject(result);
            result_value = mainJsonObj.getInt("result");
            message = mainJsonObj.getString("message");
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }

    }

    @Override
    protected void doOnPostExecute() {
        Log.e("Result Value", "value is : " + result_value);
        Log.e("Result Value", "value is : " + message);

        // Any other code, such as the default 0 when no response was parsed, gives no feedback.
        if (result_value == 1) {
            DeactivateRequestCompleteDialog(context);
        } else if (result_value == 2) {

            Alerts.displayMessage(context, message);

        } else if (result_value == 3) {
            Alerts.displayMessage(context, message);
        } else if (result_value == 4) {
            Alerts.displayMessage(context, message);
        }


    }//end doOnPostExecute()


    /**
     * Confirms deactivation, then recursively deletes each entry under the app's private data
     * directory and starts the home activity.
     */
    public void DeactivateRequestCompleteDialog(Context context) {

        Alerts.displayMessage(context, "Deactivation successful.");

        // Wipe all local app data, then go back to the home screen
        File dir = new File("/data/data/com.bit.uniondaily/");
        File[] files = dir.listFiles();
        // A failed delete is logged and the loop moves on, so one stuck entry does not stop the
        // other entries from being removed.
        for (File f : files) {
            try {
                delete(f);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        // ACTION_MAIN with CATEGORY_HOME opens the device home screen. NEW_TASK lets this start
        // from a context that is not an Activity.
        final Intent HomeActivity = new Intent(Intent.ACTION_MAIN);
        HomeActivity.addCategory(Intent.CATEGORY_HOME);
        HomeActivity.setFlags(Intent.
                FLAG_ACTIVITY_NEW_TASK);
        HomeActivity.addFlags(Intent.
                FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(HomeActivity);

    }

    /**
     * Works depth-first: a directory's children are deleted before the directory itself, because
     * File.delete fails on a non-empty directory. Any failed delete throws FileNotFoundException
     * naming the file.
     */
    void delete(File f) throws IOException {
        if (f.isDirectory())
            for (File c : f.listFiles())
                delete(c);
        if (!f.delete())
            throw new FileNotFoundException("Failed to delete file: " + f);
    }


}
