/*
 * Keeps profile lookup results in a one-table SQLite database, with one row per trimmed email,
 * each stamped with its save time. getCachedProfile treats rows older than two days as gone,
 * deleting them along with the image files stored under their photo ID. updateCache calls that
 * same read to choose between insert and update. getInstance hands out one shared instance.
 */
package net.daum.android.solmail.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;

import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.util.LogUtils;

/**
 * API 결과를 로컬에 저장해 놓는다.
 *
 */
public class ProfileAPICacheDBHelper extends SQLiteOpenHelper {
	/**
	 * Two days in milliseconds; rows older than this are dropped when read.
	 */
	public static final long API_RESULT_VALIDITY = DateUtils.DAY_IN_MILLIS * 2;
	static ProfileAPICacheDBHelper instance;
	public static ProfileAPICacheDBHelper getInstance(Context context) {
		// The instance is created lazily on the first call, and later calls ignore their context
		// argument.
		if(instance == null) {
			instance = new ProfileAPICacheDBHelper(context);
		}
		return instance;
	}

	private ProfileAPICacheDBHelper(Context context) {
		super(context, "ProfilAPIResult", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.d("ProfileAPICacheDBHelper", "create ProfilAPIResult/APIResult db.");
		db.execSQL("drop table if exists APIResult;");
		// unique(email) keeps at most one row per address, which updateCache relies on when it
		// updates by email.
		db.execSQL("CREATE TABLE "
			+ "APIResult"
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "email TEXT, "
			+ "gPhotoId TEXT,"
			+ "nickName TEXT, "
			+ "timestamp TEXT, "
			+ "url TEXT, "
			+ "updateTime TEXT, unique(email))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops and recreates the table, so every cached result is lost.
		onCreate(db);
	}

	public ProfileInfo getCachedProfile(String email) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("APIResult");
		Cursor cursor = null;

		try {
			cursor = qb.query(getReadableDatabase(), null, "email=?", new String[] {email.trim()}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String gPhotoId = cursor.getString(cursor.getColumnIndex("gPhotoId"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				// updateTime is stored as the text of epoch milliseconds and parsed back here; a
				// non-numeric value would throw NumberFormatException.
				long savedTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("updateTime")));
				// For example, a row saved three days ago is older than two days, so it is deleted
				// and null is returned, which callers see as a miss.
				if (System.currentTimeMillis() - savedTime > API_RESULT_VALIDITY) {
					deleteCache(email);
					// 이미지 메모리가 아니라, 파일에 저장된 것을 날린다.
					ImageLoader.removeAllCacheFile(gPhotoId);
					return null;
				}

				return new ProfileInfo(gPhotoId, url);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public int deleteCache(String email) {
		// A null or empty email clears the whole table.
		if (!TextUtils.isEmpty(email)) {
			return getWritableDatabase().delete("APIResult", "email=?", new String[] {email.trim()});
		} else {
			return getWritableDatabase().delete("APIResult", null, null);
		}
	}

	public int updateCache(String email, ProfileInfo result) {
		ContentValues values = new ContentValues();
		values.put("email", email.trim());
		values.put("gPhotoId", result.photoId);
		values.put("nickName", "");
		values.put("timestamp", "");
		values.put("url", result.getThumbnailUrl());
		values.put("updateTime", String.valueOf(System.currentTimeMillis()));
		// This read also deletes an expired row, so an expired entry takes the insert path instead
		// of the update path.
		if (getCachedProfile(email) == null) {
			long rowID = getWritableDatabase().insert("APIResult", null, values);
			// insert returns -1 on failure, which maps here to a count of 0, matching the
			// affected-row count that update returns.
			if (rowID != -1) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return getWritableDatabase().update("APIResult", values, "email=?", new String[] {email.trim()});
		}
	}
}
