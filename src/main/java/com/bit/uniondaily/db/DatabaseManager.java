/*
 * Creates the ORMLite tables for issues, advertisements and articles in uniondaily.db. On any
 * version change it drops all three tables and builds them again, so stored rows do not survive an
 * upgrade. SQLException is rethrown unchecked, so a failed create or upgrade aborts opening the
 * database.
 */
package com.bit.uniondaily.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.object.IssueObj;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper for the app database: issues, advertisements and articles.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "uniondaily.db";
	/**
	 * Raising this number runs onUpgrade on existing installs, which discards all three tables'
	 * data.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			TableUtils.createTableIfNotExists(cs, IssueObj.class);
			TableUtils.createTableIfNotExists(cs, AdvObj.class);
			TableUtils.createTableIfNotExists(cs, Article.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors such as a table that does not exist, so the drop can
			// run over a partial schema.
			TableUtils.dropTable(cs, IssueObj.class, true);
			TableUtils.dropTable(cs, AdvObj.class, true);
			TableUtils.dropTable(cs, Article.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Recreating the tables must follow the drops, or the database is left without tables.
		onCreate(db, cs);
	}
}
