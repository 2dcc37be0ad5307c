/*
 * Static helpers, called with Home, that run three subscription flows: entering a phone number,
 * entering a top-up code, and confirming unsubscription. Each accepted input becomes a JSON body
 * holding the device id and the e-mail cached under TEMP_MAIL. That body goes to an async sync
 * task built with a fresh DatabaseManager. The phone and code dialogs are handed to their tasks
 * instead of being dismissed here, so they stay open after a successful submit. The class keeps
 * one piece of state, the static phone_no field.
 */
package com.bit.uniondaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.sync.SubscriptionToServer;
import com.bit.uniondaily.sync.TopupCodeToServer;
import com.bit.uniondaily.sync.UnSubscriptionToServer;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    /**
     * Reassigned by every InputPhoneNo call and read at click time, not captured, so it always
     * refers to the field of the most recently opened phone dialog.
     */
    private static EditText phone_no;

    /**
     * The udid is the ANDROID_ID setting. The e-mail falls back to an empty string when TEMP_MAIL
     * is not stored. For real_no "9591234567" the body carries udid, phone_no "9591234567" and
     * e-mail.
     */
    public static JSONObject SubscriptionJson(Context context, String real_no) {
        String udid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject mainJsonObject = new JSONObject();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            mainJsonObject.put("udid", udid);
            mainJsonObject.put("phone_no", real_no);
            mainJsonObject.put("e-mail", pref.getString("TEMP_MAIL", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("" + mainJsonObject.toString());

        Log.e("AAAA", mainJsonObject.toString());
        return mainJsonObject;
    }

    /**
     * Shows a centered, titleless dialog and checks the number on each confirm click. Empty text
     * shows "Empty number". Fewer than 7 characters shows the minimum-length message. Anything
     * else clears the error and starts the subscription task.
     */
    public static void InputPhoneNo(final Home home) {
        final Dialog dialog = new Dialog(home);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_phone_no_popup_layout);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        phone_no = (EditText) dialog.findViewById(R.id.edit_phone_no);
        final TextView error_message = (TextView) dialog.findViewById(R.id.error_message);
        RelativeLayout btn_confirm = (RelativeLayout) dialog.findViewById(R.id.btn_comfirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (phone_no.getText().toString().length() == 0) {
                    error_message.setText("Empty number");
                } else if (phone_no.getText().length() < 7) {
                    error_message.setText("You must type at least 7 numbers!");
                } else {
                    error_message.setText("");

                    // The prefix is glued onto the raw text with no trimming: typed "1234567"
                    // becomes "9591234567".
                    String real_no = "959" + phone_no.getText();
                    try {
                        // If building or starting the task throws, the exception is printed and
                        // the dialog stays open; on success this listener also leaves it open and
                        // passes it to the task.
                        new SubscriptionToServer(home, new DatabaseManager(home), true, Subscription.SubscriptionJson(home, real_no), dialog).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        RelativeLayout btn_cancel = (RelativeLayout) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Center gravity is applied to the window attributes before show, so the dialog opens
        // centered.
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);

        dialog.show();
    }

    /**
     * The context serves the connectivity check and the offline alert, while home owns the dialog
     * and the task. Only a submit button is wired here, so the dialog closes through the task or
     * the default back-key cancel.
     */
    public static void CodeInput(final Context context, final Home home) {
        final Dialog dialog = new Dialog(home);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fill_code_popup_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText code = (EditText) dialog.findViewById(R.id.edit_topup_code_no);
        final TextView error_message = (TextView) dialog.findViewById(R.id.error_message);
        RelativeLayout btn_code_submit = (RelativeLayout) dialog.findViewById(R.id.btn_topup_code);

        btn_code_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (code.getText().toString().length() == 0) {
                    Log.e("Subscription Code", "empty code");
                    error_message.setText("Empty code!");
                } else {
                    Log.e("Subscription Code", "" + code.getText().toString());
                    // Sent exactly as typed, with no trimming or format check beyond non-empty.
                    String real_code = "" + code.getText().toString();
                    error_message.setText("");
                    try {

                        // Checked before any task is created. When offline, an alert is shown and
                        // the dialog stays open so the user can retry.
                        if(NetworkListener.isOnline(context)) {
                            // The task also receives the error label, so it can write into the
                            // same dialog.
                            new TopupCodeToServer(home, new DatabaseManager(home), true, real_code, error_message, dialog).execute();
                        } else {
                            Alerts.displayMessage(context, "Please, check internet connection!");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);

        dialog.show();
    }

    /**
     * The confirmation cannot be dismissed by back or an outside tap, so only Yes or Cancel closes
     * it. Yes builds a body with e-mail and udid and starts the unsubscription task.
     */
    public static void Unsubscription(final Home home) {
        AlertDialog.Builder builder = new AlertDialog.Builder(home);
        builder.setMessage("Do you want to stop subscription?")
                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(home);
                JSONObject js = new JSONObject();

                try {
                    js.put("e-mail", pref.getString("TEMP_MAIL", ""));
                    // Uses the same ANDROID_ID lookup that SubscriptionJson inlines, so both
                    // bodies identify the device the same way.
                    js.put("udid", Util.udid(home));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Null is passed where the other flows pass their dialog, because this flow has no
                // dialog of its own to hand over.
                new UnSubscriptionToServer(home, new DatabaseManager(home), true, js, null).execute();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
