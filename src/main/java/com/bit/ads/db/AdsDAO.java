/*
 * Keeps ads in a private SQLite table keyed by id, with a priority tier and an active flag per
 * row. CRUD upserts one ad, and disableAll clears the active flag for a whole tier. getByPriority
 * reads back only the active rows of one tier, and getDownloadedByPriority narrows those to ads
 * whose image file is already in ImageLoader's disc cache.
 */
package com.bit.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bit.ads.object.Ads;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/** The banner's ads in their own SQLite file "ads.db", table "ads". */
public class AdsDAO extends SQLiteOpenHelper {

	private static final String TABLE = "ads";

	public AdsDAO(Context context) {
		super(context, "ads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making id the primary key is what lets CONFLICT_REPLACE in CRUD turn a second insert of
		// the same id into a replacement.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, photo_url TEXT, link_url TEXT, priority INTEGER, isActive INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Inserts the ad, or updates the row with the same id. */
	public void CRUD(Ads ads) {
		ContentValues values = new ContentValues();
		values.put("id", ads.id);
		values.put("photo_url", ads.photo_url);
		values.put("link_url", ads.link_url);
		values.put("priority", ads.priority);
		values.put("isActive", ads.isActive);
		// On a duplicate id, REPLACE deletes the old row and inserts the new values, so every
		// column comes from this Ads object.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void disableAll(int tier) {
		ContentValues values = new ContentValues();
		values.put("isActive", 0);
		// The tier is bound as a string argument, so tier 2 matches rows where priority=2. Rows
		// set to 0 here stay in the table but drop out of every read until CRUD stores them active
		// again.
		getWritableDatabase().update(TABLE, values, "priority=?", new String[] { String.valueOf(tier) });
	}

	/** Active ads of that tier. */
	public ArrayList<Ads> getByPriority(int tier) {
		ArrayList<Ads> list = new ArrayList<Ads>();
		// Only rows with isActive exactly 1 are returned; any other value, such as 0 from
		// disableAll, is filtered out.
		Cursor c = getReadableDatabase().query(TABLE, null, "priority=? AND isActive=1",
				new String[] { String.valueOf(tier) }, null, null, null);
		while (c.moveToNext()) {
			Ads ads = new Ads();
			ads.id = c.getString(c.getColumnIndex("id"));
			ads.photo_url = c.getString(c.getColumnIndex("photo_url"));
			ads.link_url = c.getString(c.getColumnIndex("link_url"));
			ads.priority = c.getInt(c.getColumnIndex("priority"));
			ads.isActive = c.getInt(c.getColumnIndex("isActive"));
			list.add(ads);
		}
		// The cursor is closed once every row has been copied into the list.
		c.close();
		return list;
	}

	/** Active ads of that tier whose image is already in ImageLoader's disc cache. */
	public ArrayList<Ads> getDownloadedByPriority(int tier) {
		ArrayList<Ads> list = new ArrayList<Ads>();
		for (Ads ads : getByPriority(tier)) {
			// The lookup is by photo URL, and the cache may hand back a path whose file does not
			// exist, hence the exists check.
			File f = ImageLoader.getInstance().getDiscCache().get(ads.photo_url);
			if (f != null && f.exists()) {
				list.add(ads);
			}
		}
		return list;
	}

}
