package prefs;

import android.util.Log;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.preference.PreferenceUtils;
import app.ui.Logger2;

/**
 * The settings store of the older version (the default SharedPreferences), read by the settings
 * migration (app.migration.MigrationStep type 0). A key counts only when the current store lacks
 * it and the old store has it, so a newer value is never overwritten.
 */
public final class LegacyPrefsReader {
    public final SharedPreferences preferences;
    /** The migration passes 19 as kind; nothing here depends on it. */
    public LegacyPrefsReader(Context context, int kind) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean hasValue(Context context, String key) {
        boolean needed = !PreferenceUtils.containsKey(context, key) && preferences.contains(key);
        Logger2.printLog(Log.INFO, "MigrationSetting", "[migration] needMigrationOldKey [" + key + "] = " + needed);
        return needed;
    }

    /** A missing old value counts as true. A failure is only logged. */
    public void copyBoolean(Context context, String key) {
        try {
            if (hasValue(context, key)) {
                boolean value = preferences.getBoolean(key, true);
                Logger2.printLog(Log.VERBOSE, "MigrationSetting", "[migration] migrationSettingKey old " + key + " migration " + value);
                PreferenceUtils.putBoolean(context, key, value);
            }
        } catch (Throwable t) {
            Logger2.error("MigrationSetting", "[migration] migrationSettingKey fail", t);
        }
    }

    public void copyInt(Context context, int defaultValue, String key) {
        try {
            if (hasValue(context, key)) {
                int value = preferences.getInt(key, defaultValue);
                Logger2.printLog(Log.VERBOSE, "MigrationSetting", "[migration] migrationSettingKey old " + key + " migration " + value);
                PreferenceUtils.putInt(context, value, key);
            }
        } catch (Throwable t) {
            Logger2.error("MigrationSetting", "[migration] migrationSettingKey fail", t);
        }
    }
}
