/*
 * Records app usage analytics by handing click, page and structured events to TiaraManager. It
 * also logs each click and event under the "TIARA" tag, and can record Crashlytics Answers content
 * views. Clicks are named by the section, page and action string constants below. The page's
 * unique id comes from pageUniqueMap, so setPageUniqueForActivity must run for an activity before
 * the three-argument sendClick can report clicks for that page; unregistered pages are dropped,
 * except "WIDGETS" and "CustomToolbar". Structured events go through sendEvent, which serializes
 * parameters with Gson. sendUserSettingEvent and sendAccountInfo send periodic snapshots that
 * ExpireValidator keys throttle. All state is static and shared process-wide.
 */
package net.daum.android.solmail.log;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ExpireValidator;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.tiara.TiaraAppCompatBaseActivity;
import net.daum.mf.tiara.TiaraEventTrackParamsBuilder;
import net.daum.mf.tiara.TiaraManager;

public class TrackedLogManager {
    /**
     * The click constants below join their words with a single space, as in "toolbar reply", and
     * several EventName labels use an underscore, as in "readAdMail2_swipe". These match the two
     * separator values.
     */
    public static final String SEPERATOR_CLICK = " ";
    public static final String SEPERATOR_EVENT = "_";

    /**
     * These values are the same as the literal "on" and "off" that sendUserSettingEvent reports
     * for the confirm-push setting.
     */
    public static final String ON = "on";
    public static final String OFF = "off";

    /**
     * Zero means not yet stamped. getPageUniqueForActivity("WIDGETS") sets it to the current time
     * on first use and returns that same value on every later call while the process lives.
     */
    static long widgetsPageTime;
    /**
     * Works like widgetsPageTime, but for the "CustomToolbar" page name: it is stamped once,
     * lazily, and then reused as that page's unique id.
     */
    static long customToolbarPageTime;

    /**
     * Used as the section for every event sent through sendEventAll, activate and sendFirstEvent.
     * In debug builds sendEvent turns it into "debug_MAIN_MANGO".
     */
    public static final String CATEGORY_APP = "MAIN_MANGO";
    public static final String CATEGORY_WIDGET = "WIDGET";
    public static final String CATEGORY_NOTIFICATION = "NOTIFICATION";

    /* ACTION */
    public static final String CLICK_ACTION_START_FOLDER = "startFolder";
    public static final String CLICK_ACTION_HOME = "action home";             // 1페인 화면 시작하기,메인
    public static final String CLICK_ACTION_HOME2 = "action home2";            // 2페인 화면 시작하기,메인
    public static final String CLICK_ACTION_WRITE_TO_ME = "action write_to_me";
    public static final String CLICK_ACTION_WRITE = "action write";            // 새 편지 쓰기
    public static final String CLICK_ACTION_FOLDER = "action folder";           // 폴더 목록 시작하기
    public static final String CLICK_ACTION_FOLDER_EX = "action exFolder";         // 폴더 목록 시작하기, EX
    public static final String CLICK_ACTION_MESSAGE = "action message";          // 메시지 목록 시작하기
    public static final String CLICK_ACTION_MESSAGE_EX = "action exMessage";        // 메시지 목록 시작하기, EX
    public static final String CLICK_ACTION_SENDTO = "action sendto";           // 보내기
    public static final String CLICK_ACTION_SEND_MULTIPLE = "action sendMulti";     // 여러개 보내기
    public static final String CLICK_ACTION_SEND = "action send";
    public static final String CLICK_ACTION_MAILTO = "action mailto";

    /**
     * Settings-screen action names are single camelCase tokens with no separator, unlike the
     * "action ..." names above.
     */
    public static final String CLICK_ACTION_CLEAR_STORAGE = "clearStorageSetting";     // Self Client 저장공간 정리
    public static final String CLICK_ACTION_CLEAR_ACCOUNT_STORAGE = "clearStorage";     // Self Client 계정별 저장공간 정리
    public static final String CLICK_ACTION_ACCOUNT_SETTING = "accountsetting"; // 계정 설정
    public static final String CLICK_ACTION_ACCOUNT_ADD = "accountadd";          // 계정 추가
    public static final String CLICK_ACTION_USE_DATA_ATTACH_PREVIEW = "attachPreviewUseData";
    public static final String CLICK_ACTION_CHANGE_PASSWORD = "changePassword";
    public static final String CLICK_ACTION_EDIT_SAVING_FOLDER = "editSavingFolder";
    public static final String CLICK_ACTION_EDIT_BADGE_SETTING = "editBadgeSetting";
    public static final String CLICK_ACTION_REMINDER_ALARM_TYPE = "reminderAlarmType";
    public static final String CLICK_ACTION_SET_PASSWORD = "setPassword";
    public static final String CLICK_ACTION_SET_FINGERPRINT_PASSWORD = "setFingerPrintPassword";

    public static final String CLICK_ACTION_LANGUAGE = "language";
    public static final String CLICK_ACTION_ROTATION = "rotation";
    public static final String CLICK_ACTION_SWIPETYPE = "swipetype";
    public static final String CLICK_ACTION_FONTSIZE = "fontsize";
    public static final String CLICK_ACTION_READSIZE = "readsize";
    public static final String CLICK_ACTION_THREADVIEW = "threadview";
    public static final String CLICK_ACTION_UNREADBADGE = "unreadbadge";
    public static final String CLICK_ACTION_PREVIEW = "preview";
    public static final String CLICK_ACTION_FONTTYPE = "fonttype";
    public static final String CLICK_ACTION_TOOLBAR_TYPE = "toolbartype";
    public static final String CLICK_ACTION_OPTIMIZE = "optimize";
    public static final String CLICK_ACTION_IMAGEVIEW = "viewImage";

    public static final String CLICK_ACTION_NOTICE = "notice";        // 공지사항
    public static final String CLICK_ACTION_FAQ = "outlink faq";           // FAQ
    public static final String CLICK_ACTION_CSCENTER = "outlink cscenter";
    public static final String CLICK_ACTION_USERVOICE = "outlink uservoice";     // 고객의 소리
    public static final String CLICK_ACTION_HOMEPAGE = "blog";           // 블로그
    public static final String CLICK_ACTION_EMAIL = "outlink email";        // 메일문의
    public static final String CLICK_ACTION_TWITTER = "outlink twitter";      // 트위터
    public static final String CLICK_ACTION_FACEBOOK = "outlink facebook";     // 페이스북
    public static final String CLICK_ACTION_LICENSE = "license";       // 라이센스
    public static final String CLICK_ACTION_WIDGET_CHANGEACCOUNT = "changeaccount"; // 계정 변경 클릭
    public static final String CLICK_ACTION_WIDGET_SETTING = "setting";       // 설정 클릭
    public static final String CLICK_ACTION_WIDGET_STARTAPP = "startapp";      // 앱 실행 클릭
    public static final String CLICK_ACTION_WIDGET_WRITE = "write";         // 새 편지 쓰기 클릭
    public static final String CLICK_ACTION_WIDGET_WRITE_TO_ME = "write_to_me";
    public static final String CLICK_ACTION_WIDGET_RELOAD = "reload";        // 새로고침 클릭
    public static final String CLICK_ACTION_WIDGET_NAVIGATE = "navigate";      // 네비게이션 바 클릭
    public static final String CLICK_ACTION_WIDGET_FOLDER = "folder";          // 폴더 목록 클릭
    public static final String CLICK_ACTION_WIDGET_MESSAGE = "message";         // 메시지 목록 클릭
    public static final String CLICK_ACTION_UPDATE = "playStoreUpdate";


    /**
     * Click names for list-item swipe gestures, one for each swipe result.
     */
    public static final String CLICK_ACTION_SWIPE_DELETE = "swipe delete";
    public static final String CLICK_ACTION_SWIPE_ARCHIVE = "swipe archive";

    /* ACCOUNT */
    public static final String CLICK_ACCOUNT_PRESET = "preset";
    /**
     * Click names for the manual account-setup form, one for each field the user changes.
     */
    public static final String CLICK_ACCOUNT_MANUAL_SETTING_PROTOCOL = "manual protocol";
    public static final String CLICK_ACCOUNT_MANUAL_SETTING_SECURITY = "manual security";
    public static final String CLICK_ACCOUNT_MANUAL_SETTING_NEED_LOGIN = "manual need_login";
    public static final String CLICK_ACCOUNT_MANUAL_SETTING_DELETE_SERVER = "manual delete_server";

    /* SETTING */
    public static final String CLICK_SETTING_NORMAL = "NormalSetting";
    public static final String CLICK_SETTING_APPINFO = "AppInfoSetting";
    public static final String CLICK_SETTING_CUSTOMER = "CustomerSetting"; // 고객지원 설정
    public static final String CLICK_SETTING_ALARM = "AlarmSetting";       // 알림 설정
    public static final String CLICK_SETTING_PASSWORD = "PasswordSetting";    // 패스코드 설정
    public static final String CLICK_SETTING_MANAGE_APP = "ManageAppSetting";
    public static final String CLICK_SETTING_SET_SYNCTIME = "setSyncTime";  // 동기화 간격 설정
    public static final String CLICK_SETTING_DELETE_ACCOUNT = "deleteAccount";  // 계정 삭제
    public static final String CLICK_SETTING_SET_DEFAULT_SEND = "setDefaultSendAccount";  // 기본 보내기 계정 설정
    public static final String CLICK_SETTING_SIGN_STATUS = "signStatus";  // 서명 사용 설정
    public static final String CLICK_SETTING_EDIT_SIGN_INFO = "editSignInfo";  // 서명 설정
    public static final String CLICK_SETTING_CREATE_FOLDER = "createFolder";  // 폴더 생성
    public static final String CLICK_SETTING_EDIT_ACCOUNT_INFO = "editAccountInfo";  // 계정 설정
    public static final String CLICK_SETTING_NEW_MAIL_STATUS = "newMailStatus";  // 새 메일 알림 사용 설정
    public static final String CLICK_SETTING_IMAP_PUSH = "imapPush";  // 즉시 알림
    public static final String CLICK_SETTING_ALARM_DETAIL_TYPE = "notification_alarm_type";  // 알림 종류 설정
    public static final String CLICK_SETTING_ALARM_DETAIL_TYPE_HEADUP = "notification_alarm_headup";  // 바로 팝업
    public static final String CLICK_SETTING_ALARM_DETAIL_DENY_TIME = "alarmDetailDenyTime";  // 알림 거부 설정
    public static final String CLICK_SETTING_WIDGET_FOLDER = "widgetFolder";  // 위젯 폴더 설정
    public static final String CLICK_SETTING_WIDGET_LIST_B = "widgetListB";
    public static final String CLICK_SETTING_WIDGET_LIST_W = "widgetListW";
    public static final String CLICK_SETTING_WIDGET_WRITE_TO_ME = "widgetWriteToMe";  // 위젯 쓰기 설정
    public static final String CLICK_SETTING_NOTI_FORBID_TO_ALLOW_FOLDER = "notification_alarm_forbid_to_allow_folder";  // 에외 알림 보관함 설정
    public static final String CLICK_SETTING_NOTI_FORBID_FOLDER = "notification_alarm_forbid_folder";  // 알림 거부 보관함 설정
    public static final String CLICK_SETTING_NOTI_FORBID_KEYWORD = "notification_alarm_forbid_keyword";  // 키워드 알림
    public static final String CLICK_SETTING_SELECT_NEW_MAIL_KEYWORD_FILTER = "selectNewMailPushKeyWordFilter";  // 키워드 필터 설정 수신
    public static final String CLICK_SETTING_SELECT_NEW_MAIL_MAILBOX_FILTER = "selectNewMailPushMailBoxFilter";
    public static final String CLICK_SETTING_NEW_MAIL_PREVIEW = "newMailPreview";  // 새메일 미리보기 설정
    public static final String CLICK_SETTING_CMAIL_STATUS = "sentNotiStatus";  // 전송 알림 설정
    public static final String CLICK_SETTING_ATTACH_PICKER_CALLER = "AttachPickerCaller";    // 첨부 선택 소스
    public static final String CLICK_SETTING_FOLDER_UNREAD = "folderUnread";    // 읽지 않은 편지 수 표시
    public static final String CLICK_SETTING_DAUM_EMPTY_FOLDER = "emptyDaumFolder";    // 폴더 비우기


    /* TOOLBAR_CONTACT */
    public static final String CLICK_ADDRESSINFO = "addressinfo";     // 주소 정보

    /* TOOLBAR_LIST */
    public static final String CLICK_TOOLBAR_GO_EDIT = "toolbar edit";
    public static final String CLICK_TOOLBAR_UNCHECK_ALL = "toolbar uncheckall";
    public static final String CLICK_TOOLBAR_RESIZE_CONTENT = "toolbar resizecontent";
    public static final String CLICK_TOOLBAR_CHECK_ALL = "toolbar checkall";
    public static final String CLICK_TOOLBAR_SPAM = "toolbar spam";
    public static final String CLICK_TOOLBAR_CANCELSPAM = "toolbar cancelspam";
    public static final String CLICK_TOOLBAR_DELETESENT = "toolbar deletesent";
    public static final String CLICK_TOOLBAR_READ = "toolbar read";
    public static final String CLICK_TOOLBAR_UNREAD = "toolbar unread";
    public static final String CLICK_TOOLBAR_DELETE = "toolbar delete";
    public static final String CLICK_TOOLBAR_FULLDELETE = "toolbar fulldelete";
    public static final String CLICK_TOOLBAR_ARCHIVE = "toolbar archive";
    public static final String CLICK_TOOLBAR_MOVE = "toolbar move";
    public static final String CLICK_TOOLBAR_MORE_LIST = "toolbar moreList";
    public static final String CLICK_TOOLBAR_BACK = "toolbar back";
    public static final String CLICK_TOOLBAR_SEARCH = "toolbar search";
    public static final String CLICK_TOOLBAR_RELOAD = "toolbar reload";

    /* TOOLBAR_READ */
    public static final String CLICK_TOOLBAR_REPLY = "toolbar reply";
    public static final String CLICK_TOOLBAR_REPLYALL = "toolbar replyall";
    public static final String CLICK_TOOLBAR_TRANSMIT = "toolbar transmit";
    public static final String CLICK_TOOLBAR_REWRITE = "toolbar rewrite";
    public static final String CLICK_TOOLBAR_MORE_READ = "toolbar moreRead";
    public static final String CLICK_TOOLBAR_CANCELSENT = "toolbar cancelsent";
    public static final String CLICK_TOOLBAR_PRINT = "toolbar print";
    public static final String CLICK_TOOLBAR_RAW = "toolbar showRaw";
    public static final String CLICK_TOOLBAR_DISALLOW_IMAGE = "toolbar disallowimage";

    /* READ */
    public static final String CLICK_READ_LONGCLICK_DOWNLOAD_IMAGE = "readLongClick Download";
    /**
     * Long-press menu choices on a read mail body. Each one shares the "readLongClick" prefix and
     * differs only in its second word.
     */
    public static final String CLICK_READ_LONGCLICK_DOWNLOAD_IMAGE_INLINE = "readLongClick DownloadInline";
    public static final String CLICK_READ_LONGCLICK_SHOW_IMAGE = "readLongClick ShowImage";
    public static final String CLICK_READ_LONGCLICK_OPEN_URL = "readLongClick OpenUrl";
    public static final String CLICK_READ_LONGCLICK_COPY_URL = "readLongClick CopyUrl";
    public static final String CLICK_READ_ATTACH_VIEW_MODE = "attachViewMode";

    /* ADDRESS */
    public static final String CLICK_ADDRESS = "address";
    public static final String CLICK_ADDRESS_TO = "address to";
    public static final String CLICK_ADDRESS_CC = "address cc";
    public static final String CLICK_ADDRESS_BCC = "address bcc";
    public static final String CLICK_ADDRESSBUBBLE = "addressBubble";
    public static final String CLICK_CHANGE_SENDER = "change sender";

    /* RIGHTMENU */
    public static final String CLICK_DRAFT = "draft";
    public static final String CLICK_SEND = "send";
    public static final String CLICK_FILTER = "filter";
    public static final String CLICK_CHECK = "check";

    /* RIGHTMENU_FILTER */
    public static final String CLICK_FILTER_UNREAD = "filter unread";
    public static final String CLICK_FILTER_STAR = "filter star";
    public static final String CLICK_FILTER_ATTACH = "filter attach";
    public static final String CLICK_FILTER_NONE = "filter none";
    /**
     * Folder shortcuts in the right-side menu share the "folder" prefix, while the filters above
     * share "filter".
     */
    public static final String CLICK_FOLDER_COMMON = "folder common";
    public static final String CLICK_FOLDER_WRITESELF = "writeself";
    public static final String CLICK_FOLDER_UNREAD = "folder unread";
    public static final String CLICK_FOLDER_IMPORTANT = "folder important";
    public static final String CLICK_FOLDER_SENTNOTI = "folder sentnoti";
    public static final String CLICK_FOLDER_ATTACH = "folder attach";
    public static final String CLICK_FOLDER_RESERVE = "folder reserve";
    public static final String CLICK_FOLDER_COMBINE = "folder combine";

    /* TOP_MENU */
    public static final String CLICK_MENU_WRITE = "menu write";
    public static final String CLICK_MENU_SEND = "menu send";
    public static final String CLICK_MENU_REFRESH = "menu refresh";
    public static final String CLICK_MENU_SAVE = "menu save";
    public static final String CLICK_MENU_FONTTHEME = "menu fonttheme";
    public static final String CLICK_MENU_DISALLOW_IMAGE = "menu disallowimage";
    public static final String CLICK_MENU_RESIZE_CONTENT = "menu resizecontent";
    public static final String CLICK_MENU_SETTING = "menu setting";

    /* READ_ATTACHMENT */
    public static final String CLICK_DOWNLOAD_REQUEST = "download save";
    public static final String CLICK_DOWNLOAD_CANCEL = "download cancel";
    public static final String CLICK_DOWNLOAD_AND_SHOW_REQUEST = "download show";
    public static final String CLICK_DOWNLOAD_AND_VIEWER_REQUEST = "download innerViewer";
    public static final String CLICK_DOWNLOAD_SELECT_THREAD_MAIL = "selectThreadMail";
    public static final String CLICK_DOWNLOAD_EXPAND_THREAD_MAIL = "expandThreadMail";
    public static final String CLICK_DOWNLOAD_EXPAND_THREAD_MAIL_PASSIVE = "expandThreadMailPassive";
    public static final String CLICK_DOWNLOAD_COLLAPSE_THREAD_MAIL_BODY = "collapseThreadMailBody";
    public static final String CLICK_DOWNLOAD_ALL = "download all";
    public static final String CLICK_DOWNLOAD_BIG = "download big";
    public static final String CLICK_DOWNLOAD_OPENFOLDER = "download openfolder";
    public static final String CLICK_DOWNLOAD_FULL_MESSAGE = "downloadfullmessage";
    public static final String CLICK_DOWNLOAD_FILENAME = "download filename";
    public static final String CLICK_DOWNLOAD_FAIL_RELOAD = "loadFailReload";

    /* READ_ACTION */
    public static final String CLICK_PREV_ICON = "prevIcon";

    /* CONTACT */
    public static final String CLICK_DONE = "done";
    public static final String CLICK_TOME = "tome";

    /* WRITE */
    public static final String CLICK_READ_SHOW_IMAGE_TOGGLE_ADDRESS = "toggleShowImageAddress";

    public static final String CLICK_READ_SHOW_IMAGE_TOGGLE = "toggleShowImageAll";
    public static final String CLICK_BUBBLE_ADD_DAUM_ADDRESS = "bubble addDaumAddress";
    public static final String CLICK_BUBBLE_DENY_DAUM_ADDRESS = "bubble blockAddress";
    public static final String CLICK_BUBBLE_ADD_ADDRESS = "bubble addAddress";
    public static final String CLICK_BUBBLE_REMOVE_DENY_DAUM_ADDRESS = "bubble removeBlockAddress";

    /* READ_SHORTCUT */
    public static final String CLICK_BUBBLE_WRITE_MAIL = "bubble writemail";

    /* STICKER */
    public static final String CLICK_STICKER_PREFIX = "sticker";

    /* SEARCH */
    public static final String CLICK_SEARCH_DETAIL_OPTION_OPEN = "search detail option open";
    public static final String CLICK_SEARCH_DETAIL_OPTION_CLOSE = "search detail option close";
    public static final String CLICK_SEARCH_UNCHECK_ALL = "search uncheck all";
    public static final String CLICK_SEARCH_WEB = "searchweb";
    public static final String CLICK_SEARCH_HISTORY = "search_history";

    /* REMINDER */
    public static final String CLICK_REMINDER = "showRemider";
    public static final String CLICK_REMINDER_SET = "reminder set";
    public static final String CLICK_REMINDER_CANCEL = "reminder cancel";

    /* PUSH EVENT */
    public static final String CLICK_PUSH_SETTING_EVENT_GO_SETTING = "pusheventDialog ok";
    public static final String CLICK_PUSH_SETTING_EVENT_GO_CANCEL = "pusheventDialog cancel";
    public static final String CLICK_PUSH_SETTING_EVENT_GO_DISMISS = "pusheventDialog no";

    /* PUSH_ON_OFF */
    public static final String CLICK_PUSH_ON = "push on";
    public static final String CLICK_PUSH_OFF = "push off";

    /* RECOMMEND */
    public static final String CLICK_RECOMMEND = "recommend";

    /* RECOMMEND_DIALOG */
    public static final String CLICK_POSTFIX_OPEN = "open";
    public static final String CLICK_POSTFIX_INSTALL = "install";

    /* PREFIX */
    public static final String CLICK_LONG = "long";
    public static final String CLICK_LEFTMENU_CLICK = "sidemenu click";
    public static final String CLICK_LEFTMENU_SWIPE = "sidemenu swipe";
    public static final String CLICK_LIST_ITEM_EDIT_MODE = "listitemEditmode";
    public static final String CLICK_LIST_MORE = "more";
    public static final String CLICK_LIST_ITEM = "listitem";
    public static final String CLICK_SERVICE = "provider";

    /* GNB_LAUNCHER */
    public static final String CLICK_GNB_SOLCALENDER = "gnb solcalendar";
    public static final String CLICK_GNB_KAKAOTALK = "gnb kakaotalk";

    /**
     * Attachment picker choices and the two attachment view modes share the "attach" prefix.
     */
    public static final String CLICK_ATTACH_FILE = "attach file";
    public static final String CLICK_ATTACH_IMAGE = "attach image";
    public static final String CLICK_ATTACH_CAMERA = "attach camera";
    public static final String CLICK_ATTACH_STICKER = "attach sticker";
    public static final String CLICK_ATTACH_MORE = "attach more";
    public static final String CLICK_ATTACH_VIEW_LIST = "attach view list";
    public static final String CLICK_ATTACH_VIEW_THUMBNAIL = "attach view thumbnail";

    public static final String CLICK_SIDE_ACCOUNT_SELECT = "selectAccount";
    public static final String CLICK_SIDE_ADD_ACCOUNT = "addAccount";

    public static final String CLICK_START_FOLDER = "start_folder";
    public static final String CLICK_FOLDER = "go_folder";
    public static final String CLICK_STAR = "star";

    public static final String CLICK_SEARCH = "search";
    public static final String CLICK_WRITE = "write";
    public static final String CLICK_SEND_MEMO = "send memo";
    public static final String CLICK_BACK_PRESS = "backPressed";
    public static final String CLICK_SETTING = "setting";
    public static final String CLICK_TOGGLECC = "togglecc";
    public static final String CLICK_DOWNLOADINFO = "downloadinfo";

    public static final String CLICK_SIMPLE_REPLY = "shoSimpleReply";
    public static final String CLICK_SIMPLE_REPLY_SEND = "simpleReply send";
    public static final String CLICK_SIMPLE_REPLY_CUSTOM = "simpleReply custom";
    public static final String CLICK_SIMPLE_REPLY_SELECT = "simpleReply select";
    public static final String CLICK_SIMPLE_REPLY_CANCEL = "simpleReply cancel";

    public static final String CLICK_FLIPPING = "flipping";
    public static final String CLICK_FLIPPING_START = "flippingStart";
    public static final String CLICK_USE_SWIPE_FOR_ARCHIVE = "swipeenv";


    public static final String CLICK_GO_EDIT_BY_CHECKBOX = "editByCheckbox";

    public static final String CLICK_CANCEL = "cancel";
    /* TIARA */

    public static final String EVENT_SEND_ATTACH_BIG = "big";
    /**
     * Short lowercase values that describe the attachments of a sent mail and the attachment view
     * mode, for use as event labels.
     */
    public static final String EVENT_SEND_ATTACH_ALL = "all";
    public static final String EVENT_SEND_ATTACH_NONE = "none";
    public static final String EVENT_SEND_ATTACH_NORMAL = "normal";
    public static final String EVENT_SEND_ATTACH_VIEW_MODE_LIST = "list";
    public static final String EVENT_SEND_ATTACH_VIEW_MODE_THUMBNAIL = "thumbnail";

    /**
     * Click names for the empty-folder view, the go-to-top action and the two refresh triggers,
     * pull and button.
     */
    public static final String CLICK_FOLDER_EMPTY = "empty";
    public static final String CLICK_FOLDER_EMPTY_CLICK = "emptyClick";
    public static final String CLICK_GOTOP = "gotop";
    public static final String CLICK_REFRESH_BY_PULL = "refresh pull";
    public static final String CLICK_REFRESH_BY_BUTTON = "refresh button";


    //use activity simple class name for key
    public final static Map<String, Long> pageUniqueMap = new HashMap<String, Long>();

    /**
     * getName() supplies the category argument that sendEvent passes to
     * TiaraEventTrackParamsBuilder.createTiaraEventBuilder. The labels are sent exactly as
     * written, including their mixed case such as "Account" and "UserSetting", so changing a label
     * changes the category that is reported.
     */
    public enum EventCategory {
        WRITE("write"),
        READ("read"),
        GENERAL("general"),
        ACCOUNT("Account"),
        SETTING("UserSetting");

        String label;

        EventCategory(String label) {
            this.label = label;
        }

        public final String getName() {
            return label;
        }
    }

    /**
     * Only getName() is used, and sendFirstEvent sends it as the label of the single FIRST_CLICK
     * event.
     */
    public enum FirstEventCategory {
        MENU("menu"),
        WRITE("write"),
        SEARCH("search"),
        EDIT("edit"),
        READ("read"),
        STAR("star");

        String label;

        FirstEventCategory(String label) {
            this.label = label;
        }

        public final String getName() {
            return label;
        }
    }

    /**
     * Each label becomes the event name in sendEvent. sendAccountInfo picks one of the
     * ACCOUNT_HOST_* entries from the number of accounts, and sendUserSettingEvent uses the USE_*
     * and STATUS_* entries.
     */
    public enum EventName {
        READ_ATTACH_MAIL("readAttachMail"),
        READ_SHOW_ATTACHMENT("showAttachment"),
        READ_TO_ME_MAIL("readToMe"),
        READ_AD_MAIL("readAdMail2"),
        READ_FOLDER_ID("readFolderType2"),
        READ_AD_MAIL_SWIPE("readAdMail2_swipe"),
        READ_FOLDER_ID_SWIPE("readFolderType2_swipe"),

        USE_FONTTYPE("FontType"),
        USE_ATTACH_PREVIEW("AttachPreview"),
        USE_DISPLAY_PREVIEW("displayPreview"),
        USE_SWIPE("SwipeType"),
        USE_DATA_SAVER("RestrictBackgroundData"),
        USE_SIGN("UseSign"),
        USE_THREADVIEW("ThreadView"),

        STATUS_SYNC_INTERVAL("SyncInterval"),
        STATUS_FONTSIZE("FontSize"),
        STATUS_NEW_MAIL_PUSH("NewMailPush"),
        STATUS_CONFIRM_MAIL_PUSH("ConfirmPushFlag"),
        STATUS_START_FOLDER("startFolder"),
        STATUS_SYNC_OFF_FOLDER("syncOffFolder2"),
        STATUS_NOTIFICATION_EXCEPT_KEYWORD("notifiationExceptKeyword"),

        ACCOUNT_ADD_DOMAIN("addAccountDomain"),
        ACCOUNT_TYPE("Type"),
        ACCOUNT_HOST_1("Host1"),
        ACCOUNT_HOST_2("Host2"),
        ACCOUNT_HOST_3("Host3"),
        ACCOUNT_HOST_4("Host4"),
        /**
         * Chosen by sendAccountInfo when there are five or more accounts.
         */
        ACCOUNT_HOST_N("Hostmany"),
        ACCOUNT_COUNT("Count"),

        SEND_BY_CINNAMON("cinnamonSend"),
        SEND_BY_SMTP("smtpSend"),
        SEND_TOME("cinnamonTome"),
        SEND_MULTI_RECIPIENT("multiSend"),
        SEND_UPLOAD_ATTACH_EXT("sendAttachmentExt"),

        SEND_TYPE("sendType"),
        ATTACH_MODE("attachViewMode"),
        EVALUATION("Evaluation"),
        DB_UPDATE_VERSION("dbUpdateVersion"),

        FIRST_CLICK("firstClick"),

        SEARCH_KEYWORDS("searchKeywords"),

        UPDATE_LAYER("updateLayer");

        String label;

        EventName(String label) {
            this.label = label;
        }

        public final String getName() {
            return label;
        }
    }

    /**
     * Builds the click parameters with null as the builder's fifth argument and passes the item
     * counts through unchanged; the short overload passes -1 for both. This method is synchronized
     * on the class, as is the short overload, so clicks are serialized with each other but not
     * with sendPage or sendEvent, which take no lock.
     */
    public static synchronized void sendClick(String section, String page, String action, long pageUniqueId, int itemCount, int checkedItemCount) {
        TiaraEventTrackParamsBuilder builder = TiaraEventTrackParamsBuilder.createBuilder(section, page, action, pageUniqueId, null, itemCount, checkedItemCount);
        TiaraManager.getInstance().trackEvent(builder);

        // When GA is enabled, sendClickGA gets the page as its section and the action as both its
        // page and sub argument. The section argument is not passed on.
        if (MailApplication.getInstance().isEnableGA()) {
			sendClickGA(page, action, action);
        }

        // The verbose log runs after tracking, so it appears even if the GA branch is skipped.
        LogUtils.v("TIARA", "[CLICK] section:" + section + "-" + page + "-" + action);
    }

    /**
     * Resolves the page's unique id from the page name, which must be an activity's simple class
     * name registered through setPageUniqueForActivity, or one of "WIDGETS" and "CustomToolbar".
     * For example, an unregistered "SomeActivity" resolves to -1, and the click is silently not
     * sent. Calling the six-argument overload while holding the class lock is fine because Java
     * monitors are reentrant.
     */
    public static synchronized void sendClick(String section, String page, String action) {
        long pageUnique = getPageUniqueForActivity(page);

        // Any id from 0 upward passes. Only the -1 sentinel from getPageUniqueForActivity stops
        // the click.
        if (pageUnique > -1) {
            sendClick(section, page, action, pageUnique, -1, -1);
        }
    }

    /**
     * Sends a page-view event for an id the caller already holds. Unlike sendClick, it takes no
     * lock, has no GA branch and writes no log.
     */
    public static void sendPage(String section, String page, long pageUniqueId) {
        TiaraEventTrackParamsBuilder builder = TiaraEventTrackParamsBuilder.createPageParamBuilder(section, page, pageUniqueId, null);
        TiaraManager.getInstance().trackEvent(builder);
    }

    public static final String EVENT_ACTIVATION = "activation";
    public static final String EVENT_INVITE = "invite";

    /**
     * Reports the account's incoming host twice: as the event label and as the "domain" entry in
     * params, which Gson serializes to a JSON object such as {"domain":"mail.example.com"}. Any
     * Throwable, including one from a null account, is only printed and never reaches the caller.
     */
    public static void activate(Account account) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("domain", account.getIncomingHost());
            sendEvent(TrackedLogManager.CATEGORY_APP, EventCategory.ACCOUNT, EventName.ACCOUNT_ADD_DOMAIN, account.getIncomingHost(), params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Records one Crashlytics Answers content-view event with a single custom attribute built from
     * key and value. Failures from the Answers call or the log line are caught as Throwable and
     * only printed.
     */
    public static void sendAnswer(final String contentName, final String contentType, String key, String value) {
        try {
            LogUtils.v("TIARA", "[ANSWER] contentName:" + contentName + "-" + contentType + "-" + contentType + " {" + key + ":" + value + "}");
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(contentName)
                    .putContentType(contentType)
                    .putCustomAttribute(key, value));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shorthand for sendEvent with the CATEGORY_APP section and no params, so no JSON payload is
     * built.
     */
    public static void sendEventAll(EventCategory category, EventName event, String label) {
        sendEvent(CATEGORY_APP, category, event, label, null);
    }

    /**
     * Builds a structured event from the category and event labels plus a free-text label,
     * attaches params as JSON when given, sends it to TiaraManager, then optionally to GA, and
     * finally logs it.
     */
    public static void sendEvent(String section, EventCategory category, EventName event, String label, Object params) {
        // Reassigning the parameter means the prefixed section is also what reaches GA and the
        // log. For example, "MAIN_MANGO" is reported as "debug_MAIN_MANGO".
        if (BuildSettings.getInstance().isDebug()) {
            section = "debug_" + section;
        }

        // When params is null the builder receives a null JSON string. Otherwise any object Gson
        // can serialize is accepted; a Map becomes a JSON object of its entries.
        String jsonStr = null;
        if (params != null) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(params);
        }
        TiaraEventTrackParamsBuilder builder = TiaraEventTrackParamsBuilder.createTiaraEventBuilder(section, category.getName(), event.getName(), label, null, jsonStr);
        TiaraManager.getInstance().trackEvent(builder);

        // GA receives the section, category name and event name. The free-text label and params
        // are not forwarded to it.
        if (MailApplication.getInstance().isEnableGA()) {
			sendClickGA(section, category.getName(), event.getName());
        }

        LogUtils.v("TIARA", "[EVENT] section:" + section + "-" + category.getName() + "-" + event.getName() + "-" + label);
    }

    /**
     * Keys the id by simple class name, so a newer instance of the same activity class replaces
     * the earlier id. Two classes with the same simple name in different packages would also share
     * one entry.
     */
    public static void setPageUniqueForActivity(TiaraAppCompatBaseActivity activity) {
        pageUniqueMap.put(activity.getClass().getSimpleName(), activity.getPageUniqueId());
    }

    /**
     * Lookup order: registered activities first, then the two fixed names with lazily stamped
     * times, and -1 for anything else. For example, the first "WIDGETS" lookup at time T stores T,
     * and every later lookup returns T.
     */
    public static long getPageUniqueForActivity(String className) {
        // This starting value is always overwritten by one of the branches below.
        long pageUnique = 0;
        if (pageUniqueMap.containsKey(className)) {
            pageUnique = pageUniqueMap.get(className);
        } else {
            if (className.equals("WIDGETS")) {
                // Relies on the static field starting at 0 to detect the first call.
                if (widgetsPageTime == 0) widgetsPageTime = System.currentTimeMillis();

                pageUnique = widgetsPageTime;
            } else if (className.equals("CustomToolbar")) {
                if (customToolbarPageTime == 0) customToolbarPageTime = System.currentTimeMillis();

                pageUnique = customToolbarPageTime;
            } else {
                // This -1 sentinel is what the three-argument sendClick checks before sending.
                pageUnique = -1;
            }
        }
        return pageUnique;
    }

    public static void sendClickGA(String section, String page, String sub) {
        MailApplication.getInstance();
    }

    /**
     * Orders accounts by the natural String order of getEmailHost(). Any exception, such as a null
     * host reaching compareTo, makes the pair compare as equal instead of stopping the sort.
     */
    private static int compareByEmailHost(Account acc1, Account acc2) {
        try {
            return acc1.getEmailHost().compareTo(acc2.getEmailHost());
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sends one snapshot of user settings when the KEY_STATICSTICS_SETTING period has expired.
     * Array-backed labels are read through a Locale.US configuration context, so reported values
     * do not depend on the device language. Below API 17 (JELLY_BEAN_MR1), where setLocale and
     * createConfigurationContext are unavailable, nothing is sent and the expiry key is not
     * updated.
     */
    public static void sendUserSettingEvent(Context context) {

        // Copies the configuration so that setting the locale below does not change the
        // configuration of the caller's context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Locale.US);

            // The key is updated only at the end of this block. If an exception escapes before
            // that point, such as from loading the folder array, the period is not consumed and
            // the next call tries again.
            if(ExpireValidator.getInstance().isExpire(ExpireValidator.Key.KEY_STATICSTICS_SETTING)) {

                sendEventAll(EventCategory.SETTING, EventName.USE_THREADVIEW, Boolean.toString(EnvManager.getInstance().isThreadView()));
                sendEventAll(EventCategory.SETTING, EventName.USE_FONTTYPE, String.valueOf(EnvManager.getInstance().getFontType()));

                /** 첨부 미리보기 사용함/사용안함 **/

                sendEventAll(EventCategory.SETTING, EventName.USE_ATTACH_PREVIEW, Boolean.toString(EnvManager.getInstance().isUseDataWhenAttachPreview()));
                sendEventAll(EventCategory.SETTING, EventName.USE_DISPLAY_PREVIEW, Boolean.toString(EnvManager.getInstance().isDisplayPreview()));
                try {
                    // The stored setting values are used as indexes into resource arrays. For
                    // example, a swipe type of 1 reports swipeTypes[1]. Because both lookups share
                    // one try block, an out-of-range swipe index also skips the font-size event.
                    String[] swipeTypes = context.createConfigurationContext(config).getResources().getStringArray(R.array.setting_swipe_type);
                    sendEventAll(EventCategory.SETTING, EventName.USE_SWIPE, swipeTypes[EnvManager.getInstance().getSwipeType()]);
                    String[] fontTheme = context.createConfigurationContext(config).getResources().getStringArray(R.array.setting_font_size);
                    sendEventAll(EventCategory.SETTING, EventName.STATUS_FONTSIZE, fontTheme[EnvManager.getInstance().getFontTheme()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // getRestrictBackgroundStatus exists only from API 24 (N). Only the ENABLED
                    // status is reported as "true"; the whitelisted and disabled statuses both
                    // report "false". Any exception here is dropped without a log.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        int status = connectivityManager.getRestrictBackgroundStatus();

                        sendEventAll(EventCategory.SETTING, EventName.USE_DATA_SAVER, Boolean.toString(status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED));
                    }
                } catch (Exception e) {
                }
                // Loaded outside any try block, so a failure here leaves the method before the
                // per-account events and before the expiry update.
                String[] folders = context.createConfigurationContext(config).getResources().getStringArray(R.array.setting_start_folder_name_type);

                // Each account produces its own USE_SIGN and STATUS_SYNC_INTERVAL events, so three
                // accounts send three of each.
                List<Account> accountList = AccountManager.getInstance().getAccounts();
                /** 서명 설정 사용함/사용안함 **/
                for (Account account : accountList) {
                    sendEventAll(EventCategory.SETTING, EventName.USE_SIGN, Boolean.toString(account.getSettings().isEnableSign()));

                    // With IMAP push on, "imap-idle" is reported instead of the numeric sync
                    // interval.
                    if (account.getSettings().isUseImapPush()) {
                        sendEventAll(EventCategory.SETTING, EventName.STATUS_SYNC_INTERVAL, "imap-idle");
                    } else {
                        sendEventAll(EventCategory.SETTING, EventName.STATUS_SYNC_INTERVAL, String.valueOf(account.getSettings().getSyncInterval()));
                    }
                    // Only for accounts whose isDaum() is true: the push-status setting indexes
                    // the daumAlramStatus array, and receive confirmation is reported as "on" or
                    // "off". A failure skips both events for that account without a log.
                    if (account.isDaum()) {
                        try {
                            String[] alramStatus = context.createConfigurationContext(config).getResources().getStringArray(R.array.daumAlramStatus);
                            sendEventAll(EventCategory.SETTING, EventName.STATUS_NEW_MAIL_PUSH, alramStatus[account.getSettings().usePushMailStatus()]);
                            sendEventAll(EventCategory.SETTING, EventName.STATUS_CONFIRM_MAIL_PUSH, account.getSettings().usePushReceiveConfirm() ? "on" : "off");
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // A start-folder index outside the folders array is printed and skipped,
                        // and the loop goes on to the next account.
                        sendEventAll(EventCategory.SETTING, EventName.STATUS_START_FOLDER, folders[account.getSettings().getDefaultStartFolder()]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Restarts the throttle period after all events for this snapshot have been sent.
                ExpireValidator.getInstance().update(ExpireValidator.Key.KEY_STATICSTICS_SETTING);
            }
        }
    }

    /**
     * When the KEY_STATICSTICS_ACCOUNT period has expired, reports each account's incoming type,
     * the comma-joined sorted email hosts and the account count. The key is updated even when
     * there are no accounts, so an empty account list still uses up the period.
     */
    public static void sendAccountInfo(Context context) {
        if (ExpireValidator.getInstance().isExpire(ExpireValidator.Key.KEY_STATICSTICS_ACCOUNT)) {
            List<Account> accounts = AccountManager.getInstance().getAccounts();
            if(accounts != null && accounts.size() > 0) {
                // Sorts the returned list in place by host, so the joined string does not depend
                // on account order. For example, hosts "b.com" and "a.com" join as "a.com,b.com".
                Collections.sort(accounts, (o1, o2) -> compareByEmailHost(o1, o2));

                StringBuilder sb = new StringBuilder();
                for(Account acc : accounts) {
                    // TextUtils.isEmpty treats both null and "" as empty, so such hosts add
                    // neither a name nor a comma.
                    if(!TextUtils.isEmpty(acc.getEmailHost())) {
                        sb.append(acc.getEmailHost());
                        sb.append(",");
                    }
                }
                // drop the trailing separator, if any host was appended
                if(sb.length() > 0) {
                    sb.deleteCharAt(sb.length()-1);
                }

                // Counts every account, including those with an empty host that were left out of
                // the joined string.
                String count = String.valueOf(accounts.size());

                if(accounts.size() > 0) {
                    for(Account acc : accounts) {
                        // Sends one ACCOUNT_TYPE event per account, labelled with its incoming
                        // type, so duplicate types are reported once per account.
                        sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_TYPE, acc.getIncommingType());
                    }
                    // Host events are skipped when no host was appended. The switch uses the total
                    // number of accounts, not the number of hosts joined. For example, three
                    // accounts with one blank host send ACCOUNT_HOST_3 labelled "a.com,b.com".
                    if(sb.length() > 0) {
                        switch(accounts.size()) {
                            case 1:
                                sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_HOST_1, sb.toString());
                                break;
                            case 2:
                                sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_HOST_2, sb.toString());
                                break;
                            case 3:
                                sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_HOST_3, sb.toString());
                                break;
                            case 4:
                                sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_HOST_4, sb.toString());
                                break;
                            default:
                                sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_HOST_N, sb.toString());
                                break;
                        }
                    }
                    sendEventAll(EventCategory.ACCOUNT, EventName.ACCOUNT_COUNT, count);
                }
            }

            // Runs whether or not any account events were sent.
            ExpireValidator.getInstance().update(ExpireValidator.Key.KEY_STATICSTICS_ACCOUNT);
        }
    }

    /**
     * Only a BaseFragmentActivity context can trigger the event. The static flag on
     * BaseFragmentActivity is cleared before sending, so only the first qualifying call while the
     * flag stays false sends FIRST_CLICK with the category label. Calls with any other context
     * leave the flag unchanged.
     */
    public static void sendFirstEvent(Context context, FirstEventCategory category) {
        if(context instanceof BaseFragmentActivity) {
            boolean isFirst = BaseFragmentActivity.isFirstTrackedEvent();
            if(isFirst) {
                BaseFragmentActivity.setIsFirstTrackedEvent(false);
                sendEvent(CATEGORY_APP, EventCategory.GENERAL, EventName.FIRST_CLICK, category.getName(), null);
            }
        }
    }

    /**
     * Converts a millisecond duration into whole days, rounded up, and buckets the result. For
     * example, 0 gives "0d", 1 ms gives "1d", exactly 86,400,000 gives "1d", 86,400,001 gives
     * "2d", exactly seven days gives "7d", and anything longer gives "7d+". Negative input gives
     * "unknown".
     */
    public static String getTimeToDayString(long timeInMillis) {
        final int m_timeTick = 1000;
        final int m_timeMin = 60;
        final int m_timeHour = 60;
        final int m_timeDay = 24;
        final int m_weekCount = 7;
        // The division is done in double so that ceil sees the fraction. For example, 90,000,000
        // ms is about 1.04 days, which rounds up to 2.
        long timeToDay = (long)Math.ceil((double)(timeInMillis / (double)m_timeTick / (double)m_timeMin / (double)m_timeHour / (double)m_timeDay));
        // The sign is checked after the day count is computed, so a negative input never uses that
        // count.
        if(timeInMillis < 0) {
            return "unknown";
        } else if(timeToDay > m_weekCount) {
            return "7d+";
        } else {
            return String.valueOf(timeToDay) + "d";
        }
    }
}
