/*
 * Drives each account and subscription flow through the real screens under Robolectric, with the
 * test server answering the API calls. Each test checks the resulting alerts, toasts, stored
 * preferences and the next screen started. Most tests first trigger the local validation failures,
 * then the server refusals, then the success case, so each earlier message has to appear before
 * the following input is accepted.
 */
package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.widget.EditText;

import com.bit.uniondaily.system.HTTPPost;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The account and subscription jobs, run through the screens against the stand-in. */
public class AccountJobsTest extends AccountTest {

	@Test
	public void loginWithEmailAndPassword() throws Exception {
		account("reader@example.com", true);
		// Clearing preferences makes the login flag depend only on this test's steps, which the
		// assertFalse below relies on.
		pref.edit().clear().commit();
		Window w = start(LoginOrRegister.class).getWindow();
		click(w, R.id.btn_login);
		// Empty fields are rejected with an alert before any network check.
		waitAlert("Please, enter the correct email address and password!");
		type(w, R.id.edit_email, "reader@example.com");
		type(w, R.id.edit_password, "wrong");
		// The current active network is captured here so it can be put back after going offline.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		goOffline();
		click(w, R.id.btn_login);
		waitAlert("Please, check your internet connection!");
		// Restoring the captured network lets the next click reach the server.
		shadowOf(cm).setActiveNetworkInfo(net);
		click(w, R.id.btn_login);
		// The server refuses the password "wrong", and the login flag must stay false.
		waitAlert("Wrong e-mail or password.");
		assertFalse(pref.getBoolean("login", false));
		type(w, R.id.edit_password, "pw");
		click(w, R.id.btn_login);
		waitStart(Home.class);
		// With "pw" the login succeeds, the e-mail is kept in TEMP_MAIL, and the account set up
		// with true comes back with status 1.
		assertEquals("reader@example.com", pref.getString("TEMP_MAIL", ""));
		assertTrue(pref.getBoolean("login", false));
		assertEquals(1, pref.getInt("subscription_status", 0));
		// Checks that the login request went to the server over TLS.
		assertTrue(server.overTls("/cms/app/api/login"));
	}

	/** The test plays the sign-in service: it hands the login button's callback a fetched user. */
	@Test
	public void facebookLogin() throws Exception {
		LoginOrRegister screen = start(LoginOrRegister.class);
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId("4711");
		user.setProperty("email", "fan@example.com");
		((LoginButton) screen.findViewById(R.id.authButton)).getUserInfoChangedCallback().onUserInfoFetched(user);
		waitStart(Home.class);
		// The fetched user's id and e-mail are what end up in preferences.
		assertEquals("4711", pref.getString("facebook_id", ""));
		assertEquals("fan@example.com", pref.getString("TEMP_MAIL", ""));
		// the request carried the id: the stand-in now holds the account with it and refuses another
		assertTrue(new HTTPPost().sendJSON(Util.LoginFB(app, "fan@example.com", "1"),
				"http://server.example/cms/app/api/login").contains("\"result\":0"));
	}

	@Test
	public void skipOpensHome() throws Exception {
		click(start(LoginOrRegister.class).getWindow(), R.id.textVieskipped);
		waitStart(Home.class);
	}

	@Test
	public void register() throws Exception {
		// This address already exists on the server, so the registration attempt at the end of the
		// checks is refused.
		account("taken@example.com", false);
		pref.edit().clear().commit();
		Window w = start(MainRegister.class).getWindow();
		EditText mail = (EditText) w.findViewById(R.id.edit_email);
		// The label updates as the text changes, without a click; "taken@example" has no top-level
		// domain and is reported invalid.
		mail.setText("taken@example");
		assertEquals("Invalid email address", text(w, R.id.show_valid_tv));
		click(w, R.id.btn_send_register);
		// The first click comes with an invalid e-mail and empty passwords.
		waitAlert("Please , fill this form completely!");
		mail.append(".com");
		assertEquals("Valid email address", text(w, R.id.show_valid_tv));
		click(w, R.id.btn_send_register);
		// Once the e-mail is valid, the missing passwords are the next thing reported.
		waitAlert("Please, set password and comfirm password!");
		type(w, R.id.edit_password, "secret");
		// "secret" and "Secret" differ only in case, so the comparison is case-sensitive.
		type(w, R.id.edit_comfirm_password, "Secret");
		click(w, R.id.btn_send_register);
		waitAlert("Try again, password and comfirm password are not same!");
		type(w, R.id.edit_comfirm_password, "secret");
		click(w, R.id.btn_send_register);
		// All local checks pass here, so this refusal comes from the server for the existing
		// address.
		waitAlert("This e-mail is already registered.");
		mail.setText("new@example.com");
		click(w, R.id.btn_send_register);
		// A new address registers and logs in straight away, landing on Home.
		waitStart(Home.class);
		assertEquals("new@example.com", pref.getString("TEMP_MAIL", ""));
		assertTrue(pref.getBoolean("login", false));
		assertTrue(server.overTls("/cms/app/api/registeration"));
	}

	@Test
	public void resetPassword() throws Exception {
		account("reset@example.com", false);
		click(start(LoginOrRegister.class).getWindow(), R.id.btn_reset_password);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		type(d.getWindow(), R.id.edit_mail, "reset@example");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The format is checked inside the dialog, and the error shows on its own line without a
		// server call.
		assertEquals("Invaid email address.Try again!", text(d.getWindow(), R.id.error_message_tv));
		type(d.getWindow(), R.id.edit_mail, "nobody@example.com");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("No account with this e-mail.");
		// An unknown address only gets a toast, and the dialog stays open for correction.
		assertTrue(d.isShowing());
		type(d.getWindow(), R.id.edit_mail, "reset@example.com");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("A link to reset your password has been sent to reset@example.com.");
		// A known address gets the confirmation toast naming it, and the dialog closes.
		assertFalse(d.isShowing());
	}

	@Test
	public void changePassword() throws Exception {
		account("change@example.com", false);
		setting(start(Home.class), "Change Password");
		Dialog d = dialog();
		Window w = d.getWindow();
		click(w, R.id.btn_comfirm);
		waitToast("Please, enter old password!");
		// "bad" fills the old-password field, so the next complaint is about the new passwords.
		type(w, R.id.edit_old_password, "bad");
		click(w, R.id.btn_comfirm);
		waitToast("Please, enter password and comfirm password!");
		type(w, R.id.edit_new_password, "new1");
		type(w, R.id.edit_comfirm_password, "new2");
		click(w, R.id.btn_comfirm);
		waitToast("Try again, password and comfirm password are not same!");
		type(w, R.id.edit_comfirm_password, "new1");
		click(w, R.id.btn_comfirm);
		// Every local check passes, so the server rejects "bad" and the dialog stays open.
		waitToast("Wrong current password.");
		assertTrue(d.isShowing());
		// With the old password "pw" the server accepts the change and the dialog closes.
		type(w, R.id.edit_old_password, "pw");
		click(w, R.id.btn_comfirm);
		waitToast("Password changed.");
		assertFalse(d.isShowing());
		assertTrue(server.overTls("/cms/app/api/change_password"));
	}

	@Test
	public void subscribeByPhone() throws Exception {
		account("phone@example.com", false);
		setting(start(Home.class), "Subscribe");
		Dialog d = dialog();
		Window w = d.getWindow();
		click(w, R.id.btn_comfirm);
		// An empty number is reported on the dialog's error line, not as an alert.
		assertEquals("Empty number", text(w, R.id.error_message));
		type(w, R.id.edit_phone_no, "123456");
		click(w, R.id.btn_comfirm);
		// Six digits are one short; seven is the minimum accepted.
		assertEquals("You must type at least 7 numbers!", text(w, R.id.error_message));
		type(w, R.id.edit_phone_no, "1234567");
		click(w, R.id.btn_comfirm);
		// The seven typed digits are sent with 959 in front, which the log check below confirms.
		waitAlert("Subscription request successful.\nPlease wait to get subscription code,\n"
				+ "we will send subscription code by SMS soon.\nThank you!");
		assertFalse(d.isShowing());
		// the stand-in's answer, as the app logs it, names the number it received
		assertTrue(ShadowLog.getLogsForTag("Subscription Log").get(0).msg.contains(" 9591234567."));
	}

	@Test
	public void subscriptionCode() throws Exception {
		account("code@example.com", false);
		Home home = start(Home.class);
		setting(home, "Subscription Code");
		Dialog d = dialog();
		Window w = d.getWindow();
		// An empty code is reported on the error line before any request is made.
		click(w, R.id.btn_topup_code);
		assertEquals("Empty code!", text(w, R.id.error_message));
		type(w, R.id.edit_topup_code_no, "NOT-PAID");
		click(w, R.id.btn_topup_code);
		// waitText is used because the server's refusal arrives asynchronously.
		waitText(w, R.id.error_message, "Invalid Code, try again!");
		// From here the test server accepts PAID-1 as a valid code.
		server.registerCode("PAID-1");
		type(w, R.id.edit_topup_code_no, "PAID-1");
		click(w, R.id.btn_topup_code);
		waitAlert("Subscription successful!");
		assertEquals(1, pref.getInt("subscription_status", 0));
		assertFalse(d.isShowing());
		// After subscribing, the menu drops Subscribe and Subscription Code and gains Unsubscribe
		// and Deactivate Device, in this order.
		assertEquals("About, Logout, Unsubscribe, Deactivate Device, Change Password, Profile", entries(home));
	}

	@Test
	public void unsubscribe() throws Exception {
		account("unsub@example.com", true);
		Home home = start(Home.class);
		setting(home, "Unsubscribe");
		yes("Do you want to stop subscription?");
		waitAlert("Unsubscription request successful.\n");
		// The default 1 means this only passes if 0 was actually stored, not if the key was simply
		// removed.
		assertEquals(0, pref.getInt("subscription_status", 1));
		// After unsubscribing, the menu swaps those entries back.
		assertEquals("About, Logout, Subscribe, Subscription Code, Change Password, Profile", entries(home));
	}

	/** With the server out of reach, a subscription code gets that answer, not "Invalid Device". */
	@Test
	public void subscriptionCodeThatCannotReachTheServerSaysSo() throws Exception {
		account("away@example.com", false);
		Home home = start(Home.class);
		// The server is stopped before the dialog opens, so the code request cannot get through.
		server.stop();
		setting(home, "Subscription Code");
		Window w = dialog().getWindow();
		type(w, R.id.edit_topup_code_no, "ANY");
		click(w, R.id.btn_topup_code);
		waitToast("Cannot connect to server. Please, try again!");
		// The failure is reported only by the toast, and the dialog's error line stays empty.
		assertEquals("", text(w, R.id.error_message));
	}

	/** Deactivation wipes the app's data dir and goes to the launcher (a start from the application context). */
	@Test
	public void deactivateDevice() throws Exception {
		account("device@example.com", true);
		// The marker file sits in the app's data directory, so its absence at the end proves the
		// wipe happened.
		File marker = marker();
		setting(start(Home.class), "Deactivate Device");
		yes("Are you sure want to do deactive device?");
		waitAlert("Deactivation successful.");
		Intent it = started();
		// The launcher intent has to carry NEW_TASK because it is started from the application
		// context.
		assertTrue(it.hasCategory(Intent.CATEGORY_HOME));
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(marker.exists());
	}

	@Test
	public void logout() throws Exception {
		account("out@example.com", false);
		Session fb = new Session(app);
		// An active Facebook session is installed so the test can see logout close it.
		Session.setActiveSession(fb);
		setting(start(Home.class), "Logout");
		yes("Are you sure want to logout your account?");
		waitStart(LoginOrRegister.class);
		// The defaults are the opposite of the expected values, so these pass only if logout
		// stored "" and false rather than removing the keys.
		assertEquals("", pref.getString("TEMP_MAIL", "x"));
		assertFalse(pref.getBoolean("login", true));
		assertTrue(fb.isClosed());
		// Clearing the static session keeps it from leaking into other tests.
		Session.setActiveSession(null);
	}

	@Test
	public void profile() throws Exception {
		// No server account is set up here; the profile screen reads only these preferences.
		pref.edit().putString("TEMP_MAIL", "me@example.com").putInt("subscription_status", 1).commit();
		setting(start(Home.class), "Profile");
		// waitStart gives back the started intent, which is then built into a ProfileActivity so
		// its window can be inspected.
		Window w = Robolectric.buildActivity(ProfileActivity.class, waitStart(ProfileActivity.class)).setup().get()
				.getWindow();
		assertEquals("me@example.com", text(w, R.id.txtProfileEmail));
		assertEquals("Subscribed", text(w, R.id.txtProfileSub));
		pref.edit().putInt("subscription_status", 0).commit();
		// A fresh start reads the changed status, showing the screen reads preferences on
		// creation.
		assertEquals("Not Subscribed", text(start(ProfileActivity.class).getWindow(), R.id.txtProfileSub));
	}
}
