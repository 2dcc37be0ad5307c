/*
 * Stateless static helpers with no fields, so they can be called in any order. Most build JSON
 * request bodies (central config, register, login, social login, password change and reset,
 * top-up), and each of these includes the device's ANDROID_ID. The builders catch every exception
 * and return whatever was put before the failure. The rest cover analytics hits, font loading from
 * assets, memory logging, recursive deletion, MD5 hex, stream decoding, lenient number parsing, a
 * simple alert and a link notification.
 */
package com.bit.uniondaily;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.bit.uniondaily.system.Constants;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class Util {

    /**
     * Reconfigures the analytics singleton on every call: a 5-second local dispatch period, real
     * sending, and verbose logging. By default it sends an app-view hit. When is_event is true it
     * sends an event labelled IssueName with a null value and ignores message. Otherwise message
     * is set on the tracker, where it also stays for later hits from that tracker.
     */
    public static void GetAnalyticsService(Context context, String message, String IssueName, boolean is_event) {

        GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
        Tracker tracker = mGa.getTracker(Constants.tracker_id);
        GAServiceManager.getInstance().setLocalDispatchPeriod(5);
        mGa.setDryRun(false);
        mGa.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        MapBuilder hit = MapBuilder.createAppView();
        if (is_event) {
            hit = MapBuilder.createEvent("Downlaod",	//Category name
                    "Success",                    	//Event action
                    IssueName, null);	//Event label

        } else {
            tracker.set("&cd", message);    //screen description
        }
        tracker.send(hit.build());

    }

    /**
     * The body is empty, so calls discard both arguments.
     */
    public static void catchLog(String tag, String message) {
    }

    /**
     * Each call builds a new Typeface from the named asset; if the file is missing from assets,
     * createFromAsset throws a RuntimeException.
     */
    public static Typeface mm(Context cmx) {
        return Typeface.createFromAsset(cmx.getAssets(), "bagan.ttf");
    }

    public static Typeface roboto(Context cmx) {
        return Typeface.createFromAsset(cmx.getAssets(), "roboto_condensed.ttf");
    }

    public static Typeface Arial(Context cmx) {
        return Typeface.createFromAsset(cmx.getAssets(), "arial_rounded_bold.ttf");
    }

    public static void memoryusage(Activity activity) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Integer division by 1024 × 1024 truncates to whole megabytes: 1,610,612,736 bytes logs
        // as 1536.
        long availableMegs = mi.availMem / 1048576L;
        Log.v("MEM", "Avaiable Memory : " + availableMegs);

    }

    /**
     * Sends platform 1, while Register sends 2. The package lookup runs before any put, so if it
     * throws, an empty object is returned.
     */
    public static JSONObject central(Context cmx) {
        JSONObject js = new JSONObject();
        try {

            String appid = "YOUR_APP_ID";
            PackageManager pm = cmx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(cmx.getPackageName(), 0);
            int versioncode = pi.versionCode;
            String udid = Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);

            js.put("app_id", appid);
            js.put("udid", udid);
            js.put("dp", "ytp");
            js.put("version", versioncode);
            js.put("platform", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Builds the registration body: credentials as given, platform 2 and the device id.
     */
    public static JSONObject Register(Context cmx, String email, String password) {
        JSONObject js = new JSONObject();
        try {
            String udid = Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);

            js.put("e-mail", email);
            js.put("password", password);
            js.put("platform", 2);
            js.put("udid", udid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Depth-first, children are deleted before their parent because File.delete only removes empty
     * directories. Child failures are ignored, and only the final delete of path decides the
     * result. A surviving child leaves path non-empty, so false comes back; a path that does not
     * exist also returns false.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * The e-mail comes from TEMP_MAIL, or is empty when that key is not stored.
     */
    public static JSONObject Topup_Code(Context context, String code) {
        JSONObject js = new JSONObject();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String udid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            js.put("udid", udid);
            js.put("code", code);
            js.put("e-mail", pref.getString("TEMP_MAIL", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("topup json", "" + js.toString());
        return js;
    }

    /**
     * Returns 32 lowercase hex characters, or null only when the MD5 algorithm is unavailable. The
     * string is encoded with the platform default charset.
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // The mask makes the byte 0–255, and OR 0x100 forces three hex digits so
                // substring(1, 3) keeps a leading zero. For example, byte 0x0A gives 0x10A, then
                // "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;

    }

    /**
     * Decodes the stream as UTF-8 in chunks of up to 2048 chars until read returns -1.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        final int bufferSize = 2048;

        final Writer writer = new StringWriter();
        final char[] buffer = new char[bufferSize];
        try {
            final Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8")
            );

            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // Closes the stream even when decoding throws, and the IOException still reaches the
            // caller.
            is.close();
        }
        return writer.toString();
    }

    /**
     * Returns 0 for unparseable text ("abc" gives 0.0), so a real zero and bad input look alike. A
     * null argument throws NullPointerException, which is not caught here.
     */
    public static double parseDouble(String value) {
        double d = 0;
        try {
            d = Double.parseDouble(value);
        } catch (NumberFormatException e) {
        }
        return d;
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; pressing Okay closes it, because
     * AlertDialog buttons dismiss by default. Showing a dialog needs an Activity context.
     */
    public static void showMessage(Context _c, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_c);
        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tapping the notification opens link with ACTION_VIEW, and FLAG_AUTO_CANCEL removes the
     * notification after the tap. Both the notification id and the PendingIntent request code are
     * 0, so each call replaces the previous notification.
     */
    public static void PushNotification(Context context, String link, String contentTitle, String contentText) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        PendingIntent pit = PendingIntent.getActivity(context, 0, it, 0);

        Notification noti = new Notification(R.drawable.ic_launcher,
                contentTitle, System.currentTimeMillis());
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        noti.setLatestEventInfo(context, contentTitle, contentText, pit);
        NotificationManager notiman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiman.notify(0, noti);
    }

    /**
     * Builds the e-mail/password login body with the device id, and logs that id.
     */
    public static JSONObject Login(Context cmx, String email, String password) {
        JSONObject js = new JSONObject();
        try {
            String udid = Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);

            js.put("e-mail", email);
            js.put("password", password);
            js.put("udid", udid);

            Log.e("UDID", udid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Like Login but sends fb_id instead of a password, and also logs the full body.
     */
    public static JSONObject LoginFB(Context cmx, String email, String id) {
        JSONObject js = new JSONObject();
        try {
            String udid = Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);

            js.put("e-mail", email);
            js.put("fb_id", id);
            js.put("udid", udid);

            Log.e("UDID", udid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Login Json", "" + js.toString());
        return js;
    }

    /**
     * Builds the password change body: the device id, the e-mail, and the current and new
     * passwords.
     */
    public static JSONObject ChangePassword(Context cmx, String email, String old_password, String new_password) {
        JSONObject js = new JSONObject();
        try {
            String udid = Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);

            js.put("udid", udid);
            js.put("e-mail", email);
            js.put("current_password", old_password);
            js.put("new_password", new_password);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Only the device id and e-mail are needed to request a reset.
     */
    public static JSONObject ResetPassword(Context cmx, String email) {
        JSONObject js = new JSONObject();
        try {
            String udid = Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);

            js.put("udid", udid);
            js.put("e-mail", email);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Reset Password Json", "" + js.toString());
        return js;
    }

    // get udid
    public static String udid(Context cmx) {
        // The same ANDROID_ID lookup the JSON builders inline, so bodies built either way carry
        // the same device id.
        return Settings.System.getString(cmx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
