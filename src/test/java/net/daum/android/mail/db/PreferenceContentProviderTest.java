package net.daum.android.mail.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference provider that the manifest declares: stored rows come back; the migration flag too. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceContentProviderTest {

    @Test
    public void storesPreferencesAndTheMigrationFlag() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Appends "preference/default" to the provider's base URI; the migration flag uses
        // "preference/migration" instead.
        Uri prefs = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI, "preference/default");
        ContentValues row = new ContentValues();
        row.put("pref_key", "fontTheme");
        row.put("pref_value", "2");
        resolver.insert(prefs, row);
        // Selects the row by key with a bound argument; try-with-resources closes the cursor.
        try (Cursor c = resolver.query(prefs, new String[] {"pref_value"}, "pref_key = ?", new String[] {"fontTheme"}, null)) {
            // The result of moveToFirst isn't checked, so an empty cursor makes getString throw
            // instead of failing the assertion.
            c.moveToFirst();
            assertEquals("2", c.getString(0));
        }

        Uri migration = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI, "preference/migration");
        ContentValues flag = new ContentValues();
        flag.put("pref_value", "TRUE");
        // The flag row carries only a value, with no key.
        resolver.insert(migration, flag);
        // A null projection; column 0 is expected to hold the flag.
        try (Cursor c = resolver.query(migration, null, null, null, null)) {
            c.moveToFirst();
            // The flag was stored as "TRUE" and must come back as "true".
            assertEquals("true", c.getString(0));
        }
    }
}
