/*
 * Produces one stable device identifier with a "V1MA" prefix and tracks which identifier the
 * device had before. getDeviceUniqueID resolves the id on the io scheduler. It reuses the static
 * in-memory value, or the one stored in the device_id preferences, when that value carries the
 * prefix; otherwise it hashes the Android ID (or a random UUID) and stores the result.
 * onDeviceIdGenerated then compares the result with the id in the old-id cache file, rewrites the
 * file when they differ, and reports the previous id. requestPermissionAndGetuniqueId is a
 * separate path that derives the id from the telephony device id or a random UUID and hands it to
 * a callback.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DeviceUniqueIdGenerator {

    /**
     * Callback for requestPermissionAndGetuniqueId; both of that method's paths pass null as the
     * old id.
     */
    public static interface UniqueIDResult {

        public void onUniqueID(final String uniqueId, final String oldUniqueId);
    }

    /**
     * Reads an id from a separate preferences file and key, not the ones this class writes, and
     * returns null when it is absent. Reaches the constructor's context through the weak
     * reference.
     */
    public String getOldDeviceID() {
        SharedPreferences pref = contextRef.get().getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        return pref.getString("net.daum.mf.tiara.udid", null);
    }

    /**
     * Removes that key synchronously with commit and leaves the device_id preferences and the
     * old-id cache file untouched.
     */
    public void resetOldDeviceID() {
        SharedPreferences pref = contextRef.get().getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        pref.edit().remove("net.daum.mf.tiara.udid").commit();
    }

    public static final String PREFS_DEVICE_ID = "device_id";

    public static final String PREFS_FILE = "device_id.xml";

    /**
     * resolveDeviceId tests stored ids against this marker with startsWith; a stored value without
     * it is regenerated.
     */
    public static final String MANGO_UUID_PREFIX = "V1MA";

    /**
     * Process-wide cache of the resolved id, null until first resolved. getDeviceUniqueID reads it
     * when the method is called, not when the Observable is subscribed.
     */
    private static volatile String uniqueId;

    /**
     * Id last written to the old-id cache file. Every constructor call reloads it, and it is
     * compared against each newly resolved id.
     */
    private static volatile String savedDeviceId;

    WeakReference<Context> contextRef;

    /**
     * Reads the cache file before storing the context, so creating an instance does file I/O on
     * the calling thread and overwrites the shared savedDeviceId.
     */
    public DeviceUniqueIdGenerator(Context context) {
        savedDeviceId = getSavedDeviceId();
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Hashes with SHA-1, or with MD5 if SHA-1 is unavailable. It prints the digest as an unsigned
     * base-36 number in upper case and then adds the prefix and zero padding.
     */
    private static String hashMangoId(String source) throws NoSuchAlgorithmException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e1) {
            md = MessageDigest.getInstance("MD5");
        }

        byte[] messageDigest;
        md.update(source.getBytes(), 0, source.length());
        messageDigest = md.digest();
        // Signum 1 keeps the value non-negative, so the base-36 text has no minus sign. A 160-bit
        // SHA-1 digest yields at most 31 base-36 digits, so the final id is exactly 35 characters.
        BigInteger result = new BigInteger(1, messageDigest);
        String hashgen = result.toString(36).toUpperCase();
        return addMangoPrefix(hashgen);
    }

    /**
     * Left-pads with zeros to 31 characters after the prefix, so a 28-digit hash becomes "V1MA" +
     * "000" + hash. Input of 31 characters or more is appended unpadded; a 36-character UUID
     * string gives 40 characters.
     */
    public static String addMangoPrefix(String string) {
        StringBuilder builder = new StringBuilder(MANGO_UUID_PREFIX);
        int len = string.length();

        for (; len < 31; len++) {
            builder.append('0');
        }
        builder.append(string);

        return builder.toString();
    }

    /**
     * Writes synchronously with commit and returns its argument, so callers can save and return in
     * one expression.
     */
    private static String saveDeviceId(String deviceId) {
        SharedPreferences preferences =
                MailApplication.getInstance().getApplicationContext().getSharedPreferences(
                        PREFS_FILE, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFS_DEVICE_ID, deviceId).commit();
        return deviceId;
    }

    /**
     * Blocks the calling thread until the io-scheduler work finishes. Any exception, or an empty
     * result, yields a pair of two empty strings.
     */
    public Pair<String, String> getBlockingDeviceUniqueID() {
        try {
            return getDeviceUniqueID().toBlocking().singleOrDefault(new Pair("",""));
        } catch (Exception e) {
            LogUtils.exception("DeviceUniqueIdGenerator", "getBlockingDeviceUniqueID fail", e);
            return new Pair("","");
        }
    }

    /**
     * resolveDeviceId produces the id, and onDeviceIdGenerated records it and pairs it with the
     * previous id. An error in either step becomes a pair of empty strings. Preference and file
     * reads run on the io scheduler.
     */
    public Observable<Pair<String, String>> getDeviceUniqueID() {
        return Observable.just(uniqueId)
                .map(DeviceUniqueIdGenerator::resolveDeviceId)
                .map(DeviceUniqueIdGenerator::onDeviceIdGenerated)
                .onErrorReturn(DeviceUniqueIdGenerator::onDeviceIdError)
                .doOnTerminate(DeviceUniqueIdGenerator::onUuidTerminated)
                .subscribeOn(Schedulers.io());
    }

    private static String resolveDeviceId(String deviceId) {
        // Falls back to the persisted value only when the in-memory cache is empty.
        if (deviceId == null) {
            deviceId = MailApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS_FILE,
                            Context.MODE_PRIVATE).getString(PREFS_DEVICE_ID, null);
        }
        // A stored value without the prefix is treated like a missing one and is replaced.
        boolean isNotSavedUUID = deviceId == null || !deviceId.startsWith(MANGO_UUID_PREFIX);
        if (!isNotSavedUUID) {
            return deviceId;
        }

        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    MailApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtils.makeCrashReport("DeviceUniqueIdGenerator",
                    "[PushRegi] Android-ID fail model:" + Build.MODEL, e);
        }

        //알려진 잘못된 Android ID이거나 없으면 임의의 UUID를 사용
        if ("9774d56d682e549c".equals(androidId) || TextUtils.isEmpty(androidId)) {
            LogUtils.makeCrashReport("DeviceUniqueIdGenerator",
                    "[PushRegi] Android-ID fail id:" + androidId + " model:" + Build.MODEL,
                    new NullPointerException("NoAndroidID"));
            androidId = UUID.randomUUID().toString();
        }

        try {
            LogUtils.i("DeviceUniqueIdGenerator", "update uuid");
            // Stores the hash, so later calls reuse it instead of reading the Android ID again.
            return saveDeviceId(hashMangoId(androidId));
        } catch (Exception e) {
            LogUtils.makeCrashReport(
                    "DeviceUniqueIdGenerator", "[PushRegi] Hashing Fail", e);// wasn't able to hash
            // If hashing throws, the raw Android ID or UUID is stored with only the prefix and
            // padding; a 16-character Android ID gets 15 zeros.
            return saveDeviceId(addMangoPrefix(androidId));
        }
    }

    private static Pair<String, String> onDeviceIdGenerated(String deviceId) {
        uniqueId = deviceId;
        String oldDeviceId = savedDeviceId;
        // sameOrNone is computed before savedDeviceId changes. With a saved "V1MAA" and a new
        // "V1MAB", it is false, the file becomes B and the pair is (B, A). The next call with B
        // finds them equal and returns (B, null).
        boolean sameOrNone = TextUtils.isEmpty(oldDeviceId) || oldDeviceId.equals(uniqueId);
        // Rewrites the cache file only when the id changes, so repeated calls with the same id do
        // not touch the disk.
        if (TextUtils.isEmpty(savedDeviceId) || !savedDeviceId.equals(uniqueId)) {
            savedDeviceId = uniqueId;
            setOldDeviceId(uniqueId);
        }
        String log = new StringBuilder("[PushRegi] ")
                .append("generated deviceId:").append(deviceId)
                .append(" savedDeviceId:")
                .append(sameOrNone ? "Null caused by Same" : oldDeviceId)
                .toString();
        LogUtils.v("DeviceUniqueIdGenerator", log);

        return new Pair<String, String>(uniqueId, sameOrNone ? null : oldDeviceId);
    }

    /**
     * Drops the throwable, so subscribers see empty strings instead of an error.
     */
    private static Pair<String, String> onDeviceIdError(Throwable throwable) {
        LogUtils.e("DeviceUniqueIdGenerator", "[PushRegi] error return default");
        return new Pair<String, String>("", "");
    }

    private static void onUuidTerminated() {
        LogUtils.d("DeviceUniqueIdGenerator", "get uuid done");
    }

    /**
     * A non-empty serial gives a name-based UUID, so the same serial always hashes to the same id;
     * an empty or null serial gives a random UUID. As a side effect, sets the static uniqueId to
     * the unhashed UUID, which callers then overwrite with the hashed result.
     */
    private static String generateUuidDeviceId(String serial) throws NoSuchAlgorithmException {
        try {
            uniqueId = (!TextUtils.isEmpty(serial) ? UUID.nameUUIDFromBytes(serial.getBytes("utf8"))
                    : UUID.randomUUID()).toString();
            return hashMangoId(uniqueId);
        } catch (UnsupportedEncodingException e) {
            // Reached only if the utf8 charset lookup fails; falls back to a random UUID.
            return hashMangoId(UUID.randomUUID().toString());
        }
    }


    /**
     * Unlike getDeviceUniqueID, this path writes the preferences and the static id but neither
     * updates the old-id cache file nor reports a previous id.
     */
    public void requestPermissionAndGetuniqueId(final UniqueIDResult callback) {
        LogUtils.i("DeviceUniqueIdGenerator",
                "[PushRegi] requestPermissionAndGetuniqueId:" + uniqueId);
        final SharedPreferences preferences =
                MailApplication.getInstance().getApplicationContext().getSharedPreferences(
                        PREFS_FILE, Context.MODE_PRIVATE);
        PermissionHelper permhelper = new PermissionHelper(
                MailApplication.getInstance().getApplicationContext());
        permhelper.clean();
        permhelper.clearParam();
        permhelper.addPermissionListener(new PermissionListener() {

            @Override
            public void onPermissionGrant() {
                try {
                    // If this check fails, nothing is stored and the callback is never invoked.
                    if (PermissionHelper.hasPermission(
                            MailApplication.getInstance().getApplicationContext(),
                            "android.permission.READ_PHONE_STATE")) {
                        // Needs the constructor's context to be still reachable through the weak
                        // reference.
                        uniqueId = generateUuidDeviceId(((TelephonyManager) contextRef.get()
                                .getSystemService(Context.TELEPHONY_SERVICE))
                                .getDeviceId());
                        preferences.edit().putString(PREFS_DEVICE_ID, uniqueId).commit();
                        if (callback != null) {
                            callback.onUniqueID(uniqueId, null);
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    LogUtils.makeCrashReport("DeviceUniqueIdGenerator", e.getMessage(), e);
                } catch (SecurityException e) {
                    LogUtils.exception("DeviceUniqueIdGenerator", e.getMessage(), e);
                }
            }

            @Override
            public void onPermissionDeny(List<String> permissions) {
                try {
                    // Denial falls back to a random UUID, so each denial produces a new id.
                    uniqueId = generateUuidDeviceId(null);
                    preferences.edit().putString(PREFS_DEVICE_ID, uniqueId).commit();
                    if (callback != null) {
                        callback.onUniqueID(uniqueId, null);
                    }
                } catch (NoSuchAlgorithmException e) {
                    LogUtils.makeCrashReport("DeviceUniqueIdGenerator", e.getMessage(), e);
                }
            }
        }).addPermission("android.permission.READ_PHONE_STATE").validate();

    }

    /**
     * Removes only the preference, asynchronously with apply. The static uniqueId stays, so
     * getDeviceUniqueID in the same process keeps returning the cached value.
     */
    public static void clearUUIDCache(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        preferences.edit().remove(PREFS_DEVICE_ID).apply();
    }


    /**
     * Returns the first line of the cache file, or an empty string when the file is null, empty,
     * not ready or unreadable.
     */
    public static String getSavedDeviceId() {
        File cacheFile = FileUtils.createOldDeviceIdFile();
        String result = "";

        if (cacheFile != null && cacheFile.length() > 0) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(cacheFile));
                if (bufferedReader.ready()) {
                    // The finally block still closes the reader after this return.
                    return bufferedReader.readLine();
                } else {
                    return "";
                }
            } catch (FileNotFoundException e) {
                LogUtils.exception(e);
            } catch (IOException e) {
                LogUtils.exception(e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Overwrites rather than appends, and readLine in getSavedDeviceId drops the trailing newline
     * again. Write failures are logged and ignored.
     */
    public static void setOldDeviceId(String deviceId) {
        File cacheFile = FileUtils.createOldDeviceIdFile();
        if (cacheFile != null) {
            BufferedWriter bufferedWriter = null;

            try {
                bufferedWriter = new BufferedWriter(new FileWriter(cacheFile, false));
                bufferedWriter.write(deviceId);
                bufferedWriter.newLine();
            } catch (IOException e) {
                LogUtils.exception(e);
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
