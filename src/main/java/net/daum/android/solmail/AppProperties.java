/*
 * Holds fixed settings shared across the app: identifiers, the database name, the URI scheme,
 * contact addresses, IMAP timeouts in milliseconds and a few getters that return constant values.
 * Only isEnableJavaScript reads runtime state, taking it from shared preferences.
 */
package net.daum.android.solmail;

import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.util.PreferenceUtils;

public class AppProperties {
    public static final String GOOGLE_AUTH_CLIENT_ID = "GOOGLE_AUTH_CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com";
    public static final String GOOGLE_WEB_AUTH_CLIENT_ID = "GOOGLE_WEB_AUTH_CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com";
    public static final String PKG_NAME = "net.daum.android.mail";
    public static final String DB_NAME = "daummail.db";
    public static final String SCHEME = "daummail";
    public static final String ADMIN_NAME = "DaumMail";
    public static final String ADMIN_EMAIL = "admin@mail.example";
    public static final String SERVICE_NAME = "DaumMailApp";
    public static final String REPORT_SERVICE_NAME = "ma_mail_android";

    public static final String FEEDBACK_EMAIL = "feedback@mail.example";

    // 푸시 관련 처리 프로퍼티
    public static int SETTING_PUSH_UPDATE_VERSION = 1035;

    public static final int IMAP_CONNECT_TIMEOUT = 55000; // 55초
    public static final int IMAP_READ_TIMEOUT = 55000; // 55초

    /**
     * Reads the preference on every call without caching, and returns false while the
     * "javascript_enable_flag" key has never been set.
     */
    public static boolean isEnableJavaScript() {
        return PreferenceUtils.getBooleanSharedPreference(MailApplication.getInstance().getApplicationContext(), "javascript_enable_flag", false);
    }

    public static boolean isTestCode() {
        return false;
    }

    public static ApplicationType getApplicationType() {
        return ApplicationType.DAUM;
    }

    public static String getApplicationNameForUA() {
        return "DaumMail";
    }

    public static int getNotiColorResource() {
        return R.color.mail_noti_color_blue;
    }
}
