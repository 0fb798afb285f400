/*
 * SQLite helper for one of two databases, chosen by type. Type 1 opens a profile lookup cache with
 * a single APIResult table, and any other type opens a preference store with preference and
 * account tables. getInstance creates and keeps a type-1 helper. For the cache, saveApiResult
 * inserts or updates the row for an email, and loadApiResult reads it back, deleting rows older
 * than 48 hours so that the next lookup misses.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import app.ui.Logger2;
import profile.extract.ProfileExtractResponseModel;

public final class ProfileCacheAndPreferenceDatabaseHelper extends SQLiteOpenHelper {
    public final int type;
    public static ProfileCacheAndPreferenceDatabaseHelper instance;

    public ProfileCacheAndPreferenceDatabaseHelper(Context context, int type) {
        // Type 1 selects the ProfilAPIResult file at version 1, and any other type selects
        // PreferenceDB at version 3.
        super(context, type != 1 ? "PreferenceDB" : "ProfilAPIResult",
                null,type != 1 ? 3 : 1);
        this.type = type;
    }

     /**
      * Creates the type-1 helper on the first call and returns that same object on every later
      * call.
      */
     public static ProfileCacheAndPreferenceDatabaseHelper getInstance(Context context) {
         if (instance == null) instance = new ProfileCacheAndPreferenceDatabaseHelper(context, 1);
         return instance;
    }

     @Override
    public void onCreate(SQLiteDatabase db) {
        // Each branch drops its tables before creating them, so onCreate also serves as a
        // wipe-and-rebuild when onUpgrade calls it.
        switch (type) {
            case 1:
                Logger2.printLog(Log.DEBUG, "ProfileAPICacheDBHelper", "create ProfilAPIResult/APIResult db.");
                db.execSQL("drop table if exists APIResult;");
                db.execSQL("CREATE TABLE APIResult(id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, gPhotoId TEXT,nickName TEXT, timestamp TEXT, url TEXT, updateTime TEXT, unique(email))");
                return ;
            default:
                Logger2.printLog(Log.DEBUG, "PreferenceDatabaseHelper", "create preference db.");
                db.execSQL("drop table if exists preference;");
                db.execSQL("drop table if exists account;");
                db.execSQL("CREATE TABLE preference(id INTEGER PRIMARY KEY AUTOINCREMENT, pref_key TEXT unique, pref_value TEXT )");
                db.execSQL("CREATE TABLE account(id INTEGER PRIMARY KEY AUTOINCREMENT, account_id TEXT, pref_key TEXT, pref_value TEXT, unique(account_id, pref_key))");
                 return ;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cache, and any type other than 0, is simply rebuilt, which loses stored rows. Type 0
        // is rebuilt only when crossing to version 3, and the rebuild is retried once after a
        // logged failure.
        switch (type) {
            default:
                onCreate(db);
                 return ;
            case 0:
                Logger2.printLog(Log.DEBUG, "PreferenceDatabaseHelper", "upgrade preference db.");
                if (oldVersion < 3 && newVersion >= 3) {
                    try {
                        onCreate(db);
                    } catch (Exception e) {
                        Logger2.writeCrashReport("PreferenceDatabaseHelper", "PreferenceDataBaseHelper", e);
                        onCreate(db);
                     }
                 }
                 return ;
        }
    }

    // 이메일 아이템에 대한 API 결과를 저장
    public void saveApiResult(String email, ProfileExtractResponseModel model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("email", email.trim());
        contentValues.put("gPhotoId", model.getExtraString());
        contentValues.put("nickName", "");
        contentValues.put("timestamp", "");
        contentValues.put("url", model.getUrl());
        contentValues.put("updateTime", String.valueOf(System.currentTimeMillis()));
        // The lookup decides between insert and update. A stale row is deleted during the lookup
        // and then treated as absent, so the new values are inserted. Emails are trimmed so that
        // stored keys match later lookups.
        if ( loadApiResult(email) == null ) {
            this.getWritableDatabase().insert("APIResult",null, contentValues);
        } else {
            this.getWritableDatabase().update("APIResult", contentValues, "email=?", new String[]{email.trim()});
        }
    }

    //로컬 디비에 API 결과가 없으면 null 리턴
    //있다면 ProfileExtractResponseModel 형태로 리턴
    //기간이 지난 값이면 삭제
    public ProfileExtractResponseModel loadApiResult(String email) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("APIResult");
        ProfileExtractResponseModel result = null;
        try (Cursor query = queryBuilder.query(getReadableDatabase(),
                null,
                "email=?", new String[]{email.trim()}, null, null, null))
        {
            // A null cursor or an empty result returns null, and try-with-resources closes the
            // cursor on every path.
            if (query == null || !query.moveToFirst()) {
                return null;
            } else {
                String gPhotoId = query.getString(query.getColumnIndexOrThrow("gPhotoId"));
                String uri = query.getString(query.getColumnIndexOrThrow("url"));
                long lastUpdateTime = query.getLong(query.getColumnIndexOrThrow("updateTime"));
                // updateTime holds epoch milliseconds stored as text and read back as a long. The
                // limit is 2*24*3600*1000 = 172,800,000 ms, so a row saved 49 hours ago is deleted
                // and null is returned.
                long now = System.currentTimeMillis();

                // 이메일 정보를 확인한지 48시간이 지난 경우 삭제
                if (now - lastUpdateTime > 2 * 24 * 3600 * 1000) {
                    deleteByEmail(email);
                } else {
                    result = new ProfileExtractResponseModel(uri, gPhotoId);
                }
            }
        }
        return result;
    }

    public void deleteByEmail(String email) {
        // A null or empty email clears the whole table instead of a single row.
        if (!TextUtils.isEmpty(email))
            getWritableDatabase().delete("APIResult", "email=?", new String[]{email.trim()});
        else {
            getWritableDatabase().delete("APIResult", null, null);
        }
    }
}
