/*
 * Shows the splash screen and saves a default config link in the default shared preferences. It
 * then sends an asynchronous Retrofit request with the app id, and a successful response
 * overwrites the stored links and intervals. Separately, a background thread waits a fixed delay,
 * starts Home and finishes this activity. Navigation never waits for the request, so the response
 * values are stored only if and when the request succeeds. The seeding write and the success
 * callback share the one editor field.
 */
package com.bit.uniondaily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.bit.uniondaily.object.ConfigRequest;
import com.bit.uniondaily.object.ConfigResponse;
import com.bit.uniondaily.restinterface.ConfigApi;
import com.bit.uniondaily.system.Constants;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Splash extends Activity {

    /**
     * Application context, so the preferences lookup is not tied to this activity's lifetime.
     */
    private Context ctx;

    // shared preferences
    private SharedPreferences pref;
    /**
     * Shared by the seeding write in onCreate and the success callback; each commit writes
     * whatever is pending on it.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);

        ctx = getApplicationContext();

        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = pref.edit();

        // Seeded before the request so the key holds a value even if the request fails or never
        // returns; a successful response overwrites it.
        editor.putString("config_link", "https://cms.example/cms/uniondaily/central/json").commit();

        // Config
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://cms.example/cms/uniondaily")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build(); //Finally building the adapter
 
//Creating an object of our api interface
        ConfigApi configRequest = restAdapter.create(ConfigApi.class);
 
//Defining the method
        configRequest.postJson(new ConfigRequest(Constants.APP_ID), new Callback<ConfigResponse>() {
                    @Override
                    public void success(ConfigResponse req, Response response) {
                        Log.e("Config", "" + response.toString());

                        editor.putString("news_link_android", req.getNewsLinkAndroid());
                        editor.putString("ads_link", req.getAdsLink());
                        editor.putString("message_link", req.getMessageLink());
                        editor.putString("config_link", req.getConfigLink());
                        editor.putString("advertisement", req.getAdvertisement());
                        // The two intervals are stored as strings through concatenation, while
                        // message_ping_interval is stored as an int, so readers must use getString
                        // for these two and getInt for that one, or SharedPreferences throws
                        // ClassCastException.
                        editor.putString("config_interval", "" + req.getConfigInterval());
                        editor.putString("message_interval", "" + req.getMessageInterval());
                        editor.putInt("message_ping_interval", req.getMessagePingInterval());
                        // A single commit writes all eight keys together.
                        editor.commit();
                    }
 
                    @Override
                    public void failure(RetrofitError error) {
                    }
        });

        // Splash
        Thread splash = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(Constants.SPLASH_WAIT_MILLISEC);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so Home is started even when the sleep is interrupted.
                    Intent main = new Intent(getApplicationContext(), Home.class);
                    // If Home is already in the task, activities above it are cleared instead of
                    // stacking a second copy.
                    main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main);
                    // Removes the splash from the back stack, so Back from Home does not return
                    // here.
                    finish();
                }
            }
        };

        // Started right after the request is queued; the timer and the request run independently.
        splash.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
