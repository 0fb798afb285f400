/*
 * Keeps typed settings (String, int, boolean, long) in named preference sets. Every value goes to
 * Android SharedPreferences and, once the "preference_migrated" flag is true, also as text to a
 * content provider. The provider's account table is used when the set name contains "account"; its
 * default table is used otherwise. Each public get, put and remove first asks
 * isSupportPreferenceProvider which path applies. Provider-path reads try per-type in-memory
 * caches keyed by set name plus key, then the provider, then SharedPreferences, then the caller's
 * default. The migration methods copy existing SharedPreferences entries into the provider, and
 * setMigrated then switches the flag.
 */
package net.daum.android.solmail.util;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.daum.android.solmail.db.PreferenceContentProvider;

/**
 * Silences the deprecation warnings from android.preference.PreferenceManager and
 * Context.MODE_MULTI_PROCESS, which getPreference and removeKey use.
 */
@SuppressWarnings("deprecation")
public class PreferenceUtils {
    /**
     * Gates the verbose cache-hit and provider logging; with false, those log calls are skipped.
     */
    private static final Boolean debugEnabled = false;

    /**
     * Key names filled in by init; being a set, repeated init calls add nothing new.
     */
    private static HashSet<String> knownPreferenceKeys = new HashSet<String>();

    /**
     * One cache per value type, keyed by set name and key joined with no separator: "default" +
     * "readSize" gives "defaultreadSize". The map is chosen from the runtime type of the value, so
     * a key read once as int and once as long is cached twice, once in each map.
     */
    private static HashMap<String, Boolean> booleanCache = new HashMap<String, Boolean>();
    private static HashMap<String, Integer> integerCache = new HashMap<String, Integer>();
    private static HashMap<String, Long> longCache = new HashMap<String, Long>();
    private static HashMap<String, String> stringCache = new HashMap<String, String>();

    /**
     * Registers a fixed list of key names in knownPreferenceKeys; it reads no storage and leaves
     * the caches untouched.
     */
    public static void init(Application app) {
        knownPreferenceKeys.add("tooltipProfile");
        knownPreferenceKeys.add("fontType");
        knownPreferenceKeys.add("defaultDisplayAccount");
        knownPreferenceKeys.add("specialFolderTotalCount_UNREAD");
        knownPreferenceKeys.add("specialFolderTotalCount_STAR");
        knownPreferenceKeys.add("specialFolderTotalCount_ATTACH");
        knownPreferenceKeys.add("specialFolderUnreadCount_UNREAD");
        knownPreferenceKeys.add("specialFolderUnreadCount_STAR");
        knownPreferenceKeys.add("specialFolderUnreadCount_ATTACH");
        knownPreferenceKeys.add("usePassword");
        knownPreferenceKeys.add("fail_auth_count");
        knownPreferenceKeys.add("swipeType");
        knownPreferenceKeys.add("fontTheme");
        knownPreferenceKeys.add("useImapPush");
        knownPreferenceKeys.add("settingThreadview");
        knownPreferenceKeys.add("cinnamonBaseUrlDev");
        knownPreferenceKeys.add("cinnamonApiUrl");
        knownPreferenceKeys.add("readSize");
        knownPreferenceKeys.add("attch_view_mode");
        knownPreferenceKeys.add("apiServer");
        knownPreferenceKeys.add("useDataWhenAttachPreview");
        knownPreferenceKeys.add("app_info_backup");
        knownPreferenceKeys.add("updateMango");
        knownPreferenceKeys.add("firstRunning");
        knownPreferenceKeys.add("preference_migrated");
        knownPreferenceKeys.add("envMigration");
    }

    /**
     * Goes through the boolean put path, which first caches the flag under
     * "defaultpreference_migrated". The isSupportPreferenceProvider call inside that put then hits
     * the cache. Passing true therefore also stores the flag in the provider's default table, and
     * later calls take the provider path.
     */
    public static void setMigrated(Context context, boolean success) {
        putSharedPreference(context, "preference_migrated", success);
    }

    /**
     * Decides which storage path callers use. It first reads the flag from the SharedPreferences
     * set named "default", and any exception there counts as false. If that gives false, it asks
     * the cache and then the provider's default table and returns that answer directly. It is
     * synchronized on the class and called from the synchronized get and put methods, re-entering
     * the same lock, which Java allows.
     */
    public synchronized static boolean isSupportPreferenceProvider(Context context) {
        boolean ret = false;
        try {
            // migration 확인
            ret = getPreference(context, "default")
                    .getBoolean("preference_migrated", false);
        } catch (Exception e) {
            // ignore
        }
        // Reached when the flag is missing or false in SharedPreferences, or when reading it
        // threw.
        if (ret == false) {
            // db 확인
            return (Boolean) getCachedPreference(context, "default",
                    "preference_migrated", false, new PreferenceInterface<Boolean>() {
                        public Object getPreference(Context context, String pName, String key, Object defaultValue) {
                            return readBooleanPreference(context, pName, key, defaultValue);
                        }
                    });
        }
        if (ret == false) {
            LogUtils.e("Migration", "[migration] db supprt fail");
        }
        return ret;
    }

    /**
     * Reader used by the flag check. A provider value, parsed with changeStringToBoolean, wins.
     * With no row, or a SecurityException during the query, it falls back to SharedPreferences and
     * then to the default.
     */
    private static Object readBooleanPreference(Context context, String pName,
            String key, Object defaultValue) {
        String sdbValue = null;
        // Set names containing "account" go to the account table keyed by that name; all others go
        // to the default table, which ignores the name.
        if (pName.contains("account") == true) {
            sdbValue = queryAccountPreferenceValue(context, pName, key);
        } else {
            sdbValue = queryDefaultPreferenceValue(context, key);
        }

        if (sdbValue == null) {
            return getPreference(context, pName).getBoolean(key, (Boolean) defaultValue);
        }
        return changeStringToBoolean(sdbValue);
    }

    /**
     * Callback that getCachedPreference invokes on a cache miss; it returns Object whatever T is,
     * so callers cast the result back.
     */
    interface PreferenceInterface<T> {
        Object getPreference(Context context, String pName, String key, Object defaultValue);
    }

    /**
     * Returns a cached value when one exists, otherwise the reader's result, which it then caches.
     * The map is chosen from defaultValue's type, so a null String default turns off caching for
     * that call. A miss that ends in the default also caches that default: after
     * getIntegerSharedPreference(ctx, "k", 3) finds nothing, a later call with default 7 returns 3
     * until a put or remove for that key.
     */
    private static Object getCachedPreference(Context context, String pName,
            String key, Object defaultValue, PreferenceInterface preferInterface) {
        String cacheKey = pName + key;

        HashMap map = null;
        if (defaultValue instanceof Long) {
            map = longCache;
        } else if (defaultValue instanceof Integer) {
            map = integerCache;
        } else if (defaultValue instanceof Boolean) {
            map = booleanCache;
        } else if (defaultValue instanceof String) {
            map = stringCache;
        }

        // try to retrieve the value from the cache
        if (map != null && map.containsKey(cacheKey) == true) {
            // cache hit, return the value
            if (debugEnabled == true) {
                LogUtils.v("PreferenceDB", "get cache pName:" + pName + " key:" + key);
            }
            // A hit bypasses both the provider and SharedPreferences, so storage changes made by
            // other means stay hidden until the entry is put, removed or cleared.
            return map.get(cacheKey);
        }

        // cache miss, read the value and update the cache
        try {
            // A failing reader, such as Integer.parseInt on text that is not a number, is
            // reported, and the default is returned without being cached.
            Object obj = preferInterface.getPreference(context, pName, key, defaultValue);
            if (map != null) {
                if (!map.containsKey(cacheKey)) {
                    map.put(cacheKey, obj);
                }
            }

            return obj;
        } catch (Exception e) {
            LogUtils.makeCrashReport("pref:" + pName + " key:" + key, e);
        }

        return defaultValue;
    }

    /**
     * Overwrites the cached value in the map matching data's type; a null value matches no map and
     * leaves the cache as it was. Put methods call this before writing storage, so provider-path
     * reads see the new value even when the provider write fails and is swallowed.
     */
    private static void putCache(String pName, String key, Object data) {
        String cacheKey = pName + key;

        HashMap map = null;
        if (data instanceof Long) {
            map = longCache;
        } else if (data instanceof Integer) {
            map = integerCache;
        } else if (data instanceof Boolean) {
            map = booleanCache;
        } else if (data instanceof String) {
            map = stringCache;
        }

        if (map != null) {
            if (map.containsKey(cacheKey)) {
                map.remove(cacheKey);
            }
            map.put(cacheKey, data);
        }
    }

    /**
     * Removes the key from all four caches, because the value's type is not known at removal time.
     */
    private static void removeCache(String cacheKey) {
        booleanCache.remove(cacheKey);
        integerCache.remove(cacheKey);
        longCache.remove(cacheKey);
        stringCache.remove(cacheKey);
    }

    /**
     * Empties all four caches, including the cached migration flag. The next
     * isSupportPreferenceProvider call that finds the SharedPreferences flag false then asks the
     * provider again.
     */
    private static void clearCache() {
        booleanCache.clear();
        integerCache.clear();
        longCache.clear();
        stringCache.clear();
    }

    /**
     * 기본 설정(DEFAULT)에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putSharedPreference(Context context, String key, String value) {
        putSharedPreference(context, "default", key, value);
    }

    /**
     * 특정 설정에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public synchronized static void putSharedPreference(Context context, String pName, String key,
            String value) {
        // Order is cache, then provider when migrated, then SharedPreferences. The
        // SharedPreferences write happens on both paths, so that copy stays current for the
        // non-provider reads.
        putCache(pName, key, value);
        if (isSupportPreferenceProvider(context) == true) {
            // The set name itself becomes the account_id column value.
            if (pName.contains("account") == true) {
                putAccountPreferenceDB(context, pName, key, value);
            } else {
                putDefaultPreferenceDB(context, key, value);
            }
        }

        SharedPreferences pref = getPreference(context, pName);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        // commit writes synchronously and returns once the write has finished.
        ed.commit();
    }

    /**
     * 기본 설정(DEFAULT)에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putSharedPreference(Context context, String key, int value) {
        putSharedPreference(context, "default", key, value);
    }

    /**
     * 특정 설정에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public synchronized static void putSharedPreference(Context context, String pName, String key,
            int value) {
        Integer valObj = Integer.valueOf(value);
        putCache(pName, key, valObj);
        if (isSupportPreferenceProvider(context) == true) {
            // Stored in the provider as decimal text, so 42 becomes "42", which
            // readIntegerPreference parses back.
            String sdbValue = Integer.toString(value);
            if (pName.contains("account") == true) {
                putAccountPreferenceDB(context, pName, key, sdbValue);
            } else {
                putDefaultPreferenceDB(context, key, sdbValue);
            }
        }

        SharedPreferences pref = getPreference(context, pName);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    /**
     * 기본 설정(DEFAULT)에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putSharedPreference(Context context, String key, boolean value) {
        putSharedPreference(context, "default", key, value);
    }

    /**
     * 특정 설정에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public synchronized static void putSharedPreference(Context context, String pName, String key,
            boolean value) {
        Boolean valObj = Boolean.valueOf(value);
        putCache(pName, key, valObj);
        if (isSupportPreferenceProvider(context) == true) {
            // Stored as "true" or "false"; changeStringToBoolean maps it back, ignoring letter
            // case.
            String sdbValue = changeBooleanToString(value);
            if (pName.contains("account") == true) {
                putAccountPreferenceDB(context, pName, key, sdbValue);
            } else {
                putDefaultPreferenceDB(context, key, sdbValue);
            }
        }

        SharedPreferences pref = getPreference(context, pName);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /**
     * 기본 설정(DEFAULT)에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putSharedPreference(Context context, String key, long value) {
        putSharedPreference(context, "default", key, value);
    }

    /**
     * 특정 설정에 값을 삽입하고 저장한다.
     *
     * @param context
     * @param key
     * @param value
     */
    public synchronized static void putSharedPreference(Context context, String pName, String key,
            long value) {
        Long valObj = Long.valueOf(value);
        putCache(pName, key, valObj);
        if (isSupportPreferenceProvider(context) == true) {
            // Stored as decimal text, so -1L becomes "-1", which readLongPreference parses back
            // with Long.parseLong.
            String sdbValue = Long.toString(value);
            if (pName.contains("account") == true) {
                putAccountPreferenceDB(context, pName, key, sdbValue);
            } else {
                putDefaultPreferenceDB(context, key, sdbValue);
            }
        }

        SharedPreferences pref = getPreference(context, pName);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    /**
     * 기본 설정(DEFAULT)에 stirng 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getSharedPreference(Context context, String key, String defaultValue) {
        return getSharedPreference(context, "default", key,
                defaultValue);
    }

    /**
     * 특정 설정에 string 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public synchronized static String getSharedPreference(Context context, String pName, String key,
            String defaultValue) {
        // On the provider path the answer comes from the cache, the provider or SharedPreferences,
        // in that order; otherwise SharedPreferences alone is read.
        if (isSupportPreferenceProvider(context) == true) {
            return (String) getCachedPreference(context, pName, key, defaultValue,
                    new PreferenceInterface<String>() {
                        public Object getPreference(Context context, String pName, String key,
                                Object defaultValue) {
                            return readStringPreference(context, pName, key, defaultValue);
                        }
                    });
        }

        String value = defaultValue;
        try {
            // getString throws ClassCastException when the key holds another type; the exception
            // is printed and the default returned.
            value = getPreference(context, pName).getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns provider text unchanged; with no provider row it reads the SharedPreferences set and
     * then the default.
     */
    private static Object readStringPreference(Context context, String pName,
            String key, Object defaultValue) {
        String sdbValue = null;
        if (pName.contains("account") == true) {
            sdbValue = queryAccountPreferenceValue(context, pName, key);
        } else {
            sdbValue = queryDefaultPreferenceValue(context, key);
        }

        if (sdbValue == null) {
            return getPreference(context, pName).getString(key, (String) defaultValue);
        }
        return sdbValue;
    }

    /**
     * 기본 설정(DEFAULT)에 integer 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getIntegerSharedPreference(Context context, String key, int defaultValue) {
        return getIntegerSharedPreference(context, "default", key,
                defaultValue);
    }

    /**
     * 특정 설정에 integer 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public synchronized static int getIntegerSharedPreference(Context context, String pName,
            String key, int defaultValue) {
        if (isSupportPreferenceProvider(context) == true) {
            // Boxing the default lets getCachedPreference pick integerCache from its type.
            Integer valObj = Integer.valueOf(defaultValue);
            return (Integer) getCachedPreference(context, pName, key, valObj,
                    new PreferenceInterface<Integer>() {
                        public Object getPreference(Context context, String pName, String key,
                                Object defaultValue) {
                            return readIntegerPreference(context, pName, key, defaultValue);
                        }
                    });
        }

        int value = defaultValue;
        try {
            // A key stored with another type throws here, and the default is kept.
            value = getPreference(context, pName).getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Provider text is parsed with Integer.parseInt, so text such as "true" throws
     * NumberFormatException. getCachedPreference reports that and returns the default.
     */
    private static Object readIntegerPreference(Context context, String pName,
            String key, Object defaultValue) {
        String sdbValue = null;
        if (pName.contains("account") == true) {
            sdbValue = queryAccountPreferenceValue(context, pName, key);
        } else {
            sdbValue = queryDefaultPreferenceValue(context, key);
        }

        if (sdbValue == null) {
            return getPreference(context, pName).getInt(key, (Integer) defaultValue);
        }
        return Integer.parseInt(sdbValue);
    }

    /**
     * 기본 설정(DEFAULT)에 boolean 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanSharedPreference(Context context, String key,
            boolean defaultValue) {
        return getBooleanSharedPreference(context, "default", key,
                defaultValue);
    }

    /**
     * 특정 설정에 boolean 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public synchronized static boolean getBooleanSharedPreference(Context context, String pName,
            String key, boolean defaultValue) {
        // Same lookup order as the string getter, with the result cached in booleanCache.
        if (isSupportPreferenceProvider(context) == true) {
            Boolean valObj = Boolean.valueOf(defaultValue);
            return (Boolean) getCachedPreference(context, pName, key, valObj,
                    new PreferenceInterface<Boolean>() {
                        public Object getPreference(Context context, String pName, String key,
                                Object defaultValue) {
                            return readBooleanValue(context, pName, key, defaultValue);
                        }
                    });
        }

        boolean value = defaultValue;
        try {
            value = getPreference(context, pName).getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Any provider text other than "true" in some letter case, such as "1", reads as false.
     */
    private static Object readBooleanValue(Context context, String pName,
            String key, Object defaultValue) {
        String sdbValue = null;
        if (pName.contains("account") == true) {
            sdbValue = queryAccountPreferenceValue(context, pName, key);
        } else {
            sdbValue = queryDefaultPreferenceValue(context, key);
        }

        if (sdbValue == null) {
            return getPreference(context, pName).getBoolean(key, (Boolean) defaultValue);
        }

        return changeStringToBoolean(sdbValue);
    }

    /**
     * 기본 설정(DEFAULT)에 long 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLongSharedPreference(Context context, String key, long defaultValue) {
        return getLongSharedPreference(context, "default", key,
                defaultValue);
    }

    /**
     * 특정 설정에 long 타입의 값을 가져온다.
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public synchronized static long getLongSharedPreference(Context context, String pName,
            String key, long defaultValue) {
        if (isSupportPreferenceProvider(context) == true) {
            // Boxing the default to Long routes caching to longCache.
            Long valObj = Long.valueOf(defaultValue);
            return (Long) getCachedPreference(context, pName, key, valObj,
                    new PreferenceInterface<Long>() {
                        public Object getPreference(Context context, String pName, String key,
                                Object defaultValue) {
                            return readLongPreference(context, pName, key, defaultValue);
                        }
                    });
        }

        long value = defaultValue;
        try {
            value = getPreference(context, pName).getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Provider text is parsed with Long.parseLong; a parse failure ends in getCachedPreference
     * returning the default.
     */
    private static Object readLongPreference(Context context, String pName,
            String key, Object defaultValue) {
        String sdbValue = null;
        if (pName.contains("account") == true) {
            sdbValue = queryAccountPreferenceValue(context, pName, key);
        } else {
            sdbValue = queryDefaultPreferenceValue(context, key);
        }

        if (sdbValue == null) {
            return getPreference(context, pName).getLong(key, (Long) defaultValue);
        }

        return Long.parseLong(sdbValue);
    }

    /**
     * Default에 값을 생성 또는 추가한다
     *
     * @param context
     * @param key
     * @param val
     */
    public static void putDefaultPreferenceDB(Context context, String key, String val) {
        // Insert-or-update into the provider's default table, with an existence query deciding
        // which. A failure of either write is reported with the calling uid's package name and the
        // URI, then ignored. A failure of the existence query itself is not caught here.
        if (debugEnabled == true) {
            LogUtils.v("PreferenceDB", "putDefaultPreferenceDB key:" + key + " val:" + val);
        }
        Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                "preference/default");
        ContentValues values = new ContentValues();
        values.put("pref_key", key);
        values.put("pref_value", val);

        // key가 Default 설정에 없다면
        if (hasDbKey(context, null, key) == false) {
            try {
                context.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                LogUtils.makeCrashReport(
                        ((context.getPackageManager() != null) ? context.getPackageManager()
                                .getNameForUid(
                                        Binder.getCallingUid()) : "") + " uri:" + uri, e);
                return;
            }
        } else {
            // 값을 갱신한다.
            try {
                // No where clause is passed; which row changes is left to the provider, with the
                // key carried in the values.
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                LogUtils.makeCrashReport(
                        ((context.getPackageManager() != null) ? context.getPackageManager()
                                .getNameForUid(
                                        Binder.getCallingUid()) : "") + " uri:" + uri, e);
                return;
            }
        }
    }

    /**
     * Account에 값을 생성 또는 추가한다.
     *
     * @param context
     * @param account_id
     * @param key
     * @param val
     */
    public static void putAccountPreferenceDB(Context context, String account_id, String key,
            String val) {
        // Account counterpart of putDefaultPreferenceDB, with account_id in each row. hasDbKey
        // checks the account table only when account_id contains "account"; for other names, the
        // insert-or-update choice rests on the default table.
        if (debugEnabled == true) {
            LogUtils.v("PreferenceDB", "putDefaultPreferenceDB " +
                    account_id + " key:" + key + " val:" + val);
        }
        Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                "preference/account"); // uri
        ContentValues values = new ContentValues();
        values.put("account_id", account_id);
        values.put("pref_key", key);
        values.put("pref_value", val);

        // key가 Account 설정에 없다면
        if (hasDbKey(context, account_id, key) == false) {
            try {
                context.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                LogUtils.makeCrashReport(
                        ((context.getPackageManager() != null) ? context.getPackageManager()
                                .getNameForUid(
                                        Binder.getCallingUid()) : "") + " uri:" + uri, e);
                return;
            }
        } else {
            // 값을 갱신한다.
            try {
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                LogUtils.makeCrashReport(
                        ((context.getPackageManager() != null) ? context.getPackageManager()
                                .getNameForUid(
                                        Binder.getCallingUid()) : "") + " uri:" + uri, e);
                return;
            }
        }
    }

    /**
     * default에 속한 preference 추출
     *
     * @param context
     * @param key
     * @return
     */
    private static String queryDefaultPreferenceValue(Context context, String key) {
        // Returns the first pref_value for the key in the default table. It returns null when the
        // query throws SecurityException, yields no cursor or yields no rows; callers treat null
        // as falling back to SharedPreferences.
        if (debugEnabled == true) {
            LogUtils.v("PreferenceDB", "getDefaultPreferenceDB key:" + key);
        }
        String[] projection = new String[] {
                "pref_value"
        };
        String selection = "pref_key=? ";
        String[] selectionArgs = new String[] {
                key
        };
        Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                "preference/default");

        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri,
                    projection, selection, selectionArgs, null);
        } catch (SecurityException se) {
            LogUtils.makeCrashReport("prefer security "
                    + "callingPackageName:"
                    + ((context.getPackageManager() != null) ? context.getPackageManager()
                            .getNameForUid(Binder.getCallingUid()) : ""), se);
            cur = null;
        }

        try {
            // The finally block closes the cursor on every return from here.
            if (cur == null || cur.getCount() == 0) {
                return null;
            }

            // Only the first row is read; further rows for the same key are ignored.
            cur.moveToFirst();
            String val = cur.getString(0);

            return val;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * account에 속한 preference 추출
     *
     * @param context
     * @param account_id account 정보. 토픽명
     * @param key
     * @return
     */
    private static String queryAccountPreferenceValue(Context context, String account_id, String key) {
        // Same lookup in the account table, matching both account_id and key.
        if (debugEnabled == true) {
            LogUtils.v("PreferenceDB", "getAccountPreferenceDB pName:" + account_id + " key:" + key);
        }
        String[] projection = new String[] {
                "pref_value"
        };
        String selection = "account_id=? AND pref_key=? ";
        String[] selectionArgs = new String[] {
                account_id, key
        };
        Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                "preference/account");

        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri,
                    projection, selection, selectionArgs, null);
        } catch (SecurityException se) {
            LogUtils.makeCrashReport("prefer security "
                    + "callingPackageName:"
                    + ((context.getPackageManager() != null) ? context.getPackageManager()
                            .getNameForUid(Binder.getCallingUid()) : ""), se);
            cur = null;
        }

        try {
            if (cur == null || cur.getCount() == 0) {
                return null;
            }

            cur.moveToFirst();
            String val = cur.getString(0);

            return val;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Only "true", in any letter case, gives true; null and every other string give false.
     */
    public static boolean changeStringToBoolean(String sVal) {
        if (sVal != null) {
            if (sVal.equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Picks the table like the put methods, except that a null id also means the default table. A
     * row counts only if the cursor is non-null, non-empty and can move to its first row. Query
     * exceptions propagate to the caller, and finally closes the cursor.
     */
    private static boolean hasDbKey(Context context, String account_id, String key) {
        String[] projection = new String[] {
                "pref_value"
        };
        String selection = null;
        String[] selectionArgs = null;
        Uri uri = null;
        // The null test comes first so contains is never called on null.
        if ((account_id == null)
                || (account_id.contains("account") == false)) {
            selection = "pref_key=? ";
            selectionArgs = new String[] {
                    key
            };
            uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                    "preference/default");
        } else {
            selection = "account_id=? AND pref_key=? ";
            selectionArgs = new String[] {
                    account_id, key
            };
            uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                    "preference/account");
        }

        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri,
                    projection, selection, selectionArgs, null);
            if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
                return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    /**
     * key가 존재하는 가 확인한다.
     *
     * @param context
     * @param pName
     * @param key
     * @return
     */
    public static boolean hasKey(Context context, String pName, String key) {
        // On the provider path, a null or non-account pName checks the default table. Otherwise an
        // empty pName means the SharedPreferences set named "default".
        if (isSupportPreferenceProvider(context) == true) {
            return hasDbKey(context, pName, key);
        } else {
            return getPreference(context, SStringUtils.isEmpty(pName) ? "default" : pName)
                    .contains(key);
        }
    }

    /**
     * key를 삭제한다.
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean removeKey(Context context, String key) {
        // A null set name targets the default table or the "default" SharedPreferences set, and
        // the cache key "default" + key.
        return removeKey(context, null, key);
    }

    /**
     * key를 삭제한다.
     *
     * @param context
     * @param pName
     * @param key
     * @return
     */
    public synchronized static boolean removeKey(Context context, String pName, String key) {
        //key가 없을 경우에는 false 반환
        if (hasKey(context, pName, key) == false) {
            return false;
        }

        //support provider 인 경우
        if (isSupportPreferenceProvider(context) == true) {
            // The null check lets the one-argument overload reach the default table.
            if ((pName != null) && (pName.contains("account") == true)) {
                Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                        "preference/account"); // uri
                String[] selectionArgs = new String[] {
                        pName, key
                };
                context.getContentResolver()
                        .delete(uri, "account_id=? AND pref_key=? ", selectionArgs);
            } else {
                Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                        "preference/default"); // uri
                String[] selectionArgs = new String[] {
                        key
                };
                context.getContentResolver().delete(uri, "pref_key=? ", selectionArgs);
            }
        } else {
            //editor 객체 생성
            SharedPreferences pref = null;
            if (SStringUtils.isEmpty(pName) == true) {
                pref = getPreference(context, "default");
            } else {
                // Opens the named set the same way getPreference does for a non-empty name.
                pref = context.getSharedPreferences(pName, Context.MODE_MULTI_PROCESS);
            }
            SharedPreferences.Editor ed = pref.edit();

            //key 삭제
            ed.remove(key);
            ed.commit();
        }

        // The cache key uses "default" for an empty name, matching the key built by the getters
        // and puts. For example, removeKey(ctx, "fontType") drops "defaultfontType" from whichever
        // cache holds it.
        removeCache((SStringUtils.isEmpty(pName) ? "default" : pName) + key);
        return true;
    }

    /**
     * 특정 설정 파일들을 모두 삭제한다.
     *
     * @param context
     * @param pName 삭제할 설정 파일명
     * @return 삭제 결과
     */
    public synchronized static boolean deleteSharedPreference(Context context, String pName) {
        // On the provider path, deletes every account-table row whose account_id equals pName and
        // returns true only if at least one row went. Default-table rows and the SharedPreferences
        // copy are not deleted. Otherwise it deletes the set's XML file and returns File.delete's
        // result.
        if (PreferenceUtils.isSupportPreferenceProvider(context) == true) {
            Uri uri = Uri.withAppendedPath(PreferenceContentProvider.CONTENT_URI,
                    "preference/account");
            String[] selectionArgs = new String[] {
                    pName
            };
            int changeRow = context
                    .getContentResolver()
                    .delete(uri, "account_id=?", selectionArgs);
            // Clears the caches of every set, not just pName, since cache keys are not grouped by
            // set name.
            clearCache();
            if (changeRow > 0) {
                return true;
            } else {
                LogUtils.e("[account] delete setting info fail");
            }

            return false;
        } else {
            // The parent of the files directory is the app data directory, so pName "account1"
            // gives <data dir>/shared_prefs/account1.xml.
            File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/" + pName
                    + ".xml");
            return dir.delete();
        }
    }

    /**
     * 설정 객체 구하기
     *
     * @param context context 객체
     * @return 설정 객체
     */
    public static SharedPreferences getPreference(Context context) {
        // Returns the set named "default", not the PreferenceManager default set, which only an
        // empty name selects.
        return getPreference(context, "default");
    }

    /**
     * @param context context 객체
     * @param pName 구하려는 preference명
     * @return 설정 객체
     */
    public static SharedPreferences getPreference(Context context, String pName) {
        // A name that SStringUtils.isEmpty accepts selects the app's default shared preferences;
        // any other name opens a named set with MODE_MULTI_PROCESS.
        if (SStringUtils.isEmpty(pName) == true) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            return context.getSharedPreferences(pName, Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * Copies every entry of the named SharedPreferences set into the provider's default table as
     * toString text, so 5 becomes "5" and true becomes "true", which the typed readers parse. It
     * calls putDefaultPreferenceDB directly, so it runs before the migration flag is set and
     * leaves the caches alone. An exception stops the copy, and entries already copied stay.
     */
    public static void migrationDefaultKey(Context context, String pName) {
        SharedPreferences preference = getPreference(context, pName);
        try {
            Map allEntries = preference.getAll();
            LogUtils.i(
                    "Migration",
                    "[migration] migrationDefaultKey allEntries.size() : "
                            + allEntries.size() + ", pName : " + pName);

            for (Map.Entry entry : (Set<Map.Entry>) allEntries.entrySet()) {
                LogUtils.d("Migration", "[migration] map values " + entry.getKey() + ": "
                        + entry.getValue().toString());
                putDefaultPreferenceDB(context, (String) entry.getKey(), entry.getValue()
                        .toString());
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport("Migration", "[migration] migrationAccountSettingKey fail", e);
        }
    }

    /**
     * Same copy into the account table, using pName as every row's account_id, so readers that
     * pass the same pName find these rows.
     */
    public static void migrationAccountKey(Context context, String pName) {
        SharedPreferences preference = getPreference(context, pName);
        try {
            Map allEntries = preference.getAll();
            LogUtils.i(
                    "Migration",
                    "[migration] migrationAccountKey  allEntries.size() : "
                            + allEntries.size() + ", pName : " + pName);

            for (Map.Entry entry : (Set<Map.Entry>) allEntries.entrySet()) {
                LogUtils.d("Migration", "[migration] map values " + entry.getKey() + ": "
                        + entry.getValue().toString());
                putAccountPreferenceDB(context, pName, (String) entry.getKey(), entry.getValue()
                        .toString());
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport("Migration", "[migration] migrationAccountSettingKey fail", e);
        }
    }

    /**
     * Inverse of changeStringToBoolean, producing the exact "true" or "false" text the provider
     * path stores.
     */
    public static String changeBooleanToString(boolean bVal) {
        if (bVal == true) {
            return "true";
        } else {
            return "false";
        }
    }
}
