/*
 * Static helpers that answer device questions from telephony data, the app locale, build model
 * names, system resources and screen metrics. The only state kept is a fixed set of model names.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Locale;

import net.daum.android.solmail.MailApplication;

public class DeviceUtils {

	/**
	 * 단말의 국가코드를 알아낸다.
	 * 먼저 통신국 국가코드를 알아보고 없으면 SIM정보, 그것도 없으면 서비스 로캘 순으로 가장 정확도가 높은 국가코드를 리턴한다.
	 */
	public static String getCountryCode(Context context) {
		// Tries the network country first, then the SIM country, then the app locale's country;
		// each step runs only when the one before gave an empty code.
		TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
		String code = telephonyMgr.getNetworkCountryIso();
		if ( SStringUtils.isEmpty(code) ) {
			code = telephonyMgr.getSimCountryIso();
			if ( SStringUtils.isEmpty(code) ) {
				code = MailApplication.getInstance().getAppLocale().getCountry();
			}
		}

		// Lowercases with English rules, so isKorea's "kr" comparison works whatever case the
		// source used.
		return (null != code) ? code.toLowerCase(Locale.ENGLISH) : code;
	}

	public static boolean isKorea(Context context) {
		return "kr".equals(getCountryCode(context));
	}

	/**
	 * 단말 언어셋의 국가코드를 알아낸다.(getCountryCode로 알수없을때가 있음)
	 * 알아낸 언어가 한국어이면 true를 리턴한다.
	 */
	public static boolean isKoreaLocale() {
		String language = MailApplication.getInstance().getAppLocale().getLanguage();
		// Both constants have the language "ko", so this is true for any Korean-language locale
		// whatever the country.
		if ( language.equals(Locale.KOREA.getLanguage()) || language.equals(Locale.KOREAN.getLanguage()) )
			return true;
		return false;
	}

	/**
	 * Matched exactly against Build.MODEL; isSupportLandscape reports false only for these names.
	 */
	private static HashSet<String> landscapeUnsupportedModels = new HashSet<String>() {
		{
			add("LG-F300S");
			add("LG-F300K");
			add("LG-F300L");
			add("LG-F200S");
			add("LG-F200K");
			add("LG-F200L");
			add("LG-F100S");
			add("LG-F100K");
			add("LG-F100L");
		}
	};

	public static boolean isSupportLandscape() {
		try {
			return !landscapeUnsupportedModels.contains(Build.MODEL);
		} catch (Throwable e) {
			return true;
		}
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 소프트 네비게이션 바 사용 여부를 알아낸다.
	 * 시스템 설정값이 있으면 그 값을 따르고, 없으면 BACK 키나 HOME 키가 없는 단말을 네비게이션 바 사용 단말로 판단한다.
	 */
	public static boolean isDeviceUseNavigationBar(Context context) {
		int navBarOverride = 0;
		// When the framework resource exists, its boolean decides. Without it, a device that lacks
		// either the BACK or the HOME key is taken to draw a navigation bar.
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			navBarOverride = context.getResources().getBoolean(id) ? 1 : 0;
		}
		else {
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
			if (!hasBackKey || !hasHomeKey) {
				navBarOverride = 1;
			}
		}
		return navBarOverride == 1 ;
	}
	
	public static boolean isLongDevice(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Height over width in the current orientation: 1080x1920 gives 1.78 (false), 1440x2960
		// gives 2.06 (true), 1080x2400 gives 2.22 (false). Landscape gives a ratio below 1, so
		// false.
		double ratio = (float)displayMetrics.heightPixels / (float)displayMetrics.widthPixels;

		return ratio >= 1.8 && ratio < 2.1;
	}

	public static boolean hasCustomSwitchDevice() {
		return Build.MODEL.equals("SHW-M440S") || Build.MODEL.equals("SHW-M440K") || Build.MODEL.equals("SHW-M440L");
	}
	
}
