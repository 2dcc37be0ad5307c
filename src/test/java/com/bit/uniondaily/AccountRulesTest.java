package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Window;

import java.io.File;

import org.junit.Test;

/** Issue 7: the rules the account jobs rest on (e-mail pattern, result codes; the "959" prefix is in AccountJobsTest). */
public class AccountRulesTest extends AccountTest {

	@Test
	public void emailPatternIsSharedByLoginAndRegister() {
		String[] good = {"a.b-c_d@mail.example.com", "X@Y.ORG", "me@host.info", "me@host.co.uk"};
		String[] bad = {"", "me@host", "me@host.c", "me@host.museum", "me@@host.com", "me host@x.com", "@host.com",
				"me@.com", "me@host.com "};
		for (String s : good) {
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
		pref.edit().putInt("subscription_status", 0).putString("TEMP_MAIL", "ghost@example.com").commit();
		Home home = start(Home.class);
		setting(home, "Subscribe");
		Dialog d = dialog();
		type(d.getWindow(), R.id.edit_phone_no, "1234567");
		click(d.getWindow(), R.id.btn_comfirm);
		waitAlert("Please log in with a registered e-mail first.");
		pref.edit().putString("TEMP_MAIL", "paid@example.com").commit();
		click(d.getWindow(), R.id.btn_comfirm);
		waitAlert("You are already subscribed.");
		assertTrue(d.isShowing());
		pref.edit().putString("TEMP_MAIL", "ghost@example.com").commit();
		setting(home, "Subscription Code");
		Window w = dialog().getWindow();
		type(w, R.id.edit_topup_code_no, "ANY");
		click(w, R.id.btn_topup_code);
		waitText(w, R.id.error_message, "Invalid request, try again!");
		assertEquals(0, pref.getInt("subscription_status", 0));
	}

	/** Unsubscription 2 shows a toast, deactivation 2 an alert; neither changes the state nor wipes data. */
	@Test
	public void unsubscribeAndDeactivateRefusalsChangeNothing() throws Exception {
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
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(marker.exists());
		marker.delete();
	}
}
