/*
 * Wraps Android SharedPreferences for reading and writing string, int, boolean and long values.
 * Each overload without a pref name passes null, which resolves to the app's default preferences
 * file. A name that StringUtils.isEmpty rejects opens that named file in private mode. Writers get
 * an editor through getPreferences, put one value and commit it. Readers repeat the same
 * empty-name check inline and return the caller's default when the key is missing. hasKey resolves
 * the file the same way and tests only whether a key is present.
 */
package net.daum.android.sticker.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.daum.android.sticker.utils.StringUtils;

public class PreferenceUtils {

	public static void putSharedPreference(Context context, String key, String value) {
		putSharedPreference(context, null, key, value);
	}

	public static void putSharedPreference(Context context, String pref, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context, pref).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, so the value is stored by the time
		// this method returns; its boolean result is not checked.
		editor.commit();
	}

	public static void putSharedPreference(Context context, String key, int value) {
		putSharedPreference(context, null, key, value);
	}

	public static void putSharedPreference(Context context, String pref, String key, int value) {
		SharedPreferences.Editor editor = getPreferences(context, pref).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putSharedPreference(Context context, String key, boolean value) {
		putSharedPreference(context, null, key, value);
	}

	public static void putSharedPreference(Context context, String pref, String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences(context, pref).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putSharedPreference(Context context, String key, long value) {
		putSharedPreference(context, null, key, value);
	}

	public static void putSharedPreference(Context context, String pref, String key, long value) {
		SharedPreferences.Editor editor = getPreferences(context, pref).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static String getSharedPreference(Context context, String key, String defValue) {
		return getSharedPreference(context, null, key, defValue);
	}

	public static String getSharedPreference(Context context, String pref, String key, String defValue) {
		// This is the same choice getPreferences makes, so a value written with a short overload,
		// which passes null, is found by the matching short reader.
		if (StringUtils.isEmpty(pref)) {
			return getPreferences(context, null).getString(key, defValue);
		}
		// SharedPreferences throws a ClassCastException if the key holds another type; defValue is
		// returned only when the key is absent.
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static int getIntegerSharedPreference(Context context, String key, int defValue) {
		return getIntegerSharedPreference(context, null, key, defValue);
	}

	public static int getIntegerSharedPreference(Context context, String pref, String key, int defValue) {
		if (StringUtils.isEmpty(pref)) {
			return getPreferences(context, null).getInt(key, defValue);
		}
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getInt(key, defValue);
	}
	
	public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
		return getBooleanSharedPreference(context, null, key, defValue);
	}
	
	public static boolean getBooleanSharedPreference(Context context, String pref, String key, boolean defValue) {
		if (StringUtils.isEmpty(pref)) {
			return getPreferences(context, null).getBoolean(key, defValue);
		}
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
	
	public static long getLongSharedPreference(Context context, String key, long defValue) {
		return getLongSharedPreference(context, null, key, defValue);
	}
	
	public static long getLongSharedPreference(Context context, String pref, String key, long defValue) {
		if (StringUtils.isEmpty(pref)) {
			return getPreferences(context, null).getLong(key, defValue);
		}
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getLong(key, defValue);
	}

	/**
	 * This is the one place where writers map a pref name to a file; a null name from the short
	 * overloads selects PreferenceManager's default file for the context.
	 */
	private static SharedPreferences getPreferences(Context context, String pref) {
		if (StringUtils.isEmpty(pref)) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
	}

	/**
	 * This reports presence whatever the stored type, so it can tell an unset key from one whose
	 * stored value equals a reader's default.
	 */
	public static boolean hasKey(Context context, String pref, String key) {
		if (StringUtils.isEmpty(pref)) {
			return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
		}
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE).contains(key);
	}

	public static boolean hasKey(Context context, String key) {
		return hasKey(context, null, key);
	}
}
