/*
 * Owns the SQLite file behind the preference provider. It has a preference table with unique keys
 * and an account table that is unique on account id plus key. Creating the database, or upgrading
 * one from below version 3, drops and rebuilds both tables, so values stored before that version
 * are lost. The other methods open the database on each call and run one insert, update, delete or
 * query against a named table.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import net.daum.android.solmail.util.LogUtils;

public class PreferenceDatabaseHelper extends SQLiteOpenHelper {

	public static final String COL_KEY = "pref_key";
	public static final String COL_VALUE = "pref_value";
	public static final String COL_ACCOUNT_ID = "account_id";

    private static final int VERSION_MIGRATION = 3;
	
    private static final String logTag = "PreferenceDatabaseHelper";

	public PreferenceDatabaseHelper(Context context) {
		// The database file is named after the provider's TAG, and version 3 is the schema that
		// onUpgrade rebuilds to.
		super(context, PreferenceContentProvider.TAG, null, VERSION_MIGRATION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.d(logTag, "create preference db.");
		// Dropping the tables first lets onUpgrade reuse this method on a database that already
		// has them.
		db.execSQL("drop table if exists preference;");
		db.execSQL("drop table if exists account;");

		db.execSQL("CREATE TABLE preference(id INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_KEY + " TEXT unique, " + COL_VALUE + " TEXT )");
		db.execSQL("CREATE TABLE account(id INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_ACCOUNT_ID + " TEXT, " + COL_KEY + " TEXT, " + COL_VALUE + " TEXT, "
						+ "unique(" + COL_ACCOUNT_ID + ", " + COL_KEY + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.d(logTag, "upgrade preference db.");
        // Only an upgrade that crosses version 3 rebuilds the schema; an upgrade that starts at 3
        // or higher leaves the tables as they are.
        if(oldVersion < VERSION_MIGRATION && newVersion >= VERSION_MIGRATION) {
            try {
               onCreate(db);
            }catch (Exception e) {
                LogUtils.exception(e);
                // A failed rebuild is logged and tried once more; an exception on the second try
                // reaches the caller.
                onCreate(db);
            }
        }
	}

	public int deleteDefaultPreference(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete("preference", selection, selectionArgs);
	}

	public int deleteAccountPreference(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete("account", selection, selectionArgs);
	}

	public long addNewDefaultPreference(ContentValues values) {
		// pref_key is unique, so inserting a key that already exists fails and insert returns -1.
		// Changes to existing keys go through updateDefaultPreference.
		return getWritableDatabase().insert("preference", null, values);
	}

	public long addNewAccountPreference(ContentValues values) {
		return getWritableDatabase().insert("account", null, values);
	}

	public int updateDefaultPreference(ContentValues values) {
		// values must carry pref_key, which picks the row to change; without it get returns null
		// and toString throws.
		return getWritableDatabase().update("preference", values, COL_KEY + " = ?", new String[] { values.get(COL_KEY).toString() });
	}

	public int updateAccountPreference(ContentValues values) {
		// values must carry both account_id and pref_key, which together pick the single row that
		// the table's unique constraint allows.
		return getWritableDatabase().update(
				"account",
				values, 
				COL_ACCOUNT_ID + " = ? AND " + COL_KEY + " = ?",
				new String[] { values.get(COL_ACCOUNT_ID).toString(), values.get(COL_KEY).toString() }
		);
	}

	public Cursor getDefaultPreference(String[] projection, String selection, String[] selectionArgs) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("preference");
		return queryBuilder.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, null);
	}

	public Cursor getAccountPreference(String[] projection, String selection, String[] selectionArgs) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("account");
		return queryBuilder.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, null);
	}
}
