/*
 * Holds only string constants: custom URI scheme names, Android package names of other apps, and
 * remote icon and page locations. Nothing here builds intents; callers such as
 * startOrInstallDaumApp pass a package constant to Intent.setPackage.
 */
package net.daum.android.solmail.util;

public final class CustomScheme {
    public static final String DAUM_APP_SCHEME = "daumapps";
    public static final String SMS = "sms";
    /**
     * Unlike the other scheme names, this value ends with ':', so it works as a ready URI prefix
     * rather than a bare scheme name.
     */
    public static final String EMAIL = "mailto:";
    public static final String SOL_CALENDAR_SCHEME = "solcal";
    public static final String APPS_WITH_SEND_ACTION = "apps_with_send_action";

    public static final String SOL_CALENDAR_PACKAGE = "net.daum.android.solcalendar";
    public static final String DAUM_APP_PACKAGE = "net.daum.android.daum";
    /**
     * Holds the same package string as a constant further down this class, so the two names are
     * interchangeable.
     */
    public static final String DAUMKAKAO_KAKAOTALK_SCHEME = "kakaotalk";
    public static final String DAUMKAKAO_KAKAOTALK_PACKAGE = "com.kakao.talk";
    public static final String DAUM_MAIL_PKG_NAME = "net.daum.android.mail";
    public static final String DAUM_MAIL_DEV_PKG_NAME = "net.daum.android.maildev";
    public static final String SOL_MAIL_PKG_NAME = "net.daum.android.solmail";
    public static final String WHATS_APP_PKG_NAME = "com.whatsapp";
    public static final String SKYPE_PKG_NAME = "com.skype.raider";
    public static final String TWITTER_PKG_NAME = "com.twitter.android";
    public static final String GOOGLE_PLUS_PKG_NAME = "com.google.android.apps.plus";
    public static final String KAKAO_TALK_PKG_NAME = "com.kakao.talk";
    public static final String GOOGLE_HANGOUT_PKG_NAME = "com.google.android.talk";

    public static final String DAUM_APP_ICON = "http://cdn.example/app_icon/menu_ico_app_portal.png";
    public static final String DAUM_MORE_ICON = "http://cdn.example/app_icon/menu_ico_app_more.png";
    public static final String SOL_CALENDAR_ICON = "http://cdn.example/app_icon/menu_ico_app_calendar.png";

    public static final String DAUM_MORE_URL = "http://m.portal.example/apps";
}
