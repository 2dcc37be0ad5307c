/*
 * Checks the rules the account screens rely on. Both screens' static e-mail validators must agree
 * on every good and bad sample. Server refusals must keep dialogs open and leave stored state,
 * data and started activities untouched. The login screen's finish receiver must be unregistered
 * even when the finish broadcast arrives while the screen is paused.
 */
package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.bit.uniondaily.system.Constants;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The rules the account jobs rest on (e-mail pattern, result codes; the "959" prefix is in AccountJobsTest). */
public class AccountRulesTest extends AccountTest {

	@Test
	public void emailPatternIsSharedByLoginAndRegister() {
		// The good samples cover dots, dashes and underscores in the local part, upper case,
		// subdomains, two-level endings and long top-level domains.
		String[] good = {"a.b-c_d@mail.example.com", "X@Y.ORG", "me@host.info", "me@host.co.uk", "me@host.museum"};
		// The bad samples cover an empty string, a missing or one-letter top-level domain, a
		// doubled @, a space, an empty local part, an empty domain label and a trailing space,
		// which shows input is not trimmed.
		String[] bad = {"", "me@host", "me@host.c", "me@@host.com", "me host@x.com", "@host.com",
				"me@.com", "me@host.com "};
		for (String s : good) {
			// Passing the address as the message names the exact sample that failed.
			assertTrue(s, LoginOrRegister.isEmailValid(s) && MainRegister.isEmailValid(s));
		}
		for (String s : bad) {
			assertTrue(s, !LoginOrRegister.isEmailValid(s) && !MainRegister.isEmailValid(s));
		}
	}

	/** Subscription: 2 (no such account) and 3 (already subscribed) alert; code: 3 (no such account) on the line. */
	@Test
	public void subscribeRefusalsKeepTheirDialogs() throws Exception {
		account("paid@example.com", true);
		// The unknown e-mail with status 0 means Home offers Subscribe, and the server has no
		// account for the request.
		pref.edit().putInt("subscription_status", 0).putString("TEMP_MAIL", "ghost@example.com").commit();
		Home home = start(Home.class);
		setting(home, "Subscribe");
		Dialog d = dialog();
		type(d.getWindow(), R.id.edit_phone_no, "1234567");
		click(d.getWindow(), R.id.btn_comfirm);
		waitAlert("Please log in with a registered e-mail first.");
		// The same open dialog is retried with the paid account, so the second refusal also has to
		// leave it showing.
		pref.edit().putString("TEMP_MAIL", "paid@example.com").commit();
		click(d.getWindow(), R.id.btn_comfirm);
		waitAlert("You are already subscribed.");
		assertTrue(d.isShowing());
		// Switching back to the unknown address makes the code request hit the no-such-account
		// answer, which is shown on the error line.
		pref.edit().putString("TEMP_MAIL", "ghost@example.com").commit();
		setting(home, "Subscription Code");
		Window w = dialog().getWindow();
		type(w, R.id.edit_topup_code_no, "ANY");
		click(w, R.id.btn_topup_code);
		waitText(w, R.id.error_message, "Invalid request, try again!");
		// The refusals must not have turned the subscription on.
		assertEquals(0, pref.getInt("subscription_status", 0));
	}

	/** Unsubscription 2 shows a toast, deactivation 2 an alert; neither changes the state nor wipes data. */
	@Test
	public void unsubscribeAndDeactivateRefusalsChangeNothing() throws Exception {
		// No server account is created, so the server refuses both unsubscription and deactivation
		// for this address.
		pref.edit().putString("TEMP_MAIL", "ghost@example.com").putInt("subscription_status", 1).commit();
		File marker = marker();
		Home home = start(Home.class);
		setting(home, "Unsubscribe");
		yes("Do you want to stop subscription?");
		waitToast("There is no subscription to stop.");
		setting(home, "Deactivate Device");
		yes("Are you sure want to do deactive device?");
		waitAlert("This device is not authorized for this account.");
		assertEquals(1, pref.getInt("subscription_status", 0));
		// Nothing started means no launcher intent, and the surviving marker shows no data was
		// wiped.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(marker.exists());
		// Deleting the marker keeps it from affecting other tests.
		marker.delete();
	}

	/** A login screen that another screen finishes while it is paused lets go of its finish receiver. */
	@Test
	public void loginScreenFinishedWhilePausedLetsGoOfItsReceiver() {
		// The screen is created, resumed and then paused before the finish broadcast arrives.
		ActivityController<LoginOrRegister> c = Robolectric.buildActivity(LoginOrRegister.class).setup().pause();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.REMOTE_FINISH));
		// Idling the main looper delivers the local broadcast, which is posted rather than handled
		// at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		// The field name must match the activity's receiver field, so renaming that field breaks
		// this test.
		Object receiver = ReflectionHelpers.getField(c.get(), "broadcastReceiver");
		c.stop().destroy();
		// LocalBroadcastManager's receiver map is keyed by receiver, so a missing key means the
		// receiver was unregistered on destroy.
		Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
		assertFalse(receivers.containsKey(receiver));
	}
}
