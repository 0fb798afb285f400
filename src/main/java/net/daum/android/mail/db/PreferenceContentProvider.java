/*
 * Serves two tables from the profile and preference database through three URIs: the default
 * preference table, the account table, and a migration flag. The flag is not a table. It is a
 * boolean in memory that onCreate loads once from the preference row keyed "preference_migrated".
 * Each of query, insert, delete and update dispatches on uriMatcher. The migration URI only reads
 * or changes that in-memory flag.
 */
package net.daum.android.mail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.dao.ProfileCacheAndPreferenceDatabaseHelper;

public class PreferenceContentProvider extends ContentProvider {
    /**
     * insert appends new row ids to this base URI for both tables, so a returned URI does not say
     * which table the row came from.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://net.daum.android.mail.db.PreferenceContentProvider");
    public static final UriMatcher uriMatcher;
    public ProfileCacheAndPreferenceDatabaseHelper dbHelper;
    public boolean migrationDone = false;
    private static final int PREF_DEFAULT = 3;
    private static final int PREF_ACCOUNT = 4;
    private static final int PREF_MIGRATION = 5;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("net.daum.android.mail.db.PreferenceContentProvider",
                "preference/default", PREF_DEFAULT);
        uriMatcher.addURI("net.daum.android.mail.db.PreferenceContentProvider",
                "preference/account", PREF_ACCOUNT);
        uriMatcher.addURI("net.daum.android.mail.db.PreferenceContentProvider",
                "preference/migration", PREF_MIGRATION);
    }

    @Override
    public final boolean onCreate() {
        dbHelper = new ProfileCacheAndPreferenceDatabaseHelper(getContext(), 0);
        String[] projection = {"pref_value"};
        String selection = "pref_key = ?";
        String[] selectionArgs = {"preference_migrated"};
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("preference");
        Cursor cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, null);
        try {
            // With no matching row the flag stays false. A stored value counts as done only if it
            // equals "true", ignoring case.
            if (cursor.moveToFirst()) {
                String value = cursor.getString(0);
                if ("true".equalsIgnoreCase(value)) {
                    migrationDone = true;
                } else {
                    migrationDone = false;
                }
            }
        } finally {
            cursor.close();
        }
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Unmatched URIs fall through the switch and return a null cursor.
        int matching = uriMatcher.match(uri);
        Cursor cursor = null;
        switch (matching) {
            case PREF_DEFAULT: {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("preference");
                cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection,
                        selectionArgs, null, null, null);
                break;
            }
            case PREF_ACCOUNT: {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("account");
                cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection,
                        selectionArgs, null, null, null);
                break;
            }
            case PREF_MIGRATION:
                // A one-row, one-column cursor holding "true" or "false"; the caller's projection
                // and selection are ignored.
                MatrixCursor mc = new MatrixCursor(
                        new String[] {"pref_value"}, 1);
                mc.addRow(new Object[] {migrationDone ? "true" : "false"});
                cursor = mc;
                break;
        }
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        int matching = uriMatcher.match(uri);
        long id = -1;
        switch (matching) {
            case PREF_DEFAULT:
                // SQLiteDatabase.insert returns -1 on failure, so the URI then ends in -1. A
                // success with row id 7 yields the base URI followed by /7.
                id = dbHelper.getWritableDatabase().insert("preference", null, values);
                return ContentUris.withAppendedId(CONTENT_URI, id);
            case PREF_ACCOUNT:
                id = dbHelper.getWritableDatabase().insert("account", null, values);
                return ContentUris.withAppendedId(CONTENT_URI, id);
            case PREF_MIGRATION:
                // pref_value must be a String if present. A missing value or anything but "true"
                // (ignoring case) sets the flag to false.
                String val = (String) values.get("pref_value");
                migrationDone = val != null && val.equalsIgnoreCase("true");
                return uri;
            default:
                return null;
        }

    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int matching = uriMatcher.match(uri);

        switch (matching) {
            case PREF_DEFAULT:
                return dbHelper.getWritableDatabase().delete(
                        "preference", selection, selectionArgs);
            case PREF_ACCOUNT:
                return dbHelper.getWritableDatabase().delete(
                        "account", selection, selectionArgs);
            // Deleting the migration entry just clears the flag and reports one row affected.
            // Unknown URIs report -1.
            case PREF_MIGRATION:
                migrationDone = false;
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int matching = uriMatcher.match(uri);
        switch (matching) {
            // The caller's selection is ignored: rows are matched by the pref_key carried in
            // values, which must be present.
            case PREF_DEFAULT:
                return dbHelper.getWritableDatabase().update(
                        "preference", values, "pref_key = ?",
                        new String[] {values.get("pref_key").toString()});
            case PREF_ACCOUNT:
                // Matches on both account_id and pref_key taken from values. For example,
                // account_id 3 and pref_key "sig" update rows where account_id = '3' AND pref_key
                // = 'sig', and those two columns are rewritten with the same values.
                return dbHelper.getWritableDatabase().update(
                        "account", values,
                        "account_id = ? AND pref_key = ?",
                        new String[] {values.get("account_id").toString(),
                                values.get("pref_key").toString()});
            case PREF_MIGRATION:
                // Same rule as insert: the flag becomes true only for a "true" pref_value, and one
                // row is reported.
                String val = (String) values.get("pref_value");
                migrationDone = val != null && val.equalsIgnoreCase("true");
                return 1;
            default:
                return -1;
        }
    }
}
