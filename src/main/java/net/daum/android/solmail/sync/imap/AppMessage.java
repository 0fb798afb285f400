/*
 * Defines the integer codes placed in android.os.Message.what for sync progress and for traffic
 * between clients and the sync service, plus the String keys used for message extras. obtain hands
 * out a pooled Message that already carries a code. getMessageKey turns a code back into its
 * constant name for logs, but only in debug builds. The codes fall into separate numeric bands:
 * overall sync, folders, special folders, messages, history, and client/service requests.
 */
package net.daum.android.solmail.sync.imap;

import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class AppMessage {
    private static final String logTag = "AppMessage";
    
	public static final String KEY_FOLDER_ID = "folderId";
	public static final String KEY_FOLDER_IDS = "folderIds";     
	public static final String KEY_FOLDER_TYPE = "folderType";
	public static final String KEY_MESSAGE_ID = "messageId";
	public static final String KEY_MESSAGE_IDS = "messageIds";
	public static final String KEY_ACCOUNT_ID = "accountId";
	public static final String KEY_REQUEST_COUNT = "requestMessageCount";
	public static final String KEY_NOTI_ID = "keyNotiId";
	public static final String KEY_SYNC_TYPE = "syncType";
	public static final String KEY_START_INDEX = "startIndex";
	public static final String KEY_NOTIFY_NEW_MAIL = "notifyNewMail";
	public static final String KEY_UNREAD_COUNT = "unreadCount";
	public static final String KEY_TOTAL_COUNT = "totalCount";
	/**
	 * Both keys share a prefix and differ only by the trailing "2", so an extra stored under one
	 * never overwrites the other.
	 */
	public static final String KEY_MAINTENANCE = "keyMaintainance";
	public static final String KEY_MAINTENANCE_TYPE = "keyMaintainance2";
	public static final String KEY_FILE_NAME = "keyFilename";
	public static final String KEY_ACCOUNT_START_MODELS = "accountStartModels";
	public static final String KEY_ACCOUNT_COUNT = "accountCnt";
	public static final String KEY_CURRENT_INDEX = "currentIndex";
	public static final String KEY_ACCOUNT_CHOOSER_REQUEST_TYPE = "accountChooserRequestType";
	
	public static final String KEY_AUTH_FAIL_REASON_CODE = "auth_fail_reason_code";
	public static final String KEY_AUTH_FAIL_REASON_MESSAGE = "auth_fail_reason_message";
	public static final String KEY_DUMMY = "dummy";
	
	public static final String KEY_UID = "uid";
	public static final String KEY_UIDS = "uids";

	/**
	 * Every int code below has a distinct value, so getMessageKey can map each code to at most one
	 * name.
	 */
	public static final int SYNC_START = 0x01;
	public static final int SYNC_END = 0x02;

	public static final int SYNC_FOLDER_START = 0x65;
	public static final int SYNC_FOLDER_INSERT = 0x66;
	public static final int SYNC_FOLDER_DELETE = 0x67;
	public static final int SYNC_FOLDER_UPDATE = 0x68;
	public static final int SYNC_FOLDER_END = 0x69;

	public static final int SYNC_SPECIAL_FOLDER_START = 0x6a;
	public static final int SYNC_SPECIAL_FOLDER_END = 0x6b;

	public static final int SYNC_MESSAGE_START = 0xC9;
	public static final int SYNC_MESSAGE_INSERT = 0xCA;
	public static final int SYNC_MESSAGE_DELETE = 0xCB;
	public static final int SYNC_MESSAGE_UPDATE = 0xCC;
	public static final int SYNC_MESSAGE_END = 0xCD;
	public static final int SYNC_MESSAGE_DOWNLOAD_START = 0xD3;
	public static final int SYNC_MESSAGE_DOWNLOAD = 0xD4;
	public static final int SYNC_MESSAGE_DOWNLOAD_END = 0xD5;
	
	public static final int SYNC_MESSAGE_TOTAL = 0xDD;
	public static final int SYNC_MESSAGE_NOP = 0x1f4;

	// Client <-> Sync Service
	public static final int MSG_REGISTER_CLIENT = 0x1F5;
	public static final int MSG_UNREGISTER_CLIENT = 0x1F6;
	public static final int MSG_SYNC_START = 0x1FF;
	public static final int MSG_SYNC_SUCCESS = 0x201;
	public static final int MSG_SYNC_FAIL = 0x203;
    public static final int MSG_SYNC_CANCEL = 0x208;
    public static final int MSG_SYNC_LOG_FLUSH = 0x20c;
    public static final int MSG_SYNC_FORCE_STOP = 0x20d;
    public static final int MSG_SYNC_MESSAGE_UPDATED  = 0x20f;

    public static final int INTERNAL_SYNC = 0x12c;
	
    // IMAP Push 동기화 히스토리 시작
    public static final int SYNC_HISTORY_START = 0x12d;
    public static final int SYNC_HISTORY_END = 0x12e;
    
    // IMAP Push 관련 Key
    public static final String KEY_IMAP_PUSH_TYPE = "imapPushType";
    
    public static final int GOOGLE_ACCOUNT_DELETED = 0x2bc;
    
	public static final int PUSH_CAMPAIGN = 0x258;
	
	
	/**
	 * Message.obtain takes an instance from Android's global message pool. Only what is set here;
	 * callers fill in arg fields, obj or data themselves.
	 */
	public static Message obtain(int what) {
		Message m = Message.obtain();
		m.what = what;
		return m;
	}
	
	/**
	 * In debug builds this scans the public fields by reflection and returns the name of the
	 * static int field equal to code, e.g. 0x66 gives "SYNC_FOLDER_INSERT". In release builds, or
	 * when nothing matches, it returns "code:" plus the decimal value, e.g. "code:102" for the
	 * same code.
	 */
	public static final String getMessageKey(int code) {
	    if (BuildSettings.getInstance().isDebug()) {
    	    Field[] fields = AppMessage.class.getFields();
    	    // getInt on a static field ignores its receiver, so this instance only fills that
    	    // argument.
    	    AppMessage am = new AppMessage();
    	    for (Field f : fields) {
    	        try {
          	        // The type check leaves out the String KEY_ constants, so a key can never be
          	        // returned as a code name.
          	        if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
            	        if (f.getInt(am) == code) {
            	            return f.getName();
            	        }
        	        }
    	        } catch (IllegalArgumentException e) {
    	            // A reflection failure on one field is logged and the scan goes on with the
    	            // next field.
    	            LogUtils.exception(logTag, "IllegalArgumentException", e);
    	        } catch (IllegalAccessException e) {
    	            LogUtils.exception(logTag, "IllegalAccessException", e);
    	        }
    	    }
	    }
	    
	    return "code:"+code;
	}
}
