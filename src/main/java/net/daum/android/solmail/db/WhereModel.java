/*
 * Builds the string argument arrays that SQLite selection clauses bind to "?" placeholders. An
 * instance collects values through chained add calls, and toArray returns them in the order they
 * were added. The static helpers return fixed lists of folder type codes, or the folder classes
 * themselves, for queries that filter by folder type. The unread list and the class list hold the
 * same six folder classes in different orders, while the important and attachment lists are
 * identical to each other and add the sent folder types in place of the scrap folder.
 */
package net.daum.android.solmail.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SelfFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.daum.DaumScrapFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;

/**
 * SQL의 Where문 인자를 생성
 */
public class WhereModel {
	/**
	 * Values are kept in insertion order, so the nth entry binds to the nth placeholder of the
	 * selection.
	 */
	ArrayList<String> whereArgs = new ArrayList<String>();

	/**
	 * Null or empty strings are skipped, so the argument count follows only the non-empty values
	 * passed in. Returns this so calls can be chained.
	 */
	public WhereModel add(String val) {
		if (!TextUtils.isEmpty(val)) {
			whereArgs.add(val);
		}
		return this;
	}

	/**
	 * Stores the decimal text of val, so 42 is added as "42".
	 */
	public WhereModel add(int val) {
		if (!TextUtils.isEmpty(String.valueOf(val))) {
			whereArgs.add(String.valueOf(val));
		}
		return this;
	}

	/**
	 * Stores the decimal text of val, the same way as the int overload.
	 */
	public WhereModel add(long val) {
		if (!TextUtils.isEmpty(String.valueOf(val))) {
			whereArgs.add(String.valueOf(val));
		}
		return this;
	}

	/**
	 * A null or empty array adds nothing. Each element goes through add(String), so null or empty
	 * elements are dropped and the rest keep their order.
	 */
	public WhereModel add(String[] vals) {
		if (vals != null && vals.length > 0) {
			for (String val : vals)
				add(val);
		}
		return this;
	}

	/**
	 * With no arguments this returns a new zero-length array, never null.
	 */
	public String[] toArray() {
		return whereArgs.size() > 0 ? whereArgs.toArray(new String[whereArgs.size()]) : new String[] {};
	}

	/**
	 * 읽지 않은 메일을 count할때 필요한 폴더타입 리스트
	 */
	public static String[] getUnreadFolderTypeWhere() {
		// Each class is mapped to its type code through SFolderFactory and turned into a string,
		// so the array can be bound as selection arguments.
		return new String[] {
				String.valueOf(SFolderFactory.getFolderType(InboxFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(UserFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(ArchiveFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(DaumSelfFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(SelfFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(DaumScrapFolder.class)) };
	}

	/**
	 * 중요 메일함을 count할때 필요한 폴더타입 리스트
	 */
	public static String[] getImportantFolderTypeWhere() {
		// Includes both sent folder types but not the scrap folder.
		return new String[] {
				String.valueOf(SFolderFactory.getFolderType(InboxFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(UserFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(SentFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(DaumSentFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(ArchiveFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(SelfFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(DaumSelfFolder.class)) };
	}

	/**
	 * 첨부 유무나 용량을 필터링하기에 필요한 폴더타입 리스트
	 */
	public static String[] getAttachFolderTypeWhere() {
		// Holds the same seven folder types, in the same order, as the important-mail list.
		return new String[] {
				String.valueOf(SFolderFactory.getFolderType(InboxFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(UserFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(SentFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(DaumSentFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(ArchiveFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(SelfFolder.class)),
				String.valueOf(SFolderFactory.getFolderType(DaumSelfFolder.class)) };
	}

	/**
	 * 데이터가 존재하는 폴더타입 리스트
	 */
	public static List<Class> getAllFolderTypeClass() {
		// A new list is built on every call, so callers may change it without affecting later
		// calls.
		List<Class> allFolderTypes = new ArrayList<Class>();
		allFolderTypes.add(InboxFolder.class);
		allFolderTypes.add(UserFolder.class);
		allFolderTypes.add(ArchiveFolder.class);
		allFolderTypes.add(SelfFolder.class);
		allFolderTypes.add(DaumSelfFolder.class);
		allFolderTypes.add(DaumScrapFolder.class);
		return allFolderTypes;
	}

}
