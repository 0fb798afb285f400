/*
 * Maps numeric folder type codes to SFolder subclasses and back, and creates new folder instances
 * from either a code or a class. classMap is a fixed table from code to class, filled when the
 * class loads. typeMap is its reverse index, built lazily inside the synchronized getFolderType.
 * Unknown codes and unmapped classes both fall back to the user folder, so lookups never return
 * null or throw for a missing entry. Instances are created reflectively through the no-argument
 * constructor.
 */
package net.daum.android.solmail.factory;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SearchFolder;
import net.daum.android.solmail.model.folder.SelfFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.FolderModelException;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumScrapFolder;
import net.daum.android.solmail.model.folder.daum.DaumSearchFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.util.LogUtils;

public class SFolderFactory {
	/**
	 * Generic and Daum codes share one map, so every code must be unique across both groups; a
	 * repeated code would make the later put replace the earlier class.
	 */
	public static final int FOLDER_TYPE_INBOX = 1;
	public static final int FOLDER_TYPE_SENT = 106;
	public static final int FOLDER_TYPE_TRASH = 3;
	public static final int FOLDER_TYPE_SPAM = 204;
	public static final int FOLDER_TYPE_DRAFTS = 5;
	public static final int FOLDER_TYPE_ARCHIVE = 6;
	public static final int FOLDER_TYPE_USER = 11;
	public static final int FOLDER_TYPE_SELF = 107;

	public static final int FOLDER_TYPE_UNREAD = 70;
	public static final int FOLDER_TYPE_IMPORTANT = 71;
	public static final int FOLDER_TYPE_ATTACH = 72;
	public static final int FOLDER_TYPE_SEARCH = 73;
	public static final int FOLDER_TYPE_ALL = 999;

	// 보내기 알림
	public static final int DAUM_FOLDER_TYPE_SENT_NOTI = 101;
	// 예약 보내기
	public static final int DAUM_FOLDER_TYPE_RESERVE = 13;
	// 보낸 메일함
	public static final int DAUM_FOLDER_TYPE_SENT = 2;
	// 스팸 메일함
	public static final int DAUM_FOLDER_TYPE_SPAM = 4;
	// 나에게 보낸 메일함
	public static final int DAUM_FOLDER_TYPE_SELF = 12;

	// 안 읽은 메일, 중요 메일, 첨부 파일 메일, 스크랩, 검색, 전체
	public static final int DAUM_FOLDER_TYPE_UNREAD = 102;
	public static final int DAUM_FOLDER_TYPE_IMPORTANT = 103;
	public static final int DAUM_FOLDER_TYPE_ATTACH = 104;
	public static final int DAUM_FOLDER_TYPE_SCRAP = 14;
	public static final int DAUM_FOLDER_TYPE_SEARCH = 105;
	public static final int DAUM_FOLDER_TYPE_ALL = 109;

	/**
	 * Used as the log tag for the fallback warnings below.
	 */
	private static final String logTag = SFolderFactory.class.getSimpleName();

	@SuppressLint("UseSparseArrays")
	private static final Map<Integer, Class<? extends SFolder>> classMap = new HashMap<Integer, Class<? extends SFolder>>() {
		// Needed because the anonymous HashMap subclass is Serializable; the instance initializer
		// below fills the map once, when the class loads.
		private static final long serialVersionUID = 1159165410669679052L;

		{
			put(FOLDER_TYPE_INBOX, InboxFolder.class);
			put(FOLDER_TYPE_SENT, SentFolder.class);
			put(FOLDER_TYPE_TRASH, TrashFolder.class);
			put(FOLDER_TYPE_SPAM, SpamFolder.class);
			put(FOLDER_TYPE_DRAFTS, DraftsFolder.class);
			put(FOLDER_TYPE_ARCHIVE, ArchiveFolder.class);
			put(FOLDER_TYPE_USER, UserFolder.class);
			put(FOLDER_TYPE_SELF, SelfFolder.class);

			put(FOLDER_TYPE_UNREAD, UnreadFolder.class);
			put(FOLDER_TYPE_IMPORTANT, ImportantFolder.class);
			put(FOLDER_TYPE_ATTACH, AttachFolder.class);
			put(FOLDER_TYPE_SEARCH, SearchFolder.class);

			put(FOLDER_TYPE_ALL, AllFolder.class);

			put(DAUM_FOLDER_TYPE_RESERVE, DaumReserveFolder.class);
			put(DAUM_FOLDER_TYPE_SENT, DaumSentFolder.class);
			put(DAUM_FOLDER_TYPE_SPAM, DaumSpamFolder.class);
			put(DAUM_FOLDER_TYPE_SELF, DaumSelfFolder.class);

			put(DAUM_FOLDER_TYPE_UNREAD, DaumUnreadFolder.class);
			put(DAUM_FOLDER_TYPE_IMPORTANT, DaumImportantFolder.class);
			put(DAUM_FOLDER_TYPE_ATTACH, DaumAttachFolder.class);
			put(DAUM_FOLDER_TYPE_SCRAP, DaumScrapFolder.class);
			put(DAUM_FOLDER_TYPE_ALL, DaumAllFolder.class);
			put(DAUM_FOLDER_TYPE_SENT_NOTI, DaumSentNotiFolder.class);
			put(DAUM_FOLDER_TYPE_SEARCH, DaumSearchFolder.class);
		}
	};
	/**
	 * Starts empty and is rebuilt from classMap whenever the sizes differ; each class appears once
	 * in classMap, so after one build both hold 24 entries and no further rebuilds happen.
	 */
	private static final Map<Class<? extends SFolder>, Integer> typeMap = new HashMap<Class<? extends SFolder>, Integer>();

	/**
	 * E.g. 72 gives AttachFolder, while an unmapped code such as 8 logs a warning and gives
	 * UserFolder.
	 */
	public static Class<? extends SFolder> getFolderClass(int folderType) {
		Class<? extends SFolder> clazz = classMap.get(folderType);
		if (clazz == null) {
			try {
				// Logging is guarded so that a failure while logging cannot stop the fallback from
				// being returned.
				LogUtils.w(logTag, "folderType=" + folderType + ", classMap.size=" + classMap.size() + ", typeMap.size=" + typeMap.size());
			} catch (Throwable t) {
			}
			clazz = UserFolder.class;
		}
		return clazz;
	}

	/**
	 * Uses the runtime class, so a subclass that is not itself in classMap resolves to
	 * FOLDER_TYPE_USER.
	 */
	public static int getFolderType(SFolder folder) {
		return getFolderType(folder.getClass());
	}

	/**
	 * Synchronized so that concurrent first calls do not clear and fill typeMap at the same time;
	 * getFolderClass only reads classMap, which is not changed after initialization.
	 */
	public static synchronized int getFolderType(Class<? extends SFolder> targetClazz) {
		// 초기화(initialization)
		if (typeMap.size() != classMap.size()) {
			typeMap.clear();
			for (Map.Entry<Integer, Class<? extends SFolder>> entry : classMap.entrySet()) {
				Class<? extends SFolder> clazz = entry.getValue();
				typeMap.put(clazz, entry.getKey());
			}
		}

		int folderType = 0;
		try {
			// An unmapped class makes get return null, and unboxing that null throws the
			// NullPointerException caught below; e.g. InboxFolder.class gives 1.
			folderType = typeMap.get(targetClazz);
		} catch (NullPointerException e) {
			try {
				// A null targetClazz makes getName throw here, and the inner catch then logs the
				// class value instead.
				LogUtils.w(logTag, "targetClazz=" + targetClazz.getName() + ", classMap.size=" + classMap.size() + ", typeMap.size=" + typeMap.size());
			} catch (Throwable t) {
				LogUtils.exception(logTag, "targetClazz=" + targetClazz, t);
			}
			// Unmapped classes fall back to 11, matching getFolderClass's fallback to UserFolder.
			folderType = FOLDER_TYPE_USER;
		}
		return folderType;
	}

	/**
	 * Code to class to instance, so an unknown code yields a new UserFolder.
	 */
	public static SFolder getNewFolderInstance(int folderType) {
		return getNewFolderInstance(getFolderClass(folderType));
	}

	public static SFolder getNewFolderInstance(Class<? extends SFolder> clazz) {
		try {
			// Needs an accessible no-argument constructor; any reflective failure is rethrown as
			// FolderModelException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new FolderModelException(e);
		}
	}
}
