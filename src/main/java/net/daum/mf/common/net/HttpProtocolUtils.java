package net.daum.mf.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import net.daum.mf.misc.AppVersion;

/**
 * HTTP 관련 유틸리티 클래스.
 */
public final class HttpProtocolUtils {
	private static String cachedUserAgent;

	private HttpProtocolUtils() {
	}

	/**
	 * 다음 애플리케이션용 User-Agent 리턴.
	 * 
	 * @param context Context
	 * @param appName 애플리케이션 이름
	 * @return User-Agent
	 */
	public static String getUserAgent(Context context, String appName) {
		// Built once per process. Later calls return the first string whatever context or appName
		// they pass, so a later locale change is not reflected.
		if (TextUtils.isEmpty(cachedUserAgent)) {
			cachedUserAgent = String.format("DaumMobileApp (Linux; U; Android %s; %s-%s) %s/%s", Build.VERSION.RELEASE,
					Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), appName, AppVersion.getVersion(context));
		}
		return cachedUserAgent;
	}
}
