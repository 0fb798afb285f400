/*
 * Holds the notification type codes and the id bases and ranges used to build notification ids,
 * and hands out NotificationHelper instances. Per-account ids are formed as base plus account id.
 */
package net.daum.android.solmail.notification;

public class NotificationHelperFactory {
    public static final int NOTI_TYPE_NEWMAIL = 10;
    public static final int NOTI_TYPE_CONFIRMSENTMAIL = 11;

    public static final int NOTI_ID_SERVICE_ALIVE_FORG = 99;
    public static final int NOTI_ID_CAMPAIGN = 100;
    public static final int NOTI_ID_BASE_NEW_MAIL = 1000;
    public static final int NOTI_ID_BASE_CONFIRM_MAIL = 1100;
    public static final int NOTI_ID_BASE_AUTHFAIL = 1200;
    public static final int NOTI_ID_DOWNLOAD_SERVICE_FORGROUND = 9999;
    /**
     * Resolves to 9998, one below the foreground download id.
     */
    public static final int NOTI_ID_DOWNLOAD_SERVICE_FOR_FORG_NOTI = NOTI_ID_DOWNLOAD_SERVICE_FORGROUND-1;
    public static final int NOTI_ID_BASE_DOWNLOAD = 10000;
    public static final int NOTI_ID_BASE_REMINDER = 30000;

    public static final int NOTI_ID_BASE_SEND_SUCCESS = 20000;

    public static final int NOTI_ID_BASE_SEND_AUTH_ERROR = 20100; //인증실패 관련
    public static final int NOTI_ID_BASE_SEND_FAIL = 20200;

    /**
     * The download and reminder ranges are 10000 wide, so download ids run from 10000 and reminder
     * ids from 30000.
     */
    public static final int NOTI_ID_BASE_DOWNLOAD_RANGE = 10000;
    public static final int NOTI_ID_BASE_REMINDER_RANGE = 10000;

    public static final int NOTI_ID_BASE_UPLOADER = 22000;
    /**
     * Uploader ids may use 1000 values starting at 22000.
     */
    public static final int NOTI_ID_BASE_UPLOADER_RANGE = 1000; //uploader 사용가능 id range


    private NotificationHelperFactory() {}

    /**
     * Returns a new MailNotification on every call, and each construction reruns channel sync.
     */
    public static NotificationHelper create() {
        return new MailNotification();
    }
}
