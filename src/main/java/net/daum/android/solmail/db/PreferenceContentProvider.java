/*
 * Exposes the preference database through a content provider whose URIs choose between the default
 * preference table, the per-account table and a migration flag. Requests for the two tables are
 * passed to PreferenceDatabaseHelper. The migration URI reads and writes a boolean held in this
 * object, which onCreate loads once from the preference_migrated key. URIs that match none of the
 * three paths get null from query and insert and -1 from delete and update.
 */
package net.daum.android.solmail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import net.daum.android.solmail.util.PreferenceUtils;

public class PreferenceContentProvider extends ContentProvider {
	public static final String TAG = "PreferenceDB";
	public final static String PREFERENCE_DEFAULT_PATH = "preference/default";
	public final static String PREFERENCE_ACCOUNT_PATH = "preference/account";
	public final static String PREFERENCE_MIGRATION_PATH = "preference/migration";
	/**
	 * Base URI of the provider's authority; insert appends the new row id to this URI, not to the
	 * table path it was called with.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://net.daum.android.mail.db.PreferenceContentProvider");
	
	private PreferenceDatabaseHelper dbHelper;
	/**
	 * Codes 3, 4 and 5 map the default, account and migration paths, and every switch below
	 * depends on these numbers.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("net.daum.android.mail.db.PreferenceContentProvider", PREFERENCE_DEFAULT_PATH, 3);
		uriMatcher.addURI("net.daum.android.mail.db.PreferenceContentProvider", PREFERENCE_ACCOUNT_PATH, 4);
		uriMatcher.addURI("net.daum.android.mail.db.PreferenceContentProvider", PREFERENCE_MIGRATION_PATH, 5);
	}

	// migration flag is kept in memory; only its initial value is read from the database
	private boolean migrated = false;
	
	@Override
	public boolean onCreate() {
		dbHelper = new PreferenceDatabaseHelper(getContext());
		// Reads the stored flag by key; if no such row exists the flag stays false.
		Cursor migrationCursor = dbHelper.getDefaultPreference(new String[] { PreferenceDatabaseHelper.COL_VALUE }, PreferenceDatabaseHelper.COL_KEY + " = ?", new String[] { "preference_migrated" });
		try {
			if (migrationCursor.moveToFirst()) {
				migrated = PreferenceUtils.changeStringToBoolean(migrationCursor.getString(0));
			}
		} finally {
			if(migrationCursor != null) migrationCursor.close();
		}
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case 3:
			c = dbHelper.getDefaultPreference(projection, selection, selectionArgs);
			break;
		case 4:
			c = dbHelper.getAccountPreference(projection, selection, selectionArgs);
			break;
		case 5:
			// Builds a one-row, one-column cursor, so callers read the flag like a stored
			// preference: the string form of the boolean under pref_value.
			c = new MatrixCursor(new String[] { PreferenceDatabaseHelper.COL_VALUE }, 1);
			Object[] rows = { PreferenceUtils.changeBooleanToString(migrated) };
			((MatrixCursor) c).addRow(rows);
			break;
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case 3:
			long id = dbHelper.addNewDefaultPreference(values);
			return ContentUris.withAppendedId(CONTENT_URI, id);
		case 4:
			long id2 = dbHelper.addNewAccountPreference(values);
			return ContentUris.withAppendedId(CONTENT_URI, id2);
		case 5:
			// The value is expected as a string under pref_value, and nothing is written to the
			// database.
			migrated = PreferenceUtils.changeStringToBoolean((String) values.get(PreferenceDatabaseHelper.COL_VALUE));
			return uri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		case 3:
			return dbHelper.deleteDefaultPreference(selection, selectionArgs);
		case 4:
			return dbHelper.deleteAccountPreference(selection, selectionArgs);
		case 5:
			// Clearing the flag reports one affected row even though no table is touched.
			migrated = false;
			return 1;
		}
		return -1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		case 3:
			// The selection arguments are not used here; the helper builds its own where clause
			// from the key columns inside values.
			return dbHelper.updateDefaultPreference(values);
		case 4:
			return dbHelper.updateAccountPreference(values);
		case 5:
			migrated = PreferenceUtils.changeStringToBoolean((String) values.get(PreferenceDatabaseHelper.COL_VALUE));
			return 1;
		}
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any URI.
		return null;
	}
}
