/*
 * Template for background server calls built on AsyncTask. onPreExecute can show a progress
 * dialog, and doInBackground checks connectivity before running the subclass's doOnBackground.
 * onPostExecute then either runs doOnPostExecute or toasts the stored message. Subclasses report
 * failure only by setting the shared error flag and, if they wish, message; any exception that
 * escapes doOnBackground is caught here and turned into an offline message. Every constructor
 * calls init, which creates the shared HTTPPost, the preferences, the editor and the dialog.
 */
package com.bit.uniondaily.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.system.HTTPPost;
import com.bit.uniondaily.system.NetworkListener;

public abstract class BaseAsync extends AsyncTask<Void, Void, Void> {

    protected HTTPPost post;
    protected Context mContext;
    protected int status;
    protected boolean error = false;
    protected DatabaseManager dbm;
    protected ProgressDialog progressDialog;
    protected SharedPreferences pref;
    protected SharedPreferences.Editor edit;
    /**
     * Default toast text. The offline texts below replace it, and it is shown only when error is
     * true.
     */
    protected String message = "Cannot connect to server. Please, try again!";
    protected boolean showDialog = false;

    public BaseAsync(Context c, DatabaseManager dbm) {
        mContext = c;
        this.dbm = dbm;
        init();
    }

    public BaseAsync(Context c, DatabaseManager dbm, boolean showDialog) {
        mContext = c;
        this.dbm = dbm;
        this.showDialog = showDialog;
        init();
    }


    /**
     * This constructor leaves dbm null, so subclasses built through it must not touch the
     * database.
     */
    public BaseAsync(Context c, boolean showDialog) {
        mContext = c;
        this.showDialog = showDialog;
        init();
    }

    private void init() {
        post = new HTTPPost();
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        edit = pref.edit();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading.Please wait.....");
        // This later call overrides the false set above, so the dialog ends up cancelable.
        progressDialog.setCancelable(true);
    }


    @Override
    protected void onPreExecute() {
        if (showDialog) {
            progressDialog.show();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (NetworkListener.isOnline(mContext)) {
                doOnBackground();
            } else {
                catchLog("NOT Connected");
                error = true;
                message = "Cannot connect to internet. You are now in offline mode.";
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            message = "Cannot connect to internet. You are now in offline mode. " + e.getMessage();
        }
        return null;
    } // protected Void doInBackground(Void... params)

    /**
     * Runs on the worker thread. Setting error to true suppresses doOnPostExecute and shows the
     * message toast instead.
     */
    protected abstract void doOnBackground();


    @Override
    protected void onPostExecute(Void result) {
        // If the task was cancelled, neither the dialog dismissal nor any result handling or error
        // toast runs.
        if (!isCancelled()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!error) {
                doOnPostExecute();
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    } // protected void onPostExecute(Void result)

    protected abstract void doOnPostExecute();

    protected void catchLog(String log) {
        Log.i(getClass().getSimpleName(), log);
    }
}
