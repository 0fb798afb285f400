/*
 * Builds a user-agent string from the OS release, default locale, app name and app version, and
 * caches it in a static field.
 */
package net.daum.mf.login.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import net.daum.mf.login.common.misc.AppVersion;

public final class HttpProtocolUtils {

	private static String userAgent;

	private HttpProtocolUtils() {

	}

	public static String getUserAgent(Context context, String appName) {
		// After the first non-empty result, later calls return the cached string whatever appName
		// or context they pass.
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = String.format("DaumMobileApp (Linux; U; Android %s; %s-%s) %s/%s",
					Build.VERSION.RELEASE, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(),
					appName, AppVersion.getVersionName(context));
		}
		return userAgent;
	}
}
