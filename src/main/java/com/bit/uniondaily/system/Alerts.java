/*
 * Shows alert and progress dialogs from any code holding a Context, by sending an ordered
 * broadcast that a receiver registered on an Activity turns into a dialog. The public helpers put
 * text and mode flags into an INTENT_DISPLAYERROR intent. The nested receiver reads those flags
 * and builds the dialog with its Activity as context. Static fields carry state between the two
 * sides: the listener given to displayMessageClick, the last alert built, and the loading dialog
 * that dismissMessage closes. No dialog appears unless some Activity has called register and not
 * yet unregister.
 */
package com.bit.uniondaily.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

public class Alerts {
	private static AlertDialog alert;
	private static DialogInterface.OnClickListener onclickListener;
	private static ProgressDialog dialog;
	private static ProgressDialog progress;
	private static class AlertReceiver extends BroadcastReceiver {
		
		/**
		 * Maps each registered Activity to its receiver so unregister can find it. The map is
		 * static and holds the Activity until unregister removes the entry, so each register needs
		 * a matching unregister.
		 */
		private static HashMap<Activity, AlertReceiver> registrations = new HashMap<Activity, AlertReceiver>();
		
		static void register(Activity activity) {
			AlertReceiver receiver = new AlertReceiver(activity);
			activity.registerReceiver(receiver, new IntentFilter(Constants.INTENT_DISPLAYERROR));
			registrations.put(activity, receiver);
		}
		
		static void unregister(Activity activity) {
			AlertReceiver receiver = registrations.get(activity);
			if (receiver != null) {
				activity.unregisterReceiver(receiver);
				registrations.remove(activity);
			}
		}
		
		private Context activityContext;
		
		private AlertReceiver(Activity activity) {
			this.activityContext = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the ordered broadcast at this receiver, so when several Activities are
			// registered only the first receiver to get the intent shows a dialog.
			abortBroadcast();
			
			if (intent.getBooleanExtra("show", true)) {
				String msg = intent.getStringExtra(Intent.EXTRA_TEXT);
				// Flags are tested in the order click, loading, plain, so an intent with both
				// click and loading set shows the click dialog.
				if(intent.getBooleanExtra("click", false)){
					displayMessageInternalClick(context, msg);
				}else if (intent.getBooleanExtra("loading", false)) {
					displayLoadingInternal(context, msg);
				} else {
					displayMessageInternal(context, msg);
				}
			} else {
				// show=false only closes the loading dialog held in the static dialog field; alert
				// dialogs stay open.
				if (dialog != null)
					dialog.dismiss();
			}
		}
		
		private void displayMessageInternalClick(Context context, String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Ok runs whatever listener displayMessageClick stored last, and Cancel has no
			// listener, so it just closes the dialog.
			builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", onclickListener).setNegativeButton("Cancel", null);
			alert = builder.create();
			alert.show();
		}
		
	}
	
	public static void register(Activity activity) {
		AlertReceiver.register(activity);
	}
	
	public static void unregister(Activity activity) {
		AlertReceiver.unregister(activity);
	}
	
	public static void displayMessage(Context context, String msg) {
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra("message", true);
		intent.putExtra("show", true);
		
		context.sendOrderedBroadcast(intent, null);
	}
	
	public static void displayMessageClick(Context context, String msg, DialogInterface.OnClickListener onClickListener) {
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra("message", true);
		intent.putExtra("show", true);
		intent.putExtra("click", true);
		// Stored statically before the broadcast; a later call replaces it even while an earlier
		// dialog is still showing.
		onclickListener = onClickListener;
		
		context.sendOrderedBroadcast(intent, null);
	}

	public static void displayLoading(Context context, String msg) {
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra("loading", true);
		intent.putExtra("show", true);
		
		context.sendOrderedBroadcast(intent, null);
	}
	
	public static void dismissMessage(Context context) {
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra("show", false);
		
		context.sendOrderedBroadcast(intent, null);
	}
	
	private static void displayMessageInternal(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alert = builder.create();
		alert.show();
	}
	
	private static void displayLoadingInternal(Context context, String msg) {
		// The new progress dialog replaces the static reference, so dismissMessage closes only the
		// most recent one.
		dialog = ProgressDialog.show(context, "", msg);
	}
}
