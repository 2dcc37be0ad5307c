/*
 * Shows the user's profile from the default preferences: the email stored under "TEMP_MAIL", a
 * subscription label from "subscription_status", and a Graph API profile picture addressed by the
 * "facebook_id" that LoginOrRegister stores. Actionbar inflates a custom bar whose back arrow
 * finishes the screen.
 */
package com.bit.uniondaily;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ProfileActivity extends ActionBarActivity{
	
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(Actionbar(ProfileActivity.this));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04843f")));	
		
		ImageView profile = (ImageView) findViewById(R.id.imgProfileFB);
		TextView email = (TextView) findViewById(R.id.txtProfileEmail);
		TextView sub = (TextView) findViewById(R.id.txtProfileSub);

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String userID = pref.getString("facebook_id", "");
		// With no stored id the picture path contains an empty segment; any failed load falls back
		// to default_img through Picasso's error drawable.
		String url = "https://graph.facebook.com/"+ userID+"/picture?type=large";
		email.setText(pref.getString("TEMP_MAIL", ""));
		// Only a stored value of exactly 1 counts as subscribed; a missing key reads as 0.
		if(pref.getInt("subscription_status", 0) == 1){
			sub.setText("Subscribed");
		}else{
			sub.setText("Not Subscribed");
		}
		
		
		
		try {
			Picasso.with(getApplicationContext())
					.load(url).placeholder(R.drawable.default_img)
					.error(R.drawable.default_img).into(profile);
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}

	}
	public View Actionbar(Context context) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.issue_detail_action_bar_layout,
				null);

		TextView btn_home = (TextView)v.findViewById(R.id.btn_home_tv);	
		// The home button is hidden and its listener does nothing, so the back arrow is the only
		// control in this bar that acts.
		btn_home.setVisibility(View.INVISIBLE);
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back_iv);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		
		return v;
	}

}
