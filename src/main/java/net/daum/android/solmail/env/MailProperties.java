/*
 * Holds the app's shared constants and the lookups for its server-linked addresses. The constants
 * are intent action strings for services, widgets and notifications, content provider authorities
 * and millisecond time units. Each getter reads the AppInfo currently held by MailApplication on
 * every call. It returns that object's value when AppInfo exists and the value is non-empty.
 * Otherwise it falls back to a built-in default, chosen in some getters by the application type
 * and the device locale. A getter called before AppInfo is loaded therefore returns the default,
 * and the same call later can return the server value.
 */
package net.daum.android.solmail.env;

import android.text.TextUtils;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.PreferenceUtils;

public class MailProperties {

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String SERVICE_AUTOLOGIN = "net.daum.android.mail.service.MAIL_AUTOLOGIN";
	public static final String SERVICE_RESCHEDULE = "net.daum.android.mail.service.MAIL_RESCHEDULE";
	public static final String SERVICE_RESET_REMINDER_WHEN_BOOT = "net.daum.android.mail.service.SERVICE_RESET_REMINDER_WHEN_BOOT";
	// service id
	public static final String SERVICE_PUSH = "net.daum.android.mail.service.MAIL_PUSH";

	public static final String SERVICE_IMAP_PUSH = "net.daum.android.mail.service.MAIL_IMAP_PUSH";
	public static final String SERVICE_IMAP_PUSH_STOP = "net.daum.android.mail.service.MAIL_IMAP_PUSH_STOP";
	public static final String SERVICE_IMAP_PUSH_RESYNC = "net.daum.android.mail.service.MAIL_IMAP_PUSH_RESYNC";
	public static final String SERVICE_SYNC = "net.daum.android.mail.service.MAIL_SYNC";
	public static final String SERVICE_WIDGET = "net.daum.android.mail.service.MAIL_SYNC_WIDGET";
	public static final String SERVICE_DEVICE_STORAGE_LOW = "net.daum.android.mail.service.DEVICE_STORAGE_LOW";
	public static final String SERVICE_INTENT = "net.daum.android.mail.service.MAIL_SERVICE";
	
	// widget ids
	public static final String WIDGET_ACTION_START = "net.daum.android.mail.appwidget.WIDGET_START_APP";
	public static final String WIDGET_ACTION_FOLDER = "net.daum.android.mail.appwidget.WIDGET_FOLDER";
	public static final String WIDGET_ACTION_MESSAGE = "net.daum.android.mail.appwidget.WIDGET_MESSAGE";
	public static final String WIDGET_ACTION_WRITE_TO_ME = "net.daum.android.mail.appwidget.WIDGET_WRITE_TO_ME";
	public static final String WIDGET_ACTION_NAVIGATE = "net.daum.android.mail.appwidget.WIDGET_NAVIGATE";
	public static final String WIDGET_ACTION_WRITE = "net.daum.android.mail.appwidget.WIDGET_WRITE";
	public static final String WIDGET_ACTION_RELOAD = "net.daum.android.mail.appwidget.WIDGET_RELOAD";
	public static final String WIDGET_ACTION_SETTING = "net.daum.android.mail.appwidget.WIDGET_SETTING";
	
	// notification action
	public static final String NOTIFICATION_ACTION_READ = "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ";
	public static final String NOTIFICATION_ACTION_DELETE = "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE";
	public static final String NOTIFICATION_ACTION_STOP_UPLOAD = "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_STOP_UPLOAD";
	public static final String NOTIFICATION_ACTION_STOP_DOWNLOAD = "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_STOP_DOWNLOAD";
	public static final String SERVICE_NOTIFICATION_DELETE = "net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE";

	public static final String SERVICE_REMINDER = "net.daum.android.mail.service.REMINDER";
	public static final String SERVICE_INTERVAL = "net.daum.android.mail.service.INTERVAL";

	/**
	 * Evaluated in int arithmetic and then widened: 1000 * 60 * 5 = 300000 ms, which is well
	 * inside the int range.
	 */
	public static final long IMAP_PUSH_CHECK_DURATION = 1000 * 60 * 5; // 5min

	public final static String SIMPLE_REPLY_SUGGESTION_PROVIDER_AUTHORITY = "net.daum.android.mail.SimpleReplySuggestionProvider";
	public static final String CONTENT_PROVIDER_AUTHORITY = "net.daum.android.mail.provider.SolContentProvider";
	public static final String PREFERENCE_CONTENT_PROVIDER_AUTHORITY = "net.daum.android.mail.db.PreferenceContentProvider";
	
	/**
	 * The units build on each other as long values, so a day is 24 * 60 * 60 * 1000 = 86400000 ms
	 * with no int overflow.
	 */
	public static final long MILLSEC_UNIT_SEC = 1000;
	public static final long MILLSEC_UNIT_MIN = 60 * MILLSEC_UNIT_SEC;
	public static final long MILLSEC_UNIT_HOUR = 60 * MILLSEC_UNIT_MIN;
	public static final long MILLSEC_UNIT_DAY = 24 * MILLSEC_UNIT_HOUR;
	public static final long MILLSEC_UNIT_EVENT_INTERVAL = MILLSEC_UNIT_DAY;
	public static final boolean SUPPORT_FINISH_ACTIVITY_AFTER_READ_MOVE_ACTION = true;

	/**
	 * A null AppInfo is mapped to "" so that the single TextUtils.isEmpty check covers three
	 * cases: no AppInfo, a null field and an empty field. In each case the default for the current
	 * application type is used.
	 */
	public static final String getNoticeUrl() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getNoticeUrl();
		if (TextUtils.isEmpty(url)) {
			if (AppProperties.getApplicationType() == ApplicationType.SOL) {
				url = "http://www.mailapp.example/notice?bbsId=mailAppNoti";
			} else {
				url = "http://notice.mailapp.example/app/main";
			}
		}
		return url;
	}

	/**
	 * Uses the same AppInfo-then-default lookup as the notice URL, with one more level for the SOL
	 * type. There the default also depends on whether the device has a Korean locale.
	 */
	public static final String getFaqUrl() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getFaqUrl();
		if (TextUtils.isEmpty(url)) {
			if (AppProperties.getApplicationType() == ApplicationType.SOL) {
				if(DeviceUtils.isKoreaLocale()) {
					url = "http://faq.mailapp.example/tagged/FAQ-in-Korean";
				} else {
					url = "http://faq.mailapp.example/tagged/FAQ-in-English";
				}
			} else {
				url = "http://cs.mailapp.example/m/faq/site/266";
			}
		}
		return url;
	}

	/**
	 * Has a single default, with no split by application type.
	 */
	public static final String getSearchUrl() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getWebSearchUrl();
		if (TextUtils.isEmpty(url)) {
			url = "http://m.mailapp.example/mobile/Top?cmd=OpenSearchboxCmd&openType=openWithExec";
		}
		return url;
	}

	/**
	 * Uses two fallbacks: first the AppInfo value, then the shared preference "cinnamonApiUrl".
	 * Only when that preference is unset is the built-in address returned.
	 */
	public static final String getCinnamonUrl() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getCinnamonUrl();
		if (TextUtils.isEmpty(url)) {
			url = PreferenceUtils.getSharedPreference(MailApplication.getInstance().getApplicationContext(), "cinnamonApiUrl",
					"https://cmail.mailapp.example");
		}
		return url;
	}
	
	/**
	 * Uses the AppInfo value when present, otherwise one fixed default.
	 */
	public static final String getCSAskUrl() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getCsAskUrl();
		if (TextUtils.isEmpty(url)) {
			url = "http://cs.mailapp.example/m/ask?serviceId=266&categoryId=14495";
		}
		return url;
	}

	/**
	 * For the SOL type, the language parameter is appended after the lookup. It is added whether
	 * the URL came from AppInfo or from the default, so a Korean locale gives "...?lang=ko" and
	 * any other locale gives "...?lang=en".
	 */
	public static final String getHomePage() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getBlogUrl();
		if (TextUtils.isEmpty(url)) {
			if (AppProperties.getApplicationType() == ApplicationType.SOL) {
				url = "http://blog.mailapp.example";
			} else {
				url = "http://blog.mailapp.example";
			}
		}
		if (AppProperties.getApplicationType() == ApplicationType.SOL) {
			url += ("?lang=" + (DeviceUtils.isKoreaLocale() ? "ko" : "en"));
		}
		return url;
	}

	/**
	 * With no AppInfo value, the SOL type gets its store listing page and other types get a
	 * separate link page.
	 */
	public static final String getDefaultSignUrl() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getSignUrl();
		if (TextUtils.isEmpty(url)) {
			if (AppProperties.getApplicationType() == ApplicationType.SOL) {
				url = "https://play.google.com/store/apps/details?id=net.daum.android.solmail";
			} else {
				url = "http://www.mailapp.example/LinkMailAppSignature";
			}
		}
		return url;
	}

	/**
	 * Returns a bare host name rather than a URL, using the same AppInfo-then-default pattern.
	 */
	public static final String getConfirmMailDomain() {
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		String url = (appInfo == null) ? "" : appInfo.getConfirmMailDomain();
		if (TextUtils.isEmpty(url)) {
			url = "confirm.mailapp.example";
		}
		return url;
	}
	/**
	 * Always returns the constant; it does not consult AppInfo.
	 */
	public static String getClientId() {
		return "YOUR_CLIENT_ID.apps.googleusercontent.com";
	}
}
