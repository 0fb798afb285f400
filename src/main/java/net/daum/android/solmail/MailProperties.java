/*
 * Holds app-wide constants: content provider authorities, the database file name, a URI scheme,
 * contact addresses, intent action strings for the mail service, notifications and widgets, web
 * URLs, and Google OAuth client ids. Everything is static and needs no instance. Every method but
 * one returns a fixed value. getAppInfoUrl instead looks its address up through APIS each time it
 * is called.
 */
package net.daum.android.solmail;

import net.daum.android.solmail.api.APIS;
import net.daum.android.solmail.model.ApplicationType;

public class MailProperties {

    public static final String SERVICE_NAME = "ExampleMailApp";

    // Content Provider Authority
    public static final String CONTENT_PROVIDER_AUTHORITY = "net.daum.android.mail.provider.SolContentProvider";
    public static final String PREFERENCE_CONTENT_PROVIDER_AUTHORITY = "net.daum.android.mail.db.PreferenceContentProvider";
    
    public static final String REPORT_SERVICE_NAME = "ma_mail_android";

    public static final String DB_NAME = "daummail.db";

    public static final String SCHEME = "daummail";

    public static final String ADMIN_EMAIL = "mailapp@mail.example";
    public static final String ADMIN_NAME = "ExampleMail";

    public static final String FEEDBACK_EMAIL = "report_mail@mail.example";

    public static String getApplicationNameForUA() {
        return "ExampleMail";
    }

    /**
     * Returns one fixed ApplicationType constant, so nothing in this class lets the type vary at
     * run time.
     */
    public static ApplicationType getApplicationType() {
        return ApplicationType.DAUM;
    }

    /**
     * Intent action strings are matched by exact value against intent filters and receivers, so
     * changing one here breaks any filter still declared with the old string.
     */
    public static final String SERVICE_INTENT = "net.daum.android.mail.service.MAIL_SERVICE";

    public static final String SERVICE_SYNC = "net.daum.android.mail.service.MAIL_SYNC";
    public static final String SERVICE_RESCHEDULE = "net.daum.android.mail.service.MAIL_RESCHEDULE";
    public static final String SERVICE_PUSH = "net.daum.android.mail.service.MAIL_PUSH";
    public static final String SERVICE_IMAP_PUSH = "net.daum.android.mail.service.MAIL_IMAP_PUSH";
    public static final String SERVICE_IMAP_PUSH_STOP = "net.daum.android.mail.service.MAIL_IMAP_PUSH_STOP";
    public static final String SERVICE_AUTOLOGIN = "net.daum.android.mail.service.MAIL_AUTOLOGIN";
    public static final String SERVICE_RESTART = "net.daum.android.mail.service.MAIL_SERVICE_RESTART";
    public static final String SERVICE_WIDGET = "net.daum.android.mail.service.MAIL_SYNC_WIDGET";

    public static final String SERVICE_NOTIFICATION_DELETE_SUCCESS = "net.daum.android.mail.service.MAIL_NOTIFICATION_DELETE_SUCCESS";
    public static final String SERVICE_NOTIFICATION_DELETE_FAILURE = "net.daum.android.mail.service.MAIL_NOTIFICATION_DELETE_FAILURE";
    public static final String SERVICE_NOTIFICATION_DELETE = "net.daum.android.mail.service.MAIL_NOTIFICATION_DELETE";
    public static final String SERVICE_DEVICE_STORAGE_LOW = "net.daum.android.mail.service.DEVICE_STORAGE_LOW";


    /**
     * Actions attached to notification buttons and to closing a notification, compared as plain
     * strings like the service actions above.
     */
    public static final String NOTIFICATION_ACTION_READ = "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ";
    public static final String NOTIFICATION_ACTION_DELETE = "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE";
    public static final String NOTIFICATION_CLOSE = "net.daum.android.mail.notification.MAIL_NOTIFICATION_CLOSE";


    /**
     * Widget actions travel in the intents that widget views fire back to the app, so each value
     * must stay distinct from the others to be told apart.
     */
    public static final String WIDGET_ACTION_CHANGE = "net.daum.android.mail.appwidget.WIDGET_ACCOUNT_CHANGE";
    public static final String WIDGET_ACTION_EMPTY = "net.daum.android.mail.appwidget.WIDGET_EMPTY";
    public static final String WIDGET_ACTION_NAVIGATE = "net.daum.android.mail.appwidget.WIDGET_NAVIGATE";

    public static final String WIDGET_ACTION_WRITE = "net.daum.android.mail.appwidget.WIDGET_WRITE";
    public static final String WIDGET_ACTION_RELOAD = "net.daum.android.mail.appwidget.WIDGET_RELOAD";
    public static final String WIDGET_ACTION_SETTING = "net.daum.android.mail.appwidget.WIDGET_SETTING";
    public static final String WIDGET_ACTION_START = "net.daum.android.mail.appwidget.WIDGET_START_APP";
    public static final String WIDGET_ACTION_FOLDER = "net.daum.android.mail.appwidget.WIDGET_FOLDER";
    public static final String WIDGET_ACTION_MESSAGE = "net.daum.android.mail.appwidget.WIDGET_MESSAGE";


    public static final String DEFAULT_SIGN_URL = "http://mail2.example/mailex/LinkMailAppSignature";

    public static final String APP_HOME_PAGE = "http://mail.sol.example";

    public static final String GOOGLE_AUTH_CLIENT_ID = "YOUR_GOOGLE_AUTH_CLIENT_ID.apps.googleusercontent.com";
    /**
     * GoogleWebAuthActivity passes this id to requestServerAuthCode when it builds its Google
     * sign-in options.
     */
    public static final String GOOGLE_WEB_AUTH_CLIENT_ID = "YOUR_GOOGLE_WEB_AUTH_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Not a constant: the address is resolved through APIS with the app-info key on every call, so
     * it follows whatever APIS returns at that moment.
     */
    public static String getAppInfoUrl() {
        return APIS.getAPI(APIS.APIKey.DAUM_APPINFO);
    }

	/**
	 * Returns a fixed string each time, unlike getAppInfoUrl, which goes through APIS.
	 */
	public static String getFaqURL() {
		return "http://cs.example/m/faq/site/266";
	}

	public static final String URL_NOTICE = "http://mail-notice.example/app/main";
}
