/*
 * Submits a caller-built subscription request JSON to the subscription endpoint through BaseAsync
 * and reacts to the result code. parseJSON stores result and message. On code 1, doOnPostExecute
 * dismisses the caller's dialog and shows a non-cancelable confirmation alert; on codes 2 to 4 it
 * shows the server message. Its private message field hides BaseAsync's, so failure toasts use the
 * base class text.
 */
package com.bit.uniondaily.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.Logger;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionToServer extends BaseAsync {

    private int result_value;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private String message;
    private Context context;
    private Dialog dialog;
    private boolean success;
    private JSONObject jsonObject;

    public SubscriptionToServer(Context c, DatabaseManager dbm, boolean showDialog, JSONObject jsonObject, Dialog dialog) {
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
                    String path = "http://server.example/cms/app/api/subscription";
                    Logger.dlog(path);
                    result = post.sendJSON(jsonObject, "http://server.example/cms/app/api/subscription");

                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
                if (result != null) {
                    catchLog(result);
                    // parseJSON handles its own parse errors by setting error, which makes
                    // BaseAsync show the toast instead of calling doOnPostExecute.
                    parseJSON(result);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

        private void parseJSON(String result) throws JSONException {
            Log.v("Subscription Log", ""+ result);

            try {
                JSONObject mainJsonObj = new JSONObject(result);
                result_value = mainJsonObj.getInt("result");
                message = mainJsonObj.getString("message");
                // Set only after both result and message were read.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
        }

        @Override
        protected void doOnPostExecute () {
            Log.e("Result Value", "value is : " + result_value);
            Log.e("Result Value", "value is : " + message);

            // Codes outside 1 to 4, such as 0 when nothing was parsed, produce no feedback, and
            // the caller's dialog then stays open.
            if (result_value == 1) {
                dialog.dismiss();
                SubscriptionRequestCompleteDialog(context);
            } else if (result_value == 2) {

                Alerts.displayMessage(context, message);

            } else if (result_value == 3) {
                Alerts.displayMessage(context, message);
            } else if (result_value == 4) {
                Alerts.displayMessage(context, message);
            }

        }//end doOnPostExecute()

        /**
         * Builds a one-button alert that cannot be dismissed with back or an outside touch; only
         * OK closes it.
         */
        public void SubscriptionRequestCompleteDialog (Context context){

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Subscription request successful.\nPlease wait to get subscription code,\nwe will send subscription code by SMS soon.\nThank you!")
                    .setCancelable(false)

                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // This dialog is the clicked alert, which shadows the dialog field, so
                            // the field is left untouched.
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }
