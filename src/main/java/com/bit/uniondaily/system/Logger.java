/*
 * Static wrappers around android.util.Log that give each area of the app its own fixed tag, so
 * output can be filtered by tag.
 */
package com.bit.uniondaily.system;

import android.app.Activity;
import android.util.Log;

public class Logger {
	private static String TAG = "MZR";
	private static String MEM = "MEM";
	private static String HTTP = "HTTP";
	private static String SYS = "SYS";
	private static String IMG = "IMG";
	private static String DBM = "DBM";
	private static String NEWS = "NEWS";

	public static void elog(String error) {
		Log.e(TAG, error);
	}
	
	/**
	 * Writes two entries, the message and then the exception's message. Prefixing "" turns a null
	 * message into the text "null".
	 */
	public static void elog(String error,Exception e) {
		Log.e(TAG, error);
		Log.e(TAG, "" + e.getMessage());
	}
	
	public static void vlog(String error) {
		Log.v(TAG, error);
	}
	
	
	/**
	 * This is an instance method, unlike the rest. The tag is Class.toString(), the text "class "
	 * followed by the activity's full name.
	 */
	public void ClassLog(Activity activity,String error){
		Log.v(""+activity.getClass(), error);
    }
	
	public static void memlog(String error){
		Log.v(MEM, error);
    }
	
	public static void httplog(String error){
		Log.v(HTTP, error);
    }
	
	public static void imglog(String error){
		Log.v(IMG, error);
    }
	public static void dblog(String error){
		Log.v(DBM, error);
    }
	public static void dlog(String error){
		Log.d(TAG, error);
    }
	
	public static void newslog(String error){
		Log.v(NEWS, error);
    }
	
	
}
