/*
 * Shows the sign-in screen: an email/password form, a Facebook login button, and links to
 * registration, password reset and skipping to Home. onCreate sets up the action bar and calls
 * ConfigUI, which routes every button to onClick. onClick checks the form and connectivity before
 * handing the credentials to LoginToServer; the Facebook path sends the fetched user's email and
 * id to the same class. ResetPassword opens a dialog that validates an address with isEmailValid
 * and passes it to ResetPasswordToServer. Each lifecycle method forwards to the UiLifecycleHelper,
 * and a local "REMOTE_FINISH" receiver lets other code close this screen while it is paused.
 */
package com.bit.uniondaily;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.sync.LoginToServer;
import com.bit.uniondaily.sync.ResetPasswordToServer;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.NetworkListener;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginOrRegister extends ActionBarActivity implements View.OnClickListener {

	private EditText edit_email, edit_password;
	private RelativeLayout btn_login, btn_signup,btn_reset_password;

	private String email_address, password;
	private SharedPreferences pref;
	private Context context;
	/**
	 * Facebook SDK helper that has to receive each lifecycle call this activity overrides (create,
	 * pause, resume, activity result, destroy, save state) for its session handling to work.
	 */
	private UiLifecycleHelper uiHelper;
	private LoginButton loginBtn;
	private BroadcastReceiver broadcastReceiver;

	private TextView tvskip;

	/**
	 * These two views belong to the reset-password dialog. ResetPassword binds them again each
	 * time it inflates that dialog, so the Confirm handler reads the views of the dialog now on
	 * screen.
	 */
	private EditText email;
	private TextView error_message_tv;
	private String reset_email_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_and_login_layout);

		// The session status callback is empty, so Facebook logins are acted on only through the
		// LoginButton's user-info callback in ConfigUI.
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(final Session session,
					final SessionState state, final Exception exception) {

			}
		});
		uiHelper.onCreate(savedInstanceState);

		// The application context, not the activity, is what the preferences, network checks,
		// DatabaseManager and LocalBroadcastManager receive below.
		context = getApplicationContext();
		
		Alerts.register(this);

		// SharedPreferences
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.action_bar_layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#04843f")));

		ConfigUI();

	}

	public void ConfigUI() {
		
		tvskip = (TextView)findViewById(R.id.textVieskipped);
		tvskip.setOnClickListener(this);
		
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_password = (EditText) findViewById(R.id.edit_password);
		btn_login = (RelativeLayout) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_signup = (RelativeLayout) findViewById(R.id.btn_signup);
		btn_signup.setOnClickListener(this);
		btn_reset_password = (RelativeLayout)findViewById(R.id.btn_reset_password);
		btn_reset_password.setOnClickListener(this);
		// Facebook login
		loginBtn = (LoginButton) findViewById(R.id.authButton);
		// "email" must be among the read permissions because the user-info callback below reads
		// the email property and converts it to a string.
		loginBtn.setReadPermissions(Arrays.asList("public_profile", "email"));
		loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user != null) {
					// ProfileActivity reads this same "facebook_id" key from the default
					// preferences to build the profile picture address.
					pref.edit().putString("facebook_id", user.getId()).commit();
					Log.e("email", user.getProperty("email").toString());
					// Facebook logins reuse LoginToServer with an empty password and pass the
					// Facebook id to execute, while the form login passes no execute argument.
					new LoginToServer(LoginOrRegister.this,
							new DatabaseManager(context), true, user
									.getProperty("email").toString(), "", LoginOrRegister.this)
							.execute(user.getId());
				}
			}
		});
	}

	public void GetFormData() {
		email_address = edit_email.getText().toString();
		password = edit_password.getText().toString();
		
	}

	/**
	 * Calls GetFormData first, so email_address and password hold the current field text
	 * afterwards. Only emptiness is checked: an address without "@", or a field of spaces, still
	 * returns true.
	 */
	public boolean CheckFormData() {
		boolean success = false;
		GetFormData();
		if (email_address.equalsIgnoreCase("")
				|| password.equalsIgnoreCase("")) {
			success = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please, enter the correct email address and password!");
			builder.setPositiveButton("Ok", null);
			builder.show();
		} else {
			success = true;
		}
		return success;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			// Besides validating, CheckFormData refreshes email_address and password, which the
			// LoginToServer call below reads.
			if (CheckFormData()) {
				Log.e("Login", "Success");

				Log.e("Login UserName", "" + email_address);

				// When offline, no request is started and only a dialog is shown.
				if (NetworkListener.isOnline(context)) {
					try {
						new LoginToServer(this, new DatabaseManager(context),
								true, email_address, password, this).execute();
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Please, check your internet connection!");
					builder.setPositiveButton("Ok", null);
					builder.show();
				}
			} else {

				Log.e("Login", "unsuccessful");
			}
			break;
		case R.id.btn_signup:
			Intent main = new Intent(getApplicationContext(),
					MainRegister.class);
			// This screen is not finished here, so it stays beneath the registration screen.
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			break;
		case R.id.btn_reset_password:
			// Connectivity is checked here before the dialog opens, and again each time Confirm is
			// pressed.
			if(NetworkListener.isOnline(context)){
				ResetPassword();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please, check your internet connection!");
				builder.setPositiveButton("Ok", null);
				builder.show();
			}
			break;
		// Skipping opens Home without finishing this screen, unlike GoMainBookShelf, which calls
		// finish first.
		case R.id.textVieskipped:
			Intent gohome = new Intent(getApplicationContext(),Home.class);
			gohome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gohome);
			
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the reset dialog from the dialog_edit_email layout with a themed builder. The Confirm
	 * listener given to the builder is empty because it is replaced once the dialog is shown.
	 */
	public void ResetPassword() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.Theme_AlertDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_edit_email, null);
		email = (EditText) view.findViewById(R.id.edit_mail);
		error_message_tv = (TextView) view.findViewById(R.id.error_message_tv);
		builder.setMessage("Please enter your account of email address for reset password!");
		builder.setCancelable(false)
				.setPositiveButton("Confirm",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.setView(view);

		final AlertDialog alert = builder.create();
		// AlertDialog hands out its buttons only after show(), which is why the replacement
		// listener is attached after this call.
		alert.show();

		// Replace the positive button's handler so the dialog stays open on invalid input
		Button btn_confirm = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkListener.isOnline(context)) {
					try {
						if (isEmailValid(email.getText().toString())) {
							error_message_tv.setVisibility(View.INVISIBLE);
							// This handler never dismisses the dialog itself; the dialog is passed
							// to ResetPasswordToServer along with the entered email.
							new ResetPasswordToServer(LoginOrRegister.this,
									new DatabaseManager(context), true, email
											.getText().toString(), alert,
									LoginOrRegister.this).execute();
						} else {
							// Invalid input leaves the dialog open and makes the error line
							// visible.
							error_message_tv.setVisibility(View.VISIBLE);
							error_message_tv
									.setText("Invaid email address.Try again!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LoginOrRegister.this);
					builder.setMessage("Please, check your internet connection!");
					builder.setPositiveButton("Ok", null);
					builder.show();
				}

			}
		});

	}

	/**
	 * Finishes this screen before opening Home with FLAG_ACTIVITY_CLEAR_TOP, so leaving Home does
	 * not return to the login form.
	 */
	public void GoMainBookShelf() {
		finish();
		Intent main = new Intent(getApplicationContext(), Home.class);
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(main);
	}
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Builds a new receiver that finishes this activity when a "REMOTE_FINISH" action arrives
	 * through LocalBroadcastManager, stores it in broadcastReceiver and registers it straight
	 * away.
	 */
	public void SetupReceiver() {
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase("REMOTE_FINISH")) {
					finish();
				}
			}
		};
		RegisterReceiver(true);
	}

	/**
	 * true registers, and false unregisters, whichever instance broadcastReceiver holds at the
	 * time of the call.
	 */
	public void RegisterReceiver(boolean register) {
		if (register) {
			LocalBroadcastManager.getInstance(context).registerReceiver(
					broadcastReceiver, new IntentFilter("REMOTE_FINISH"));
			Log.e("Destroy Receiver", "waiting for destory activity");
		} else {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					broadcastReceiver);
			Log.e("Destroy Reciver", "unregister");
		}
	}

	/**
	 * The receiver is active only between onPause and onResume, so another screen can close this
	 * one while it is in the background; onDestroy releases it when the screen closes unresumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SetupReceiver();
		RegisterReceiver(true);
		uiHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RegisterReceiver(false);
		uiHelper.onResume();
	}

	/**
	 * Forwarding the result lets the Facebook SDK complete a login that the LoginButton started in
	 * another activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RegisterReceiver(false);
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}

}
