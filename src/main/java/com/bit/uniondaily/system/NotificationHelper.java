/*
 * Posts the download notification and its later states under one id, so each call replaces what
 * the previous one showed. createNotification posts an ongoing entry and stores the title that
 * progressUpdate reuses. progressUpdate redraws the current Notification object, so it needs an
 * earlier call that created one. errorNotification and completed put in a new auto-cancelling
 * notification, while the static PushNotification methods post separately under id 9.
 */
package com.bit.uniondaily.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bit.uniondaily.R;

public class NotificationHelper {
	/**
	 * Every instance uses 1, so two helpers active at once replace each other's notification.
	 */
	private int NOTIFICATION_ID = 1;
	private int download_icon;
	private int download_completed_icon;
	private int sync_icon;
	private int error_icon;
	
	private Context mContext;
	private NotificationManager mNotificationManager;
	private PendingIntent mContentIntent;
	private Intent notificationIntent;
	private Notification mNotification;

	private CharSequence mContentTitle;
	private CharSequence contentText;
	private CharSequence tickerText;
	

	
	public NotificationHelper(Context ctx){
		this.mContext = ctx;
		
		this.download_icon = android.R.drawable.stat_sys_download;
		this.download_completed_icon = R.drawable.ic_launcher;
		this.error_icon =  android.R.drawable.stat_notify_error;
		this.sync_icon = R.drawable.ic_launcher;
		
		/*Get notificationmanager to start Notification*/
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		/*When clicked notification,do nothing */
		notificationIntent = new Intent();
		mContentIntent = PendingIntent.getActivity(mContext, 0,notificationIntent, 0);
	}
	
	public void createNotification(CharSequence tickerText,CharSequence contentTitle,CharSequence contentText){
		this.mContentTitle= contentTitle;
		this.contentText = contentText;
		// Creating  a Notification Object
		this.mNotification = new Notification(download_icon,tickerText, System.currentTimeMillis());
		// Setting the details of Notification(title,Info,mContentIntent)
		mNotification.setLatestEventInfo(mContext, contentTitle,contentText, mContentIntent);
		// Flagging the NOtification as ongoing
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// Start the notification
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	/**
	 * Like createNotification, but it uses the app icon, has no ticker text or timestamp, and does
	 * not store contentText.
	 */
	public void prepareNotification(CharSequence tickerText,CharSequence contentTitle,CharSequence contentText){
		this.mContentTitle= contentTitle;
		// Creating  a Notification Object
		mNotification = new Notification();
		mNotification.icon = sync_icon;
		// Setting the details of Notification(title,Info,mContentIntent)
		mNotification.setLatestEventInfo(mContext, contentTitle,contentText, mContentIntent);
		// Flagging the NOtification as ongoing
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// Start the notification
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	public void errorNotification(CharSequence tickerText,CharSequence contentTitle,CharSequence contentText){
		
		mNotification = new Notification(error_icon,tickerText, System.currentTimeMillis());
		mNotification.setLatestEventInfo(mContext, contentTitle,contentText, mContentIntent);
		// FLAG_AUTO_CANCEL replaces the ongoing flag, so the user can clear the error by tapping
		// it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	/*Custom ProgressBar*/
	public void progressUpdate( int percentageComplete)
	{
	   // The layout is rebuilt on every call rather than updated, and notify with the same id
	   // refreshes the existing entry.
	   mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_layout);
	   mNotification.contentView.setProgressBar(R.id.custom_progress_bar, 100, percentageComplete, false);
	   mNotification.contentView.setTextViewText(R.id.content_title_tv, mContentTitle);
	   // For 42 the text reads "42 % Completed".
	   mNotification.contentView.setTextViewText(R.id.content_text_tv, percentageComplete+" % Completed");
	   mNotification.contentView.setImageViewResource(R.id.noti_icon_iv, android.R.drawable.stat_sys_download);

	   mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	public void completed(CharSequence issueName){
		 mNotification = new Notification(download_completed_icon,issueName+", download completed",System.currentTimeMillis());
		 mNotification.setLatestEventInfo(mContext, issueName, "Check it out!", mContentIntent);
		 mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		 mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	
	/**
	 * Uses the context passed in, not the stored one, and can cancel any id, including 9 from
	 * PushNotification.
	 */
	public void CancelNotification(Context ctx, int notifyId) {
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    nMgr.cancel(notifyId);
	}
	
	/**
	 * Posts under id 9 with request code 0, so a later push replaces the earlier one.
	 */
	public static void PushNotification(Context ctx,String gotoURL,String title,String msg){
		Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(gotoURL));
		PendingIntent pit = PendingIntent.getActivity(ctx, 0, it, 0);
		Notification noti = new Notification(R.drawable.ic_launcher,title,System.currentTimeMillis());
		noti.flags=Notification.FLAG_AUTO_CANCEL;
		noti.setLatestEventInfo(ctx, title,msg, pit);
		NotificationManager notiman = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notiman.notify(9,noti);
	}
	
	public static void PushNotification(Context ctx,Class<?> cls,String title,String msg){
		Intent it = new Intent(ctx, cls);
		// Request code 9 here, against 0 in the URL variant, keeps the two PendingIntents
		// distinct.
		PendingIntent pit = PendingIntent.getActivity(ctx, 9, it, 0);
		Notification noti = new Notification(R.drawable.ic_launcher,title,System.currentTimeMillis());
		noti.flags=Notification.FLAG_AUTO_CANCEL;
		noti.setLatestEventInfo(ctx, title,msg, pit);
		NotificationManager notiman = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notiman.notify(9,noti);
	}

}
