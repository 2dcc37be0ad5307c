package com.bit.uniondaily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.HTTPPost;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: screens, Home's settings popup, dialogs, toasts and seeded accounts. */
public abstract class AccountTest extends StandInTest {

	protected static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Opens Home's settings popup and taps the entry with this word, as a user does. */
	protected void setting(Home home, String entry) {
		ListView lv = settings(home);
		for (int i = 0; i < lv.getCount(); i++) {
			if (entry.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no settings entry " + entry);
	}

	/** Opens Home's settings popup with its button; returns the popup's list. */
	private ListView settings(Home home) {
		home.findViewById(R.id.setting_btn_iv).performClick();
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
	}

	/** Opens Home's settings popup, reads its entries' words and closes it with the same button. */
	protected String entries(Home home) {
		ListView lv = settings(home);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			words.append(i == 0 ? "" : ", ").append(lv.getItemAtPosition(i));
		}
		home.findViewById(R.id.setting_btn_iv).performClick();
		return words.toString();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void type(Window w, int id, String text) {
		((TextView) w.findViewById(id)).setText(text);
	}

	protected static void click(Window w, int id) {
		w.findViewById(id).performClick();
	}

	protected static String text(Window w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	/** Answers "Yes" to the confirmation alert asking this question. */
	protected static void yes(String question) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	protected static void waitAlert(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
	}

	protected static void waitToast(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitText(final Window w, final int id, final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.equals(text(w, id));
			}
		});
	}

	protected Intent waitStart(Class<?> c) throws Exception {
		Intent it = started();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Registers an account (password "pw") at the stand-in, subscribed if asked, and stores it as logged in. */
	protected void account(String mail, boolean subscribed) throws Exception {
		HTTPPost post = new HTTPPost();
		post.sendJSON(Util.Register(app, mail, "pw"), "http://server.example/cms/app/api/registeration");
		pref.edit().putString("TEMP_MAIL", mail).putBoolean("login", true)
				.putInt("subscription_status", subscribed ? 1 : 0).commit();
		if (subscribed) {
			server.registerCode("paid-" + mail);
			post.sendJSON(Util.Topup_Code(app, "paid-" + mail), Constants.API_URL + "/api/insert_code");
		}
	}

	/** A file in the app's hard-coded data dir, which a device always has (Deactivate wipes it). */
	protected static File marker() throws Exception {
		File f = new File(Constants.BASEDIR, "account-test-marker");
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}
}
