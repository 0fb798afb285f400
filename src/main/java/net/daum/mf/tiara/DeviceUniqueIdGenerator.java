/*
 * Produces a device identifier that is kept in a static field and persisted in shared preferences.
 * Otherwise it is derived by SHA-1 hashing the Android ID with the telephony device id or, lacking
 * that, the Wi-Fi MAC address. The helper getters return null when their source is unavailable,
 * and getDeviceUniqueId returns an empty string when no id can be built.
 */
package net.daum.mf.tiara;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

import net.daum.mf.common.PermissionUtils;

public final class DeviceUniqueIdGenerator {
	private static final String UDID_KEY = "net.daum.mf.tiara.udid";
	/**
	 * Also holds an empty string after a failed build, so the failure is not retried in this
	 * process.
	 */
	private static String cachedDeviceUniqueId = null;

	public static String getMacAddress(Context context) {
		if (context != null) {

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = null;
			// getSystemService may return null; the resulting NullPointerException is swallowed
			// and treated as having no Wi-Fi info.
			try {
				wifiInfo = wifi.getConnectionInfo();
			} catch (NullPointerException e) {
			}
			if (wifiInfo == null)
				return null;

			return wifiInfo.getMacAddress(); // can be null
		}
		return null;
	}

	public static String getTelephonyDeviceId(Context context) {
		String deviceId = null;

		if ((context != null)
				&& (PermissionUtils.hasPermission(context,
						"android.permission.READ_PHONE_STATE"))
				&& (context.getPackageManager().hasSystemFeature(
						"android.hardware.telephony"))) {
			TelephonyManager mTelephony = (TelephonyManager) context
					.getSystemService("phone");

			// Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, for which no device id is read.
			if ((mTelephony != null) && (mTelephony.getPhoneType() != 0)) {
				deviceId = mTelephony.getDeviceId();
			}
		}

		return deviceId;
	}

	public static String getAndroidId(Context context) {
		if (context == null) {
			return null;
		}
		return Settings.Secure.getString(context.getContentResolver(),
				"android_id");
	}

	private static String buildMd5Id(String android_id, String tm_did,
			String wifi_mac) {
		String udid = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(android_id.getBytes(), 0, android_id.length());
			md.update("tiara".getBytes(), 0, 5);

			MessageDigest md2 = MessageDigest.getInstance("MD5");
			if (!TextUtils.isEmpty(tm_did)) {
				md2.update(tm_did.getBytes(), 0, tm_did.length());
				md2.update("tiara".getBytes(), 0, 5);
			} else if (!TextUtils.isEmpty(wifi_mac)) {
				md2.update(wifi_mac.getBytes(), 0, wifi_mac.length());
				md2.update("tiara".getBytes(), 0, 5);
			} else {
				md2 = null;
			}
			String md5 = new BigInteger(1, md.digest()).toString(36)
					.toUpperCase();
			String md52 = md2 != null ? new BigInteger(1, md2.digest())
					.toString(36).toUpperCase() : "";

			int padding = 0;
			StringBuilder sb = new StringBuilder("MU");
			for (padding = md5.length(); padding < 25; padding++) {
				sb.append('0');
			}
			sb.append(md5);

			sb.append('-');
			for (padding = md52.length(); padding < 25; padding++) {
				sb.append('0');
			}
			sb.append(md52);
			udid = sb.toString();
		} catch (Exception ex) {
		}
		return udid;
	}

	/**
	 * Returns null when there is neither a telephony id nor a MAC, or when android_id is null,
	 * because that exception is swallowed.
	 */
	private static String buildSha1Id(String android_id, String tm_did,
			String wifi_mac) {
		String sha1 = null;
		try {
			MessageDigest sha11 = MessageDigest.getInstance("SHA-1");
			sha11.update(android_id.getBytes(), 0, android_id.length());
			if (!TextUtils.isEmpty(tm_did)) {
				sha11.update(tm_did.getBytes(), 0, tm_did.length());
			} else {
				if (TextUtils.isEmpty(wifi_mac)) {
					return sha1;
				}
				sha11.update(wifi_mac.getBytes(), 0, wifi_mac.length());
			}

			sha11.update("tiara".getBytes(), 0, 5);

			// A 160-bit digest needs at most 31 base-36 digits, since 36^31 exceeds 2^160. The
			// zero padding therefore always gives "MU" plus 31 characters, 33 in all.
			sha1 = new BigInteger(1, sha11.digest()).toString(36).toUpperCase();
			int padding = 0;
			StringBuilder sb = new StringBuilder("MU");
			for (padding = sha1.length(); padding < 31; padding++) {
				sb.append('0');
			}
			sb.append(sha1);
			sha1 = sb.toString();
		} catch (Exception localException) {
		}
		return sha1;
	}

	public static String getDeviceUniqueId(Context context) {
		String udid;
		if (cachedDeviceUniqueId != null) {
			udid = cachedDeviceUniqueId;
		} else {
			// The second check under the lock stops concurrent first calls from building and
			// storing the id twice.
			synchronized (DeviceUniqueIdGenerator.class) {
				if (cachedDeviceUniqueId != null) {
					udid = cachedDeviceUniqueId;
				} else {
					SharedPreferences prf = context.getSharedPreferences(
							"net.daum.android.tiara", 0);

					udid = prf.getString("net.daum.mf.tiara.udid", null);
					if (TextUtils.isEmpty(udid)) {
						String tm_did = getTelephonyDeviceId(context);
						String wifi_mac = getMacAddress(context);
						String android_id = getAndroidId(context);
						// Gives up when there is no telephony id and the phone-state permission is
						// missing, even if a MAC exists. Otherwise the SHA-1 id is built and
						// assigned to udid, and a null or empty result also gives up.
						if (((TextUtils.isEmpty(tm_did)) && (!PermissionUtils
								.hasPermission(context,
										"android.permission.READ_PHONE_STATE")))
								|| (TextUtils.isEmpty(udid = buildSha1Id(android_id,
										tm_did, wifi_mac)))) {
							// The empty result is cached but not persisted, so a new process tries
							// again.
							cachedDeviceUniqueId = "";
							udid = "";
						} else {
							cachedDeviceUniqueId = udid;

							// Persisting lets later processes read the same id back from
							// preferences instead of recomputing it.
							SharedPreferences.Editor editor = prf.edit();

							if (editor != null) {
								editor.putString("net.daum.mf.tiara.udid",
										udid);
								editor.commit();
							}
							udid = cachedDeviceUniqueId;
						}
					} else {
						cachedDeviceUniqueId = udid;
					}
				}
			}
		}
		return udid;
	}

	private DeviceUniqueIdGenerator() {
	}
}
