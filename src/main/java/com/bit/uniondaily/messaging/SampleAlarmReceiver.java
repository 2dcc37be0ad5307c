/*
 * Schedules an inexact repeating alarm that broadcasts back to this receiver, and on each
 * broadcast starts a CheckMessage task. The interval is a minute count from the default
 * preferences, and it falls back to 10 when unset or not positive. Calling setAlarm again replaces
 * the earlier alarm, because the same request code and intent yield the same PendingIntent, which
 * FLAG_UPDATE_CURRENT reuses.
 */
package com.bit.uniondaily.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bit.uniondaily.system.Constants;

/**
 * Repeating alarm that checks the message link (CheckMessage) every message_ping_interval minutes.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

	private static final int DEFAULT_INTERVAL_MINUTES = 10;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Any exception thrown while starting the task is printed rather than allowed to
			// escape the broadcast.
			new CheckMessage(context).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAlarm(Context context) {
		int minutes = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(Constants.message_ping_interval, 0);
		if (minutes <= 0) {
			minutes = DEFAULT_INTERVAL_MINUTES;
		}
		// For 10 minutes this is 10 * 60 = 600, then 600 * 1000L = 600000 milliseconds as a long.
		long interval = minutes * 60 * 1000L;
		Intent intent = new Intent(context, SampleAlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake a sleeping device, and the first alarm fires one interval
		// from now, not immediately.
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + interval, interval, alarmIntent);
	}
}
