/*
 * Describes one mail sync request and carries it through an Android Bundle. The get*Data factories
 * and setSyncFailModel each write accountId, a syncType code and the keys that kind of request
 * needs. getInstance reads such a Bundle back into a SyncModel, copying into fields only the keys
 * its switch lists for that type, and keeps the whole Bundle as raw. The getters expose the parsed
 * values to the sync code, and equals treats two requests as the same when account, type and
 * folder match.
 */
package net.daum.android.solmail.sync.imap;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.AccountStartModel;
import net.daum.android.solmail.model.folder.base.SFolder;

public class SyncModel
{

    /***
	 * Sync 타입
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_FOLDERLIST	= 1;
	public static final int TYPE_FOLDER = 2;
	public static final int TYPE_MESSAGE = 3;
	public static final int TYPE_MESSAGE_INSERT = 4;
    public static final int TYPE_MESSAGE_DOWNLOAD = 5;
	public static final int TYPE_WORK = 6;
	public static final int TYPE_WIDGET = 10;
	public static final int TYPE_IMAP_PUSH = 11;
	public static final int TYPE_PUSH = 12;
	public static final int TYPE_INLINE_DOWNLOAD = 13;
	public static final int TYPE_SYNC_MESSAGE = 14;
	public static final int TYPE_SYNC_MESSAGE_DOWNLOAD = 15;
	/**
	 * Marks a Bundle built by setSyncFailModel; getInstance then reads the auth_fail_reason_code
	 * and auth_fail_reason_message keys.
	 */
	public static final int TYPE_SYNC_FAIL_MODEL = 16;
	/**
	 * getInstance copies only folderId for this type, and no factory here builds such a Bundle.
	 */
	public static final int TYPE_SYNC_HISTORY_FAIL = 100;

	/**
	 * Read for every type from the dummy key, defaulting to false; only the four-argument boolean
	 * getFolderData lets a caller set it true.
	 */
	private boolean dummy;

	/**
	 * Filled only for TYPE_WIDGET, from an AtomicInteger under the accountCnt key; getWidgetData
	 * writes no such key, so it stays null unless the caller adds one.
	 */
	private AtomicInteger accountCount;
	private long accountId;								// account id
	private int syncType;								// it can be all|folderlist|folder|message|message insert|message download
	private long folderId;                              // folder id
	private int folderType;                             // folder type
	private long messageId;                             // message id
	private int currentIndex;                           // 현재까지 download할 message index
	private int totalCount;                             // download count
	private int unreadCount;
	/**
	 * Read only for TYPE_MESSAGE_INSERT, from the uids key; getMessageInsertData puts its single
	 * uid under messageId instead, so this is null unless the Bundle also carries uids.
	 */
	private long[] uids;
	/**
	 * The Bundle this model was parsed from, so keys the switch does not copy, such as messageIds,
	 * can still be read.
	 */
	private Bundle raw;

	private int startIndex;
	/**
	 * Filled from the requestMessageCount key, and only for TYPE_FOLDER; otherwise 0 until
	 * setRequestCount is called.
	 */
	private int requestCount;
	private long authFailReasonCode;
	private String authFailReasonMessage;

	private ArrayList<AccountStartModel> accountStartModels;
	private boolean notifyNewMail;								// sync시 알림을 줄지 결정

	/**
	 * Full-account request, and the only shown factory that sets notifyNewMail to true.
	 */
	public static Bundle getAllSyncData(long accountId) {
		Bundle data = new Bundle();
		data.putLong("accountId", accountId);
		data.putInt("syncType", SyncModel.TYPE_ALL);
		data.putBoolean("notifyNewMail", true);
		return data;
	}

    public static Bundle getFolderListData(long accountId) {
	    Bundle data = new Bundle();
        data.putLong("accountId", accountId);
        data.putInt("syncType", SyncModel.TYPE_FOLDERLIST);
        return data;
    }

	public static Bundle getHistoryData(long accountId) {
		Bundle data = new Bundle();
		data.putLong("accountId", accountId);
		data.putInt("syncType", SyncModel.TYPE_WORK);
		return data;
	}

    /**
     * getInstance reads totalCount and unreadCount back only in its TYPE_FOLDER branch.
     */
    public static Bundle getFolderDataWithTotalCount(long accountId, long folderId, int folderType, int totalCount, int unreadCount) {
        Bundle data = getFolderData(accountId, folderId, folderType, false);
        data.putInt("totalCount", totalCount);
        data.putInt("unreadCount", unreadCount);
        return data;
    }

    public static Bundle getFolderData(long accountId, long folderId, int folderType) {
        return getFolderData(accountId, folderId, folderType, false);
    }

    /**
     * Base Bundle that every other folder overload starts from and then adds keys to.
     */
    public static Bundle getFolderData(long accountId, long folderId, int folderType, boolean isDummy) {
        Bundle data = new Bundle();
        data.putLong("accountId", accountId);
        data.putInt("syncType", SyncModel.TYPE_FOLDER);
        data.putBoolean("dummy", isDummy);
        data.putLong("folderId", folderId);
        data.putInt("folderType", folderType);
        return data;
    }

    /**
     * An int fourth argument picks this overload and a boolean picks the dummy one:
     * getFolderData(a, f, t, 20) starts at index 20, while getFolderData(a, f, t, true) builds a
     * dummy request.
     */
    public static Bundle getFolderData(long accountId, long folderId, int folderType, int startIndex) {
        Bundle data = getFolderData(accountId, folderId, folderType, false);
        data.putInt("startIndex", startIndex);
        return data;
    }

    /**
     * The count goes under requestMessageCount, which getInstance maps to the requestCount field.
     */
    public static Bundle getFolderData(long accountId, long folderId, int folderType, int startIndex, int requestMessageCount) {
        Bundle data = getFolderData(accountId, folderId, folderType, false);
        data.putLong("accountId", accountId);
        data.putInt("startIndex", startIndex);
        data.putInt("requestMessageCount", requestMessageCount);
        return data;
    }

	/**
	 * getInstance copies these elements into a new list, so the model's list is never this list
	 * object.
	 */
	public static Bundle getFolderData(long accountId, long folderId, int folderType, ArrayList<AccountStartModel> accountStartModel) {
		Bundle data = getFolderData(accountId, folderId, folderType, false/*isDummy*/);
		data.putSerializable("accountStartModels", accountStartModel);
		return data;
	}

	public static Bundle getFolderData(long accountId, long folderId, int folderType, ArrayList<AccountStartModel> accountStartModel, int requestCount) {
		Bundle data = getFolderData(accountId, folderId, folderType, false/*isDummy*/);
		data.putLong("accountId", accountId);
		data.putSerializable("accountStartModels", accountStartModel);
		data.putInt("requestMessageCount", requestCount);
		return data;
	}

    public static Bundle getMessageData(long accountId, long folderId, long messageId) {
	    Bundle data = new Bundle();
        data.putLong("accountId", accountId);
        data.putInt("syncType", SyncModel.TYPE_MESSAGE);
        data.putLong("folderId", folderId);
        data.putLong("messageId", messageId);
        return data;
    }

    /**
     * Multi-message form: messageId is set to -1 and the ids go under messageIds; getInstance has
     * no TYPE_MESSAGE branch, so these values are read through getRaw.
     */
    public static Bundle getMessageData(long accountId, long folderId, long[] messageIds) {
	    Bundle data = new Bundle();
	    data.putLong("accountId", accountId);
	    data.putInt("syncType", SyncModel.TYPE_MESSAGE);
	    data.putLong("folderId", folderId);
	    data.putLong("messageId", -1);
	    data.putLongArray("messageIds", messageIds);
	    return data;
	}

    /**
     * The uid parameter is stored under messageId, which getInstance reads back as the model's
     * messageId.
     */
    public static Bundle getMessageInsertData(long accountId, long folderId, int folderType, long uid) {
        Bundle data = new Bundle();
        data.putLong("accountId", accountId);
        data.putInt("syncType", SyncModel.TYPE_MESSAGE_INSERT);
        data.putLong("folderId", folderId);
        data.putInt("folderType", folderType);
        data.putLong("messageId", uid);
        return data;
    }

    /**
     * getInstance also reads unreadCount for this type, but this factory writes none, so it comes
     * back as 0.
     */
    public static Bundle getMessageDownloadData(long accountId, long folderId, int folderType, int currentIndex, int totalCount) {
        Bundle data = new Bundle();
        data.putLong("accountId", accountId);
        data.putInt("syncType", SyncModel.TYPE_MESSAGE_DOWNLOAD);
        data.putLong("folderId", folderId);
        data.putInt("folderType", folderType);
        data.putInt("currentIndex", currentIndex);
        data.putInt("totalCount", totalCount);
        return data;
    }

    public static Bundle getWidgetData(long accountId, long folderId) {
		Bundle data = new Bundle();
		data.putLong("accountId", accountId);
		data.putLong("folderId", folderId);
		data.putInt("syncType", SyncModel.TYPE_WIDGET);
	    return data;
	}

	public static Bundle getPushData(long account) {
		Bundle data = new Bundle();
		data.putLong("accountId", account);
		data.putInt("syncType", SyncModel.TYPE_PUSH);
		return data;
	}

	public static Bundle getImapPushData(long accountId) {
		Bundle data = new Bundle();
		data.putLong("accountId", accountId);
		data.putInt("syncType", SyncModel.TYPE_IMAP_PUSH);
		return data;
	}

	// 일반적인 Bundle의 accountId를 세팅.
	public static Bundle setAccountId(Bundle data, long accountId) {
		// Writes into the caller's Bundle in place and returns that same object; a null Bundle is
		// handed back as null.
		if(data == null)
			return null;

		data.putLong("accountId", accountId);
		return data;
	}

	// 일반적인 Bundle의 FolderId를 세팅.
	public static Bundle setFolderId(Bundle data, long folderId) {
		if(data == null)
			return null;

		data.putLong("folderId", folderId);
		return data;
	}

	/**
	 * The reason keys are snake_case, and getInstance reads them under exactly these names.
	 */
	public static Bundle setSyncFailModel(long accountId, long authFailReasonCode, String msg) {
		Bundle data = new Bundle();
		data.putLong("accountId", accountId);
		data.putLong("auth_fail_reason_code", authFailReasonCode);
		data.putString("auth_fail_reason_message", msg);
		data.putInt("syncType", SyncModel.TYPE_SYNC_FAIL_MODEL);
		return data;
	}

	/**
	 * Missing keys read as 0, false or null, so a Bundle with no syncType parses as TYPE_ALL; the
	 * Bundle itself must be non-null, since getInt is called on it directly.
	 */
	public static SyncModel getInstance(Bundle bundle) {
		SyncModel model = null;

		int type = bundle.getInt("syncType");
		long accountId = bundle.getLong("accountId");
		model = new SyncModel();
		model.accountId = accountId;
		model.syncType = type;

		// Types without a case here, such as TYPE_MESSAGE or TYPE_FOLDERLIST, keep only accountId,
		// syncType and the two flags read after the switch.
		switch(type) {
		    case TYPE_SYNC_HISTORY_FAIL:
                model.folderId = bundle.getLong(
                        "folderId");
                model.syncType = bundle.getInt("syncType");
                break;
			case SyncModel.TYPE_FOLDER :
				model.folderId = bundle.getLong("folderId");
			    model.folderType = bundle.getInt("folderType");
			    model.startIndex = bundle.getInt("startIndex");
			    model.totalCount = bundle.getInt("totalCount");
                model.unreadCount = bundle.getInt("unreadCount");
			    // The key's presence, not its value, decides whether a list is created: an absent
			    // key leaves null, and a key holding null gives an empty list.
			    if(bundle.containsKey("accountStartModels")) {
			    	model.accountStartModels = new ArrayList<AccountStartModel>();
			    	Serializable serial = bundle.getSerializable("accountStartModels");
			    	if(serial != null)
			    		model.accountStartModels.addAll((ArrayList<AccountStartModel>)serial);
			    }
			    // Checked first, so requestCount changes only when a caller supplied a count and
			    // otherwise stays 0.
			    if(bundle.containsKey("requestMessageCount")) {
                    model.requestCount = bundle.getInt("requestMessageCount");
			    }
			    break;
			case SyncModel.TYPE_MESSAGE_INSERT :
                model.folderId = bundle.getLong("folderId");
                model.folderType = bundle.getInt("folderType");
                model.messageId = bundle.getLong("messageId");
			    model.uids = bundle.getLongArray("uids");
                break;
		    case SyncModel.TYPE_MESSAGE_DOWNLOAD :
		    	model.folderId = bundle.getLong("folderId");
		    	model.folderType = bundle.getInt("folderType");
		    	model.currentIndex = bundle.getInt("currentIndex");
			    model.totalCount = bundle.getInt("totalCount");
                model.unreadCount = bundle.getInt("unreadCount");
		    	break;
			case SyncModel.TYPE_WIDGET :
		    	model.accountCount = (AtomicInteger)bundle.getSerializable("accountCnt");
				model.folderId = bundle.getLong("folderId");
			    break;
			case SyncModel.TYPE_PUSH :
				model.accountId = bundle.getLong("accountId");
				break;
			case SyncModel.TYPE_SYNC_FAIL_MODEL :
				model.accountId = bundle.getLong("accountId");
				model.authFailReasonCode = bundle.getLong("auth_fail_reason_code");
				model.authFailReasonMessage = bundle.getString("auth_fail_reason_message");
				break;
		}
		
		// Read for every type, after the switch, each defaulting to false when its key is absent.
		model.dummy = bundle.getBoolean("dummy", false);
		model.notifyNewMail = bundle.getBoolean("notifyNewMail", false);
		// Stores the Bundle itself, not a copy, so later changes to it show through getRaw.
		model.raw = bundle;
		return model;
	}

    public int getSyncType() {
        return syncType;
    }

    public long getFolderId() {
        return folderId;
    }

    public int getFolderType() {
        return folderType;
    }

    /**
     * Matches on folder type only, not folder id, by comparing the stored type with the type
     * SFolderFactory derives for the given folder.
     */
    public boolean equalFolder(SFolder folder) {
    	return getFolderType() == SFolderFactory.getFolderType(folder);
    }

    public long getMessageId() {
        return messageId;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long[] getUids() {
        return uids;
    }

    public boolean isDummy() {
        return dummy;
    }

    public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public long getAccountId() {
		return accountId;
	}

	public AtomicInteger getAccountCount() {
		return accountCount;
	}

	public ArrayList<AccountStartModel> getAccountStartModels() { return accountStartModels; }

	public int getRequestCount() { return requestCount; }

	public boolean isNotifyNewMail() {
		return notifyNewMail;
	}

	public Bundle getRaw() {
		return raw;
	}
	public long getAuthFailReasonCode() {
		return authFailReasonCode;
	}
	public String getAuthFailReasonMessage() {
		return authFailReasonMessage;
	}

    /**
     * Indices and counts are ignored, so two TYPE_FOLDER requests for folder 7 with startIndex 0
     * and 20 compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SyncModel) {
        	SyncModel model = (SyncModel)o;
    		return model != null && accountId == model.getAccountId()
    				&& syncType == model.getSyncType()
    				&& folderId == model.getFolderId();
        } else {
            return super.equals(o);
        }
    }
    
	/**
	 * Maps type codes to names for log text; TYPE_WORK prints as TYPE_HISTORY, and codes without a
	 * case, such as 16 or 100, come back as their decimal string.
	 */
	public static String getSyncTypeString(int type) {
		switch(type) {
		case TYPE_ALL: return "TYPE_ALL";
		case TYPE_FOLDERLIST: return "TYPE_FOLDERLIST";
		case TYPE_FOLDER: return "TYPE_FOLDER";
		case TYPE_MESSAGE: return "TYPE_MESSAGE";
		case TYPE_MESSAGE_INSERT: return "TYPE_MESSAGE_INSERT";
		case TYPE_MESSAGE_DOWNLOAD: return "TYPE_MESSAGE_DOWNLOAD";
		case TYPE_WORK: return "TYPE_HISTORY";
		case TYPE_WIDGET: return "TYPE_WIDGET";
		case TYPE_IMAP_PUSH: return "TYPE_IMAP_PUSH";
		case TYPE_PUSH: return "TYPE_PUSH";
		}
		return String.valueOf(type);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[SyncModel]");
		buffer.append(" syncType:"); buffer.append(getSyncTypeString(syncType));
		// Shows the account's email string from AccountManager in place of the numeric id, so
		// building this text calls into AccountManager.
		buffer.append(",accountId:"); buffer.append(AccountManager.getInstance().getEmailString(accountId));
		buffer.append(",folderId:"); buffer.append(folderId);
		buffer.append(",folderType:"); buffer.append(folderType);
		buffer.append(",messageId:"); buffer.append(messageId);
		buffer.append(",currentIndex:"); buffer.append(currentIndex);
		buffer.append(",totalCount:"); buffer.append(totalCount);
		buffer.append(",unreadCount:"); buffer.append(unreadCount);
		buffer.append(",uids:"); buffer.append(uids);
		buffer.append(",isDummy:"); buffer.append(dummy);
		buffer.append(",startIndex:"); buffer.append(startIndex);
		buffer.append(",requestCount:"); buffer.append(requestCount);
		return buffer.toString();
	}
}
