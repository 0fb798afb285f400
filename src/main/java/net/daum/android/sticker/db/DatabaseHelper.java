/*
 * Opens the single shared SQLite database file "sticker.db" at schema version 5 with tables
 * PACKAGE, STICKER and RECENT. Each table has a unique column (pack, imageUrl, imageUrl), and the
 * DAOs' insert-then-update-on-constraint pattern depends on it. Any version change drops all three
 * tables and creates them again, so stored packages, stickers and recent history are lost.
 */
package net.daum.android.sticker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.daum.android.sticker.Sticker;

public class DatabaseHelper extends SQLiteOpenHelper {
	/** 로그 태그. */
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	/** 기본 DB 버전. */
	private static final int DB_VERSION = 5;

	/** CREATE PACKAGE TABLE QUERY */
	private static final String DB_STICKER_PACKAGE = "CREATE TABLE IF NOT EXISTS PACKAGE (_id INTEGER primary key autoincrement,pack TEXT,revision INTEGER,icon TEXT,type INTEGER,unique(pack));";
	/** CREATE STICKER TABLE QUERY */
	private static final String DB_STICKER_STICKER = "CREATE TABLE IF NOT EXISTS STICKER (_id INTEGER primary key autoincrement,image TEXT,pack TEXT,imageUrl TEXT,unique(imageUrl));";
	/** CREATE RECENT TABLE QUERY */
	private static final String DB_STICKER_RECENT = "CREATE TABLE IF NOT EXISTS RECENT (_id INTEGER primary key autoincrement,image TEXT,imageUrl TEXT,updatetime TEXT,unique(imageUrl));";
	/** DROP TABLE QUERY */
	private static final String[] DB_DROP = {
			"drop table if exists PACKAGE;",
			"drop table if exists STICKER;",
			"drop table if exists RECENT;",
	};

	/**
	 * Created lazily on first use and then shared by every DAO. Access is not synchronized.
	 */
	private static DatabaseHelper helper = null;
	
	public static DatabaseHelper getInstance(Context context) {
		if (helper == null) {
			// The application context is stored so the shared helper does not hold the caller's
			// Context, such as an Activity.
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	private DatabaseHelper(Context context) {
		// Changing DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next database open.
		super(context, "sticker.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(Sticker.getInstance().getOptions().isDebug()) {
			Log.d(TAG, "Database oncreate is called.");
		}
		db.execSQL(DB_STICKER_PACKAGE);
		db.execSQL(DB_STICKER_STICKER);
		db.execSQL(DB_STICKER_RECENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(Sticker.getInstance().getOptions().isDebug()) {
			Log.d(TAG, "Database onUpgrade is called.");
		}
		// Drops all three tables regardless of oldVersion and newVersion, then recreates the empty
		// schema.
		for (String query : DB_DROP) {
			db.execSQL(query);
		}
		onCreate(db);
	}
}
