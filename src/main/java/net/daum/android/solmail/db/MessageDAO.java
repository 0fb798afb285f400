/*
 * Reads and writes the MESSAGE and ATTACHMENT tables of the mail database through one shared
 * instance. Query methods build a selection string and its bind arguments and run them through the
 * inherited query helpers. Each row is then mapped by cursorToMessage, cursorToMessageWithFolder
 * or cursorToAttachment, which read fixed column positions set by the projection arrays declared
 * at the top. Most operations come in pairs: one takes a Context and opens a database, the other
 * takes a SQLiteDatabase so several steps can share one handle. Deleting a message removes its
 * row, then its body and attachment files, then its attachment rows; the file step reads
 * attachment paths from rows that must still exist. Combined views span every account by matching
 * folder types through a join with FOLDER, while single-account views add an account_id test.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.util.AddressUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.Filter;
import net.daum.android.solmail.widget.StarType;

import org.apache.commons.lang.ArrayUtils;

/**
 * 받은 메일 정보를 가져오는 데이터베이스 접근을 위한 DAO 클래스
 */
public class MessageDAO extends AbstractMessageDAO {

	/**
	 * Projection for single-table MESSAGE queries. The position of each name is the index
	 * cursorToMessage reads, so 0 is _id and 29 is received_date_header. Any change in order or
	 * length must be matched there and in the three join arrays below.
	 */
	private static final String[] messageColumns = new String[] { //
	"_id", "account_id", "folder_id", "uid", "pop3_uid", "mailid", "thread_id", "msg_id", "in_reply_to", "message_references", "subject", "sent_date",
	        "received_date", "from_list", "to_list", "cc_list", "bcc_list", "reply_to_list", "flags", "seen", "preview_text", "downloaded",
	        "full_downloaded", "attachment_count", "status", "originCode", "whySpam", "size", "received_spf", "received_date_header" };

	/**
	 * Holds the same 30 columns in the same order, prefixed with a., for queries that join MESSAGE
	 * a with FOLDER b. Names such as _id and account_id exist in both tables and would otherwise
	 * be ambiguous.
	 */
	private static final String[] aliasedMessageColumns = new String[] { //
	"a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject",
	        "a.sent_date", "a.received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.flags", "a.seen", "a.preview_text",
	        "a.downloaded", "a.full_downloaded", "a.attachment_count", "a.status", "a.originCode", "a.whySpam", "a.size", "a.received_spf", "a.received_date_header" };

	/**
	 * Join projection for cursorToMessageWithFolder: indexes 0 to 29 are the message columns and
	 * 30 is the folder name. The last element packs three columns into one string. Because the
	 * projection entries are joined with commas into the SELECT list, it yields folder_type at 31,
	 * total_count at 32 and unread_count at 33.
	 */
	private static final String[] folderJoinColumns = new String[] { //
	"a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject", "a.sent_date",
	        "a.received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.flags", "a.seen", "a.preview_text", "a.downloaded",
	        "a.full_downloaded", "a.attachment_count", "a.status", "a.originCode", "a.whySpam", "a.size", "a.received_spf", "a.received_date_header", "b.name folder_name", "b.type folder_type, b.total_count total_count, b.unread_count unread_count" };

	/**
	 * Projection for the three-table attachment search, written with full table names because that
	 * query names its tables without aliases. Indexes 0 to 33 line up with folderJoinColumns so
	 * cursorToMessageWithFolder can read them; the two ATTACHMENT columns follow at 34 and 35.
	 */
	private static final String[] qualifiedJoinColumns = new String[] { //
	"MESSAGE._id", "MESSAGE.account_id", "MESSAGE.folder_id", "MESSAGE.uid", "MESSAGE.pop3_uid", "MESSAGE.mailid",
	        "MESSAGE.thread_id", "MESSAGE.msg_id", "MESSAGE.in_reply_to", "MESSAGE.message_references", "MESSAGE.subject", "MESSAGE.sent_date",
	        "MESSAGE.received_date", "MESSAGE.from_list", "MESSAGE.to_list", "MESSAGE.cc_list", "MESSAGE.bcc_list", 
	        "MESSAGE.reply_to_list", "MESSAGE.flags", "MESSAGE.seen", "MESSAGE.preview_text", "MESSAGE.downloaded", 
	        "MESSAGE.full_downloaded", "MESSAGE.attachment_count", "MESSAGE.status", "MESSAGE.originCode", "MESSAGE.whySpam", "MESSAGE.size", "MESSAGE.received_spf", "MESSAGE.received_date_header", "FOLDER.name folder_name", "FOLDER.type folder_type, FOLDER.total_count total_count, FOLDER.unread_count unread_count", "ATTACHMENT.message_id", "ATTACHMENT.filename" };

	/**
	 * Projection for ATTACHMENT rows. cursorToAttachment reads these by position 0 to 11, so this
	 * order fixes its indexes.
	 */
	private static final String[] attachmentColumns = new String[] { "_id", "account_id", "message_id", "seq", "filename", "content_type",
	        "content_id", "size", "disposition", "section_id", "downloaded", "save_path" };

	/**
	 * Single-value projection for the count queries; each caller reads the result with getInt(0).
	 */
	private static final String[] countColumns = new String[] { "count(1)" };

	private static final String[] folderIdColumn = new String[] { "folder_id" };

	// Static holder for Singleton pattern
	private static MessageDAO sInstance = new MessageDAO();

	/**
	 * Private, so getInstance is the only way to reach the instance created when the class loads.
	 */
	private MessageDAO() {
	};

	/**
	 * Every caller gets the same object. It keeps no per-call state, because all its fields are
	 * static constants apart from this instance.
	 */
	public static MessageDAO getInstance() {
		return sInstance;
	}

	/**
	 * Counts the rows of one account; count(account_id) skips rows whose account_id is null. An
	 * aggregate query returns one row, so the trailing 0 is only a fallback for an empty cursor.
	 */
	public int getTotalCount(SQLiteDatabase db, Account account) {
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE", new String[] { "count(account_id)" }, "account_id=?",
			        new String[] { String.valueOf(account.getId()) }, null, null, null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * 메일을 저장한다.
	 */
	public long insertMessage(Context context, SMessage message) {
		return insertMessage(getWritableDatabase(context), message);
	}

	/**
	 * Inserts a full row built by toContentValues and writes the new row id back into the message.
	 * insertOrThrow throws on failure, so setId runs only after a successful insert. preview_text,
	 * downloaded and full_downloaded are not in that set; updateDownload writes them.
	 */
	public long insertMessage(SQLiteDatabase db, SMessage message) {
		long id = insertOrThrow(db, "MESSAGE", null, toContentValues(message));
		message.setId(id);
		return id;
	}

	/**
	 * 메일을 삭제한다.
	 */
	public void delete(Context context, SQLiteDatabase db, SMessage message) {
		// Removes one message in three steps. deleteFile must run before deleteAttachment because
		// it finds downloaded attachment files through the ATTACHMENT rows; once those rows are
		// gone, the paths can no longer be looked up. Any exception is logged and swallowed, so a
		// failure stops the remaining steps for this message without reaching the caller.
		try {
			// The subject is masked before it is logged; only the mail id is written in full.
			LogUtils.i("MessageDAO", "delete message with file message:" + LogUtils.getMaskedString(message.getSubject()) + " mailID:" + message.getMailId());

			deleteMessage(db, message.getId());
			deleteFile(context, message);
			deleteAttachment(db, message.getId());
		}
		catch (Exception e) {
			LogUtils.e("MessageDAO", "Delete error : " + e.getClass().getName() + "(" + e.getMessage() + ")");
		}
	}

	public void deleteMessages(Context context, List<SMessage> messages) {
		// Opens the writable database and hands the whole list to the db-based overload.
		deleteMessages(context, getWritableDatabase(context), messages);
	}

	/**
	 * 메일 리스트를 삭제한다.
	 */
	public void deleteMessages(Context context, SQLiteDatabase db, List<SMessage> messages) {
		// Each message goes through delete, which catches its own exceptions, so one failing
		// message does not stop the rest of the list.
		for (SMessage message : messages) {
			delete(context, db, message);
		}
	}

	/** 메일과 관련된 파일과 데이터를 모두 삭제한다. */
	public void deleteAll(Context context, long accountId, long folderId) {
		// Opens the writable database and clears every message of one folder, together with its
		// files and attachment rows.
		deleteAll(getWritableDatabase(context), context, accountId, folderId);
	}

	/**
	 * 메일과 관련된 파일과 데이터를 모두 삭제한다.
	 */
	public void deleteAll(SQLiteDatabase db, Context context, long accountId, long folderId) {
		// Loads every row of the folder first, then deletes each message in the same step order as
		// delete. Unlike delete there is no catch here, so an exception ends the loop and
		// propagates to the caller.
		List<SMessage> messages = getMessages(db, accountId, folderId);
		for (SMessage message : messages) {
			// 메일 삭제
			deleteMessage(db, message.getId());
			// 파일 삭제
			deleteFile(context, message);
			// 첨부 삭제
			deleteAttachment(db, message.getId());
		}
	}

	/**
	 * Deletes the local copy of a POP3 message, identified by its POP3 uid within one folder. If
	 * no row matches, nothing happens. The lookup and the deletes share the given handle, and
	 * failures are logged rather than thrown.
	 */
	public void deleteForMoveForPop3(SQLiteDatabase db, Context context, long accountId, long folderId, String pop3uid) {
		try {
			LogUtils.d("MessageDAO", String.format("deleteForMove %d %d %s", accountId, folderId, pop3uid));
			SMessage message = getMessageForPOP3(db, accountId, folderId, pop3uid);
			LogUtils.d("MessageDAO", String.format("deleteForMove %d %d %s %s", accountId, folderId, pop3uid, message));
			if (message != null) {
				deleteMessage(db, message.getId());
				deleteFile(context, message);
				deleteAttachment(db, message.getId());
			}
		}
		catch (Exception e) {
			LogUtils.exception("MessageDAO", String.format("deleteForMove fail %d %d %s", accountId, folderId, pop3uid), e);
		}
	}
	
	/**
	 * Variant keyed by the numeric uid. The lookup goes through getMessageByUID with the Context,
	 * which opens its own readable database, while the deletes use the db passed in.
	 */
	public void deleteForMove(SQLiteDatabase db, Context context, long accountId, long folderId, long msgUid) {
		try {
			LogUtils.d("MessageDAO", String.format("deleteForMove %d %d %d", accountId, folderId, msgUid));
			SMessage message = getMessageByUID(context, accountId, folderId, msgUid);
			LogUtils.d("MessageDAO", String.format("deleteForMove %d %d %d %s", accountId, folderId, msgUid, message));
			if (message != null) {
				deleteMessage(db, message.getId());
				deleteFile(context, message);
				deleteAttachment(db, message.getId());
			}
		}
		catch (Exception e) {
			LogUtils.exception("MessageDAO", String.format("deleteForMove fail %d %d %d", accountId, folderId, msgUid), e);
		}
	}

	/**
	 * 이동시 연관 메일 삭제
	 */
	public void deleteForMove(SQLiteDatabase db, Context context, long accountId, long folderId, String msgUid) {
		// Variant keyed by the mail id string, looked up within the given account and folder
		// through getMessageByMID. A missing message does nothing, and any exception is logged.
		try {
			LogUtils.d("MessageDAO", String.format("deleteForMove %d %d %s", accountId, folderId, msgUid));
			SMessage message = getMessageByMID(context, accountId, folderId, msgUid);
			LogUtils.d("MessageDAO", String.format("deleteForMove %d %d %s %s", accountId, folderId, msgUid, message));
			if (message != null) {
				deleteMessage(db, message.getId());
				deleteFile(context, message);
				deleteAttachment(db, message.getId());
			}
		}
		catch (Exception e) {
			LogUtils.exception("MessageDAO", String.format("deleteForMove fail %d %d %s", accountId, folderId, msgUid), e);
		}
	}

	/**
	 * 데이터베이스의 메일을 삭제한다.
	 */
	public void deleteMessage(SQLiteDatabase db, long id) {
		// Deletes only the MESSAGE row; stored files and ATTACHMENT rows are left to deleteFile
		// and deleteAttachment.
		delete(db, "MESSAGE", "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 메일과 관련된 파일을 삭제한다.
	 */
	public long deleteFile(Context context, SMessage message) {
		// Adds up the value FileUtils.delete returns for each path tried, covering both the body
		// files and the downloaded attachments.
		long deleted = 0;

		// Body files live under the account's base directory. Three file names are tried under the
		// prefix that includes the row id. The compressed encrypted name is also tried under the
		// prefix without it, so files stored under either prefix are removed.
		String prefix = MessageUtils.getBaseDir(context, message.getAccountId()) + File.separator;
		String path = prefix + message.getDownloadFilePrefixWithRowId();

		deleted += deleteFileByPath(path + "message");
		deleted += deleteFileByPath(path + "message.enc");
		deleted += deleteFileByPath(path + "message.gz.enc");
		deleted += deleteFileByPath(prefix + message.getDownloadFilePrefix() + "message.gz.enc");

		// Only attachments flagged as downloaded have a file to remove. getAttachments opens its
		// own readable database from the context, so the ATTACHMENT rows must still exist at this
		// point.
		for (DAttachment attachment : getAttachments(context, message)) {
			if (attachment.isDownloaded()) {
				deleted += deleteFileByPath(attachment.getPath(context));
			}
		}

		return deleted;
	}

	/**
	 * Collects the paths of downloaded attachments without deleting anything, and returns them for
	 * the caller to act on. The list is empty when the message has no downloaded attachment.
	 */
	public List<String> getReadydeleteAttachmentFile(Context context, SMessage message) {
		List<String> deleteFilePath = new ArrayList<String>();
		for (DAttachment attachment : getAttachments(context, message)) {
			if (attachment.isDownloaded()) {
				deleteFilePath.add(attachment.getPath(context));
			}
		}
		return deleteFilePath;
	}

	/**
	 * 다운로드된 첨부를 다운로드되지 않은 상태로 변경한다.
	 */
	public void updateNotDownloadedWhereDownloadedAttachment(SQLiteDatabase db, long messageId) {
		// Sets downloaded to 0 on every downloaded attachment of the message. The downloaded<>0
		// test limits the update to rows that actually change, and files on disk are not touched.
		ContentValues cv = new ContentValues();
		cv.put("downloaded", 0);

		update(db, "ATTACHMENT", cv, "message_id=? and downloaded<>0",
		        new String[] { String.valueOf(messageId) });
	}

	/**
	 * 첨부를 삭제한다.
	 */
	public void deleteAttachment(SQLiteDatabase db, long messageId) {
		// Removes the message's ATTACHMENT rows, then asks BigAttachmentDAO to remove its records
		// for the same message id.
		delete(db, "ATTACHMENT", "message_id=?", new String[] { String.valueOf(messageId) });
		BigAttachmentDAO.getInstance().deleteByMessage(db, messageId);
	}

	/**
	 * 파일을 삭제한다.
	 */
	private static long deleteFileByPath(String path) {
		// Every file removal in this class goes through this wrapper and returns
		// FileUtils.delete's value.
		return FileUtils.delete(new File(path));
	}

	@Override
	public List<SMessage> getMessages(Context context, long accountId, long folderId) {
		return getMessages(getReadableDatabase(context), accountId, folderId);
	}

	@Override
	public List<SMessage> getMessages(SQLiteDatabase db, long accountId, long folderId) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// Returns every message of one folder, newest received first, with no paging.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId) }, null, null, "received_date desc");
			if (cursor.moveToFirst()) {
				do {
					SMessage message = cursorToMessage(cursor);
					messageList.add(message);
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getMessages(Context context, long accountId, long folderId, int start) {
		// The default page size is 20, so start 40 returns the rows at offsets 40 to 59.
		return getMessages(context, accountId, folderId, start, 20);
	}

	@Override
	public List<SMessage> getMessages(Context context, long accountId, long folderId, int start, int size) {
		return getMessages(getReadableDatabase(context), accountId, folderId, start, size);
	}

	@Override
	public List<SMessage> getMessages(SQLiteDatabase db, long accountId, long folderId, int start, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor c = null;

		try {
			// The ORDER BY text carries the paging: "limit start, size" skips start rows and
			// returns at most size. For example, start 20 and size 20 gives the second page.
			c = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId) }, null, null,
			        "received_date desc limit " + start + ", " + size);

			if (c.moveToFirst()) {
				do {
					SMessage message = cursorToMessage(c);
					messageList.add(message);
				}
				while (c.moveToNext());
			}
		}
		finally {
			if (c != null)
				c.close();
		}
		return messageList;
	}

	/**
	 * Pages a folder sorted on a column the caller chooses instead of received_date; only the
	 * account id is taken from the account.
	 */
	public List<SMessage> getMessagesForSync(Context context, Account account, long folderId, int start, int size, String columnToSort) {
		SQLiteDatabase db = getReadableDatabase(context);
		long accountId = account.getId();
		return getMessagesSorted(db, accountId, folderId, start, size, columnToSort);
	}

	private List<SMessage> getMessagesSorted(SQLiteDatabase db, long accountId, long folderId, int start, int size, String columnToSort) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor c = null;

		try {
			// columnToSort is placed into the ORDER BY text as given, so it must name a column of
			// MESSAGE. Rows are always sorted descending on it.
			c = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId) }, null, null, columnToSort + " desc limit " + start + ", " + size);

			if (c.moveToFirst()) {
				do {
					SMessage message = cursorToMessage(c);
					messageList.add(message);
				}
				while (c.moveToNext());
			}
		}
		finally {
			if (c != null)
				c.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getMessages(Context context, SFolder folder, int start, int size) {
		return getMessages(getReadableDatabase(context), folder, start, size);
	}

	/**
	 * Wraps the folder's type in a one-element list. A combined folder selects that type across
	 * every account. Otherwise the search is limited to the folder's account, so every folder of
	 * that type in the account is included, not only this folder's id.
	 */
	public List<SMessage> getMessages(SQLiteDatabase db, SFolder folder, int start, int size) {
		List<Integer> folderTypeList = new ArrayList<Integer>();
		folderTypeList.add(SFolderFactory.getFolderType(folder));

		if (folder.isCombined()) {
			return getMessagesByFolderTypes(db, folderTypeList, start, size);
		}
		else {
			return getMessagesByAccountAndFolderTypes(db, folder.getAccountId(), folderTypeList, start, size);
		}
	}

	@Override
	public List<SMessage> getCombinedSentMessages(Context context, SFolder folder, int start, int size) {
		SQLiteDatabase db = getReadableDatabase(context);

		// Returns a page merged from two folder types across all accounts: the type of the given
		// folder and the DaumSentFolder type. Both are bound into the in (?,?) test.
		int folderType = SFolderFactory.getFolderType(folder);
		int sentFolderType = SFolderFactory.getFolderType(DaumSentFolder.class);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			cursor = query(db, //
			        "MESSAGE a, FOLDER b", //
			        aliasedMessageColumns, // 
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?)", //
			        new String[] { String.valueOf(folderType), String.valueOf(sentFolderType) }, null, null, "a.received_date desc limit " + start + ", " + size);
			if (cursor.moveToFirst()) {
				do {
					SMessage message = cursorToMessage(cursor);
					messageList.add(message);
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	private List<SMessage> getMessagesByFolderTypes(SQLiteDatabase db, List<Integer> folderTypeList, int start, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// The folder-type clause from getWhereAboutFolderType is appended as text, and no bind
			// arguments are passed, so it must not contain placeholders.
			cursor = query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns, "a.account_id = b.account_id and a.folder_id = b._id "
			        + getWhereAboutFolderType("b.type", folderTypeList), null, null, null, "a.received_date desc limit "
			        + start + ", " + size);
			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	private List<SMessage> getMessagesByAccountAndFolderTypes(SQLiteDatabase db, long accountId, List<Integer> folderTypeList, int start, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// Same as getMessagesByFolderTypes plus an account condition. The single bind argument
			// fills a.account_id=?, and the join keeps only messages whose folder row belongs to
			// the same account.
			cursor = query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns, "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id"
			        + getWhereAboutFolderType("b.type", folderTypeList), new String[] { String.valueOf(accountId) },
			        null, null, "a.received_date desc limit " + start + ", " + size);
			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * 폴더타입 목록으로 해당 메일 목록을 가져온다.
	 */
	@Override
	public List<SMessage> getMessagesByType(Context context, long accountId, List<Integer> folderTypeList, int start, int size, int filter) {
		// Builds a paged, folder-joined list for a set of folder types, optionally narrowed by
		// filter bits; accountId -1 means all accounts.
		SQLiteDatabase db = getReadableDatabase(context);

		List<SMessage> messageList = new ArrayList<SMessage>();
		String[] where = new String[0];
		StringBuffer sb = new StringBuffer("");

		// Filter clauses are added only when at least one filter bit is set. Their bind values go
		// into where in the same order as their placeholders appear in sb.
		if (Filter.FilterValue.getCountFiltered(filter) > 0) {
			List<String> whereList = new ArrayList<String>();
			appendAliasedFilterClauses(sb, whereList, filter);
			where = whereList.toArray(new String[whereList.size()]);
		}

		Cursor cursor = null;
		try {
			if (accountId == -1) {
				cursor = query(db, "MESSAGE a, FOLDER b", folderJoinColumns, "a.account_id = b.account_id and a.folder_id = b._id "
				        + sb.toString() + getWhereAboutFolderType("b.type", folderTypeList), where, null, null, "a.received_date desc limit "
				        + start + ", " + size);
			}
			else {
				where = (String[]) ArrayUtils.add(where, 0, String.valueOf(accountId));
				// The account placeholder comes before every filter placeholder in the selection,
				// so its value was inserted at index 0 of where rather than appended. With star
				// and to-me filters the array becomes {accountId, "Y", then one to_list pattern
				// per account}.
				cursor = query(db, "MESSAGE a, FOLDER b", folderJoinColumns, "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id"
				        + sb.toString()
				        + getWhereAboutFolderType("b.type", folderTypeList), where, null, null, "a.received_date desc limit "
				        + start + ", " + size);
			}
			// cursorToMessageWithFolder is used because folderJoinColumns adds the folder name,
			// type and counts at indexes 30 to 33.
			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * 폴더타입 목록으로 해당 메일 개수를 가져온다.
	 */
	@Override
	public int getMessageCountByType(Context context, long accountId, List<Integer> folderTypeList, boolean isUnreadOnly) {
		// Counts messages of the given folder types with a raw SQL string instead of bind
		// arguments.
		SQLiteDatabase db = getReadableDatabase(context);

		List<String> whereList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String query = "";

			if (accountId == -1) {
				query = "select count(*) from MESSAGE a, FOLDER b where a.account_id = b.account_id and a.folder_id = b._id"
				        + getWhereAboutFolderType("b.type", folderTypeList);
			}
			else {
				// accountId is a long, so concatenating it adds only digits and possibly a minus
				// sign to the statement.
				query = "select count(*) from MESSAGE a, FOLDER b where a.account_id=" + String.valueOf(accountId)
				        + " and a.account_id=b.account_id and a.folder_id = b._id"
				        + getWhereAboutFolderType("b.type", folderTypeList);
			}
			// The unread test is appended last, so it applies to both the all-account and the
			// single-account form.
			if (isUnreadOnly) {
				query += " and a.seen=0";
			}

			// rawQuery gets no arguments because the statement contains no placeholders.
			cursor = rawQuery(db, query, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * Appends unaliased filter conditions for single-table MESSAGE queries, adding one bind value
	 * for each placeholder in the order written. Star matches flags equal to Y. Attach and unread
	 * add literal conditions with no value. To-me wraps the account's email in % so to_list
	 * matches it as a substring.
	 */
	private static void appendFilterClauses(Account account, StringBuffer sb, List<String> where, int filter) {
		if (Filter.FilterValue.isStar(filter)) {
			sb.append(" and flags=? ");
			where.add("Y");
		}

		if (Filter.FilterValue.isAttach(filter)) {
			sb.append(" and attachment_count>0 ");
		}

		if (Filter.FilterValue.isUnread(filter)) {
			sb.append(" and seen=0 ");
		}

		if (Filter.FilterValue.isToMe(filter)) {
			sb.append(" and to_list like ? ");
			where.add("%" + account.getEmail() + "%");
		}
	}

	/**
	 * Counts the messages in one folder that pass the filter bits. The first two bind values fill
	 * account_id and folder_id, and appendFilterClauses adds the rest after them, matching the
	 * order of placeholders in sb.
	 */
	public int getFilteredCountById(Context context, Account account, long folderId, int filter) {
		StringBuffer sb = new StringBuffer();

		sb.append("account_id=? and folder_id=?");
		List<String> where = new ArrayList<String>();
		where.add(String.valueOf(account.getId()));
		where.add(String.valueOf(folderId));

		if (Filter.FilterValue.getCountFiltered(filter) > 0) {
			appendFilterClauses(account, sb, where, filter);
		}
		String[] w = where.toArray(new String[where.size()]);
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			// A count query yields one row even when nothing matches, so column 0 is read
			// directly; the ORDER BY does not change the count.
			cursor = query(db, "MESSAGE", new String[] { "count(1)" }, sb.toString(), w, null, null, "received_date desc");
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * Returns a filtered page for a combined view. It selects by folder type across all accounts,
	 * so the type is the first bind value and the aliased filter values follow.
	 */
	private List<SMessage> getFilteredMessagesInFolder(Context context, SFolder folder, int start, int size, int filter) {
		List<SMessage> messageList = new ArrayList<SMessage>();

		StringBuffer sb = new StringBuffer();

		sb.append("a.account_id = b.account_id and a.folder_id = b._id and b.type=?");
		List<String> where = new ArrayList<String>();
		where.add(String.valueOf(SFolderFactory.getFolderType(folder)));

		if (Filter.FilterValue.getCountFiltered(filter) > 0) {
			appendAliasedFilterClauses(sb, where, filter);
		}
		String[] w = where.toArray(new String[where.size()]);
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns, sb.toString(), w, null,
			        null, "a.received_date desc limit " + start + ", " + size);
			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

		return messageList;
	}

	@Override
	public List<SMessage> getFilteredMessages(Context context, SFolder folder, int start, int size, int filter) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		// For a combined account the search switches to matching by folder type across accounts
		// instead of by folder id.
		Account account = AccountManager.getInstance().getAccount(folder.getAccountId());
		if (account.isCombined()) {
			return getFilteredMessagesInFolder(context, folder, start, size, filter);
		}

		StringBuffer sb = new StringBuffer();
		// Bind order must follow the placeholders: account_id, folder_id, then any values added by
		// appendFilterClauses.
		sb.append("account_id=? and folder_id=?");
		List<String> where = new ArrayList<String>();
		where.add(String.valueOf(folder.getAccountId()));
		where.add(String.valueOf(folder.getId()));

		if (Filter.FilterValue.getCountFiltered(filter) > 0) {
			appendFilterClauses(account, sb, where, filter);
		}
		String[] w = where.toArray(new String[where.size()]);
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE", messageColumns, sb.toString(), w, null, null, "received_date desc limit " + start
			        + ", " + size);
			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getNewMessages(Context context, long accountId, long folderId, long receivedDate) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<SMessage> messageList = new ArrayList<SMessage>();

		Cursor cursor = null;
		try {
			// received_date>? is strict, so a message received exactly at receivedDate is not
			// returned; passing the newest known date yields only later arrivals.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=? and received_date>?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId), String.valueOf(receivedDate) },
			        null, null, "received_date desc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * 폴더의 안 읽은 메일 개수 반환
	 */
	public int getUnreadCountForPop3(SQLiteDatabase db, long accountId, long folderId) {

		Cursor cursor = null;
		try {
			// The first bind value, 0, fills seen=? and so selects rows stored as unread.
			cursor = query(db, "MESSAGE", new String[] { "count(*)" }, "seen=? and account_id=? and folder_id=?",
			        new String[] { "0", String.valueOf(accountId), String.valueOf(folderId) }, null,
			        null, null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	@Override
	public List<SMessage> getUnreadMessages(Context context, long accountId, int start, int size) {
		// Returns an unread page across the unread folder types. The six placeholders in b.type in
		// (...) are filled from WhereModel.getUnreadFolderTypeWhere, followed by 0 for a.seen, so
		// that list must hold exactly six values. For one account, the account id is added in
		// front to match a.account_id=?.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and seen=0
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and seen=0
			cursor = (accountId == -1) ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, // 
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?", //
			        (new WhereModel()).add(WhereModel.getUnreadFolderTypeWhere()).add("0").toArray(), null, null, "received_date desc limit " + start
			                + ", " + size) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?", //
			        (new WhereModel()).add(String.valueOf(accountId)).add(WhereModel.getUnreadFolderTypeWhere()).add("0").toArray(), null, null,
			        "received_date desc limit " + start + ", " + size);

			// Rows carry folder data at indexes 30 to 33, so each message gets its folder object
			// attached.
			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getNewUnreadMessages(Context context, long accountId, long receivedDate) {
		// Same selection as getUnreadMessages plus a.received_date>?, with no paging. Bind order
		// is the account id when given, the six folder types, 0, then receivedDate.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and seen=0
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and seen=0
			cursor = (accountId == -1) ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, // 
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=? and a.received_date>?", //
			        (new WhereModel()).add(WhereModel.getUnreadFolderTypeWhere()).add(0).add(receivedDate).toArray(), null, null,
			        "a.received_date desc") : query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=? and a.received_date>?", //
			        (new WhereModel()).add(accountId).add(WhereModel.getUnreadFolderTypeWhere()).add(0).add(receivedDate).toArray(), null,
			        null, //
			        "a.received_date desc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getImportantMessages(Context context, long accountId, int start, int size) {
		// Returns a starred page. Seven folder-type placeholders are filled from
		// getImportantFolderTypeWhere, then StarType.OFF as text for a.flags!=?, so any flag value
		// other than OFF counts.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and flags!=OFF
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and flags!=OFF
			cursor = accountId == -1 ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?", //
			        (new WhereModel()).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).toArray(), //
			        null, null, //
			        "a.received_date desc limit " + start + ", " + size) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?", //
			        (new WhereModel()).add(accountId).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).toArray(), null, null,
			        "a.received_date desc limit " + start + ", " + size);

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * Runs the same query as getImportantMessages but keeps only each row's id; the full message
	 * and folder objects are built and then dropped.
	 */
	public List<Long> getImportantMessageIds(Context context, long accountId, int start, int size) {
		SQLiteDatabase db = getReadableDatabase(context);
		List<Long> messageList = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and flags!=OFF
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and flags!=OFF
			cursor = accountId == -1 ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?", //
			        (new WhereModel()).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).toArray(), //
			        null, null, //
			        "a.received_date desc limit " + start + ", " + size) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?", //
			        (new WhereModel()).add(accountId).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).toArray(), null, null, //
			        "a.received_date desc limit " + start + ", " + size);

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor).getId());
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * Returns all messages of one account, paged newest first. The inner join with FOLDER keeps
	 * only messages whose folder row exists for the same account.
	 */
	public List<SMessage> getAllMessages(Context context, long accountId, int start, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns, "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id",
			        new String[] { String.valueOf(accountId) }, null, null, "a.received_date desc limit " + start
			        + ", " + size);

			if (cursor.moveToFirst()) {
				do {
					SMessage message = cursorToMessage(cursor);
					messageList.add(message);
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * Returns messages of one account received at or before timeTarget, from every folder, newest
	 * first, with no paging.
	 */
	public List<SMessage> getOldMessages(Context context, long accountId, long timeTarget) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<SMessage> messageList = new ArrayList<SMessage>();

		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and received_date<=?",
			        new String[] { String.valueOf(accountId), String.valueOf(timeTarget) }, null, null, "received_date desc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getNewImportantMessages(Context context, long accountId, long receivedDate) {
		// Returns starred messages newer than receivedDate, with no paging. Bind order is the
		// account id when given, the seven folder types, StarType.OFF, then receivedDate.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and flags!=OFF
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and flags!=OFF
			cursor = accountId == -1 ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=? and a.received_date>?", //
			        (new WhereModel()).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).add(receivedDate).toArray(), //
			        null, null, //
			        "a.received_date desc") : query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=? and a.received_date>?", //
			        (new WhereModel()).add(accountId).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).add(receivedDate).toArray(),
			        null, null, //
			        "a.received_date desc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getSearchMessages(Context context, Account account, long folderId, String query, int typeFlag, int size) {
		// Only the account id is taken from the account; a folderId of 0 searches every folder.
		return searchMessages(getReadableDatabase(context), account.getId(), folderId, query, typeFlag, size);
	}

	@Override
	public List<SMessage> getAttachMessages(Context context, long accountId, int start, int size) {
		// Returns a page of messages with attachment_count>0 in the seven attachment folder types.
		// The selection relies on that count column rather than on ATTACHMENT rows.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and attachment_count>0
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and attachment_count>0
			cursor = accountId == -1 ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0", //
			        (new WhereModel()).add(WhereModel.getAttachFolderTypeWhere()).toArray(), null, null, //
			        "a.received_date desc limit " + start + ", " + size) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0", //
			        (new WhereModel()).add(accountId).add(WhereModel.getAttachFolderTypeWhere()).toArray(), null, null, //
			        "a.received_date desc limit " + start + ", " + size);

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public List<SMessage> getNewAttachMessages(Context context, long accountId, long receivedDate) {
		// Returns attachment-bearing messages newer than receivedDate, with no paging. Bind order
		// is the account id when given, the seven folder types, then receivedDate.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and attachment_count>0
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and attachment_count>0
			cursor = accountId == -1 ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0 and a.received_date>?", //
			        (new WhereModel()).add(WhereModel.getAttachFolderTypeWhere()).add(receivedDate).toArray(), null, null, //
			        "a.received_date desc") : db.query(//
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0 and a.received_date>?", //
			        (new WhereModel()).add(accountId).add(WhereModel.getAttachFolderTypeWhere()).add(receivedDate).toArray(), null, null, //
			        "a.received_date desc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

		cursor.close();
		return messageList;
	}

	public List<SMessage> getAllAttachMessages(Context context, long accountId) {
		// Returns every attachment-bearing message of the attachment folder types, unpaged. It
		// maps with cursorToMessage, which reads only the 30 message columns of
		// aliasedMessageColumns.
		SQLiteDatabase db = getReadableDatabase(context);
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			// accountId가 -1일경우 모든 계정에서 folder_type 에 포함 and attachment_count>0
			// accountId가 특정계정일 경우 account_id=? and folder_type 에 포함 and attachment_count>0
			cursor = accountId == -1 ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        aliasedMessageColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0", //
			        (new WhereModel()).add(WhereModel.getAttachFolderTypeWhere()).toArray(), null, null, //
			        "received_date desc") : query(db, //
			        "MESSAGE a, FOLDER b", //
			        aliasedMessageColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0", //
			        (new WhereModel()).add(accountId).add(WhereModel.getAttachFolderTypeWhere()).toArray(), null, null, //
			        "received_date desc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	public int getUnreadMessageCount(Context context, Account account) {
		// Counts unread messages in the unread folder types. A combined account counts across
		// every account; otherwise the account id is bound first.
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			// account.isCombined() true면 모든 계정에서 folder_type 에 포함 and seen=0
			// account.isCombined() false면 account_id=? and folder_type 에 포함 and seen=0
			cursor = account.isCombined() ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        countColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?", //
			        (new WhereModel()).add(WhereModel.getUnreadFolderTypeWhere()).add(0).toArray(), null, null, //
			        null) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        countColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?", //
			        (new WhereModel()).add(account.getId()).add(WhereModel.getUnreadFolderTypeWhere()).add(0).toArray(), null, null, //
			        null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	public int getImportantMessageCount(Context context, Account account) {
		// Counts starred messages, meaning flags other than OFF, in the important folder types,
		// across all accounts when the account is combined.
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			// account.isCombined() true면 모든 계정에서 folder_type 에 포함 and flags!=OFF
			// account.isCombined() false면 account_id=? and folder_type 에 포함 and flags!=OFF
			cursor = account.isCombined() ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        countColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?", //
			        (new WhereModel()).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).toArray(), null, null, //
			        null) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        countColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?", //
			        (new WhereModel()).add(account.getId()).add(WhereModel.getImportantFolderTypeWhere()).add(StarType.OFF.toString()).toArray(), null, null, //
			        null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	public int getAttachMessageCount(Context context, Account account) {
		// Counts messages with attachment_count>0 in the attachment folder types, with the same
		// split between combined and single-account queries.
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			// account.isCombined() true면 모든 계정에서 folder_type 에 포함 and attachment_count>0
			// account.isCombined() false면 account_id=? and folder_type 에 포함 and attachment_count>0
			cursor = account.isCombined() ? query(db, //
			        "MESSAGE a, FOLDER b", //
			        countColumns, //
			        "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0", //
			        (new WhereModel()).add(WhereModel.getAttachFolderTypeWhere()).toArray(), null, null, //
			        null) : query(db, //
			        "MESSAGE a, FOLDER b", //
			        countColumns, //
			        "a.account_id=? and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0", //
			        (new WhereModel()).add(account.getId()).add(WhereModel.getAttachFolderTypeWhere()).toArray(), null, null, //
			        null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * Searches message fields by substring; typeFlag bits choose the fields: 1 from_list, 2
	 * to_list, 4 subject, 8 preview_text, 16 attachment filenames. The field tests are joined with
	 * or inside one group. The attachment search runs as a separate query and its results are
	 * appended.
	 */
	private List<SMessage> searchMessages(SQLiteDatabase db, long accountId, long folderId, String query, int typeFlag, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		List<SMessage> attachSearchResult = new ArrayList<SMessage>();
		List<Long> messageIdList = new ArrayList<Long>();
		ArrayList<String> w = new ArrayList<String>();
		// The query is wrapped in %, so LIKE matches it anywhere, and each selected field binds
		// this same pattern once.
		String q = "%" + query + "%";

		StringBuffer sb = new StringBuffer();
		StringBuffer sbName = new StringBuffer();

		// accountId -1 joins across all accounts; otherwise the account id becomes the first bind
		// value.
		if (accountId == -1) {
			sb.append("a.account_id = b.account_id and a.folder_id = b._id ");
		}
		else {
			sb.append("a.account_id=? and a.folder_id = b._id ");
			w.add(String.valueOf(accountId));
		}

		// folderId 0 means no folder restriction; otherwise its value is bound right after the
		// account.
		if (folderId != 0) {
			sb.append(" and a.folder_id=?");
			w.add(String.valueOf(folderId));
		}
		// (typeFlag | 0) equals typeFlag, so this only tests that at least one bit is set.
		if ((typeFlag | 0) != 0) {
			// 특정 필드만 검색 가능 하도록
			boolean firstCheck = true;
			// 보낸사람
			if ((typeFlag & 1) == 1) {
				sbName.append(" a.from_list like ?");
				// firstCheck records whether a test has already been written, so " or " appears
				// only between tests. For example, typeFlag 5 builds a.from_list like ? or
				// a.subject like ? and binds the pattern twice.
				firstCheck = false;
				w.add(q);
			}
			// 받는사람
			if ((typeFlag & 2) == 2) {
				if (!firstCheck) {
					sbName.append(" or ");
				}
				sbName.append(" a.to_list like ?");
				firstCheck = false;
				w.add(q);
			}
			// 제목
			if ((typeFlag & 4) == 4) {
				if (!firstCheck) {
					sbName.append(" or ");
				}
				sbName.append(" a.subject like ?");
				firstCheck = false;
				w.add(q);
			}
			// 본문
			if ((typeFlag & 8) == 8) {
				if (!firstCheck) {
					sbName.append(" or ");
				}
				sbName.append(" a.preview_text like ?");
				w.add(q);
			}
			// 첨부이름
			if ((typeFlag & 16) == 16) {
				// If the attachment search fails, the error is logged and attachSearchResult stays
				// empty, so the field search still returns its results.
				try {
					attachSearchResult = searchAttachmentMessages(db, accountId, folderId, query, typeFlag, size);
				}
				catch (Exception e) {
					LogUtils.d("MessageDAO", "searchAttachFiles  ERROR  : " + e.getMessage());
				}
			}
		}

		// The field query runs only when bit 1, 2, 4 or 8 produced a test; with only bit 16 set,
		// the list comes from the attachment search alone.
		if (sbName.length() > 0) {
			sb.append(" and (").append(sbName).append(")");

			Cursor cursor = null;
			try {
				// Capped at size rows, and messageIdList keeps only the first row for each id.
				cursor = query(db, "MESSAGE a, FOLDER b", folderJoinColumns, sb.toString(),
				        w.toArray(new String[w.size()]), null, null, "received_date desc limit 0," + String.valueOf(size));
				if (cursor.moveToFirst()) {
					do {
						SMessage message = cursorToMessageWithFolder(cursor);
						if (!messageIdList.contains(message.getId())) {
							messageIdList.add(message.getId());
							messageList.add(message);
						}
					}
					while (cursor.moveToNext());
				}
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
		}

		// Attachment matches are appended after the field matches, skipping ids already present.
		// The combined list can therefore hold up to twice size messages and is not sorted as a
		// whole.
		if (attachSearchResult.size() > 0) {
			for (SMessage message : attachSearchResult) {
				if (!messageIdList.contains(message.getId())) {
					messageIdList.add(message.getId());
					messageList.add(message);
				}
			}
		}

		return messageList;
	}

	/**
	 * Finds messages whose attachment filename contains the query by joining MESSAGE, FOLDER and
	 * ATTACHMENT with full table names. searchMessages calls it only when bit 16 is set, so the
	 * parenthesised group always holds the filename test.
	 */
	private List<SMessage> searchAttachmentMessages(SQLiteDatabase db, long accountId, long folderId, String query, int typeFlag, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		List<Long> messageIdList = new ArrayList<Long>();
		ArrayList<String> w = new ArrayList<String>();
		String q = "%" + query + "%";

		StringBuffer sb = new StringBuffer();

		if (accountId == -1) {
			sb.append("MESSAGE.account_id = FOLDER.account_id and MESSAGE.folder_id = FOLDER._id and MESSAGE._id = ATTACHMENT.message_id ");
		}
		else {
			sb.append("MESSAGE.account_id=? and MESSAGE.folder_id = FOLDER._id and MESSAGE._id = ATTACHMENT.message_id ");
			w.add(String.valueOf(accountId));
		}

		if (folderId != 0) {
			sb.append(" and MESSAGE.folder_id=?");
			w.add(String.valueOf(folderId));
		}

		if ((typeFlag | 0) != 0) {
			// 특정 필드만 검색 가능 하도록
			sb.append(" and (");

			// 첨부파일이름
			if ((typeFlag & 16) == 16) {
				sb.append(" ATTACHMENT.filename like ?");
				w.add(q);
			}

			sb.append(")");
		}

		Cursor cursor = null;
		try {
			// The join yields one row per matching attachment, and the size limit counts those
			// rows before duplicates are removed. Fewer than size distinct messages can therefore
			// come back.
			cursor = query(db, "MESSAGE, FOLDER, ATTACHMENT",
			        qualifiedJoinColumns, sb.toString(), w.toArray(new String[w.size()]), null, null,
			        "received_date desc limit 0," + String.valueOf(size));
			if (cursor.moveToFirst()) {
				do {
					SMessage message = cursorToMessageWithFolder(cursor);
					if (!messageIdList.contains(message.getId())) {
						messageIdList.add(message.getId());
						messageList.add(message);
					}
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	@Override
	public SMessage getMessageByMID(Context context, long accountId, long folderId, String mailId) {
		// Returns the first row matching account, folder and mail id, or null when there is none.
		SQLiteDatabase db = getReadableDatabase(context);
		SMessage message = null;

		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=? and mailid=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId), String.valueOf(mailId) }, null, null,
			        null);

			if (cursor.moveToFirst()) {
				message = cursorToMessage(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return message;
	}

	@Override
	public SMessage getMessageByMID(Context context, long accountId, String mailId) {
		SQLiteDatabase db = getReadableDatabase(context);
		SMessage message = null;

		Cursor cursor = null;
		try {
			// There is no folder test and no ORDER BY, so if the same mail id exists in several
			// folders, SQLite decides which row comes first.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and mailid=?",
			        new String[] { String.valueOf(accountId), String.valueOf(mailId) }, null, null, null);

			if (cursor.moveToFirst()) {
				message = cursorToMessage(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return message;
	}

	@Override
	public SMessage getMessageByUID(Context context, long accountId, long folderId, long msgUid) {
		return getMessageByUID(getReadableDatabase(context), accountId, folderId, msgUid);
	}

	@Override
	public SMessage getMessageByUID(SQLiteDatabase db, long accountId, long folderId, long msgUid) {
		SMessage message = null;

		Cursor cursor = null;
		try {
			// Looks up a message by numeric uid within one folder, with the uid bound as decimal
			// text; returns null when absent.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=? and uid=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId), String.valueOf(msgUid) }, null, null, null);

			if (cursor.moveToFirst()) {
				message = cursorToMessage(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return message;
	}
	
	public SMessage getMessageForPOP3(SQLiteDatabase db, long accountId, long folderId, String pop3uid) {
		SMessage message = null;

		Cursor cursor = null;
		try {
			// Looks up a message by POP3 uid string within one folder; returns null when absent.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=? and pop3_uid=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId), pop3uid }, null, null, null);

			if (cursor.moveToFirst()) {
				message = cursorToMessage(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return message;
	}

	@Override
	public SMessage getMessage(Context context, long id) {
		return getMessage(getReadableDatabase(context), id);
	}

	@Override
	public SMessage getMessage(SQLiteDatabase db, long id) {
		SMessage message = null;

		Cursor cursor = null;
		try {
			// Primary-key lookup; returns null when the id does not exist.
			cursor = query(db, "MESSAGE", messageColumns, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
			if (cursor.moveToFirst()) {
				message = cursorToMessage(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return message;
	}

	public SMessage getMessageByPosition(Context context, SFolder folder, int position) {
		SQLiteDatabase db = getReadableDatabase(context);
		SMessage message = null;

		Cursor cursor = null;
		try {

			// A combined folder picks by folder type across accounts; otherwise by the folder's
			// account and id. The limit argument "position, 1" skips position rows and returns
			// one, so position 0 is the newest message.
			if (folder.isCombined()) {
				cursor = query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns, "a.folder_id=b._id and b.type=?",
				        new String[] { String.valueOf(SFolderFactory.getFolderType(folder)) },
				        null, null, "received_date desc", position + ", 1");
			}
			else {
				cursor = query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=?",
				        new String[] { String.valueOf(folder.getAccountId()), String.valueOf(folder.getId()) }, null, null, "received_date desc",
				        position + ", 1");
			}
			if (cursor.moveToFirst()) {
				message = cursorToMessage(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return message;
	}

	/**
	 * Maps the 30 message columns by position, so the cursor must come from messageColumns,
	 * aliasedMessageColumns or a projection with the same first 30 entries. Integer flags become
	 * booleans through > 0, so any positive stored value reads as true.
	 */
	private static SMessage cursorToMessage(Cursor c) {
		SMessage message = new SMessage();

		message.setId(c.getLong(0));
		message.setAccountId(c.getLong(1));
		message.setFolderId(c.getLong(2));
		message.setUid(c.getLong(3));
		message.setPop3Uid(c.getString(4));
		message.setMailId(c.getString(5));
		message.setThreadId(c.getLong(6));
		message.setMsgId(c.getString(7));
		message.setInReplyTo(c.getString(8));
		message.setReferences(c.getString(9));
		message.setSubject(c.getString(10));
		message.setSentDate(c.getLong(11));
		message.setReceivedDate(c.getLong(12));
		message.setFrom(c.getString(13));
		message.setTo(c.getString(14));
		message.setCc(c.getString(15));
		message.setBcc(c.getString(16));
		message.setReplyTo(c.getString(17));
		message.setFlag(c.getString(18));
		message.setSeen(c.getInt(19) > 0);
		message.setPreviewText(c.getString(20));
		message.setDownloaded(c.getInt(21) > 0);
		message.setFullDownloaded(c.getInt(22) > 0);
		message.setAttachmentCount(c.getInt(23));
		message.setStatus(c.getString(24));
		message.setOriginCode(c.getString(25));
		message.setWhySpam(c.getString(26));
		message.setSize(c.getLong(27));
		message.setReceivedSpf(c.getString(28));
		message.setReceivedDateFromHeader(c.getLong(29));

		return message;
	}

	/**
	 * Extends cursorToMessage's mapping with a folder object built from indexes 30 to 33; only
	 * folderJoinColumns and qualifiedJoinColumns provide those columns.
	 */
	private static SMessage cursorToMessageWithFolder(Cursor c) {
		SMessage message = new SMessage();

		message.setId(c.getLong(0));
		message.setAccountId(c.getLong(1));
		message.setFolderId(c.getLong(2));
		message.setUid(c.getLong(3));
		message.setPop3Uid(c.getString(4));
		message.setMailId(c.getString(5));
		message.setThreadId(c.getLong(6));
		message.setMsgId(c.getString(7));
		message.setInReplyTo(c.getString(8));
		message.setReferences(c.getString(9));
		message.setSubject(c.getString(10));
		message.setSentDate(c.getLong(11));
		message.setReceivedDate(c.getLong(12));
		message.setFrom(c.getString(13));
		message.setTo(c.getString(14));
		message.setCc(c.getString(15));
		message.setBcc(c.getString(16));
		message.setReplyTo(c.getString(17));
		message.setFlag(c.getString(18));
		message.setSeen(c.getInt(19) > 0);
		message.setPreviewText(c.getString(20));
		message.setDownloaded(c.getInt(21) > 0);
		message.setFullDownloaded(c.getInt(22) > 0);
		message.setAttachmentCount(c.getInt(23));
		message.setStatus(c.getString(24));
		message.setOriginCode(c.getString(25));
		message.setWhySpam(c.getString(26));
		message.setSize(c.getLong(27));
		message.setReceivedSpf(c.getString(28));
		message.setReceivedDateFromHeader(c.getLong(29));

		long accountId = message.getAccountId();
		String name = c.getString(30);
		int type = c.getInt(31);

		// A new folder object is created from the stored type and filled from the row. Its id is
		// the message's folder_id, and its counts are the values stored in FOLDER rather than
		// recomputed ones.
		SFolder folder = SFolderFactory.getNewFolderInstance(type);
		folder.setAccountId(accountId);
		folder.setName(name);
		folder.setId(message.getFolderId());
		folder.setTotalCount(c.getInt(32));
		folder.setUnreadCount(c.getInt(33));

		message.setFolder(folder);

		return message;
	}

	public List<SMessage> getNotDownloadedMessages(Context context, SFolder folder) {
		// Passes the smallest long value as the uid lower bound in place of a fetched uid.
		return getNotDownloadedMessages(context, folder, String.valueOf(Long.MIN_VALUE));
	}

	/**
	 * Returns messages of one folder with downloaded=0 and uid at or above fetchedUid, in no set
	 * order; fetchedUid is bound as text.
	 */
	public List<SMessage> getNotDownloadedMessages(Context context, SFolder folder, String fetchedUid) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE", //
			        messageColumns, //
			        "account_id=? and folder_id=? and downloaded=0 and uid>=? ",
			        new String[] { String.valueOf(folder.getAccountId()), String.valueOf(folder.getId()), fetchedUid }, //
			        null, null, null);

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	public void update(Context context, SMessage message) {
		// Rewrites, by _id, every column that toContentValues covers.
		updateMessageValues(context, message.getId(), toContentValues(message));
	}

	public void update(SQLiteDatabase db, SMessage message) {
		updateMessageRow(db, message.getId(), toContentValues(message));
	}

	public void updateDownload(Context context, SMessage message) {
		updateMessageValues(context, message.getId(), toDownloadContentValues(message));
	}

	public void updateDownload(SQLiteDatabase db, SMessage message) {
		updateMessageRow(db, message.getId(), toDownloadContentValues(message));
	}

	public void updateFlag(Context context, SMessage message) {
		// Rewrites only the flags column of the row.
		updateMessageValues(context, message.getId(), toFlagContentValues(message));
	}

	@Override
	public void updateFlag(SQLiteDatabase db, SMessage message) {
		updateMessageRow(db, message.getId(), toFlagContentValues(message));
	}

	@Override
	public void updateSeen(SQLiteDatabase db, SMessage message) {
		long id = message.getId();
		ContentValues values = new ContentValues();
		// Android binds a Boolean as 1 or 0, which is what the seen=0 filters elsewhere compare
		// against.
		values.put("seen", Boolean.valueOf(message.isSeen()));
		updateMessageRow(db, id, values);
	}

	/**
	 * 폴더의 모든 메일을 읽음 설정한다.
	 */
	public int updateSeen(Context context, long accountId, long folderId) {
		// Marks every message of one folder as seen and returns the number of rows updated.
		SQLiteDatabase db = getWritableDatabase(context);

		ContentValues values = new ContentValues();
		values.put("seen", Boolean.valueOf(true));

		return update(db, "MESSAGE", values, "account_id=? and folder_id=?",
		        new String[] { String.valueOf(accountId), String.valueOf(folderId) });
	}

	/**
	 * 폴더의 읽지 않은 메일들을 삭제한다.
	 * 
	 * @return 삭제된 메일 갯수
	 */
	public int trashUnread(Context context, long accountId, long folderId) {
		// Deletes the unread MESSAGE rows of one folder and returns how many were removed; it does
		// not call deleteFile or deleteAttachment for them.
		SQLiteDatabase db = getWritableDatabase(context);

		return delete(db, "MESSAGE", "account_id=? and folder_id=? and seen=?",
		        new String[] { String.valueOf(accountId), String.valueOf(folderId), "0" });
	}

	/**
	 * 플래그, 확인 여부, 상태 UPDATE
	 */
	public void updateFlagSeen(SQLiteDatabase db, SMessage message) {
		// Writes flags, seen and status together in one update.
		long id = message.getId();
		ContentValues contentValues = new ContentValues();
		contentValues.put("flags", message.getFlag());
		contentValues.put("seen", Boolean.valueOf(message.isSeen()));
		contentValues.put("status", message.getStatus());
		updateMessageRow(db, id, contentValues);
	}

	/**
	 * 이미 sync된 메일들의 정보를 부분적으로 update한다.
	 */
	public void updatePartialUpdateWhenSync(SQLiteDatabase db, SMessage message) {
		// Refreshes fields of an already stored message that can change on the server. from_list
		// is parsed and re-serialized the same way as on insert, so stored addresses keep one
		// format.
		long id = message.getId();
		ContentValues contentValues = new ContentValues();
		contentValues.put("flags", message.getFlag());
		contentValues.put("seen", Boolean.valueOf(message.isSeen()));
		contentValues.put("status", message.getStatus());
		contentValues.put("size", message.getSize());
		contentValues.put("originCode", message.getOriginCode());
		contentValues.put("whySpam", message.getWhySpam());
		contentValues.put("from_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getFrom())));
		updateMessageRow(db, id, contentValues);
	}

	/**
	 * 이미 sync된 메일들의 정보를 부분적으로 update한다. 구 버전 legacy MTA를 위해 subject도 갱신하고
	 * 다운로드 상태를 초기화한다.
	 */
	public void updatePartialUpdateWhenSyncForLegacy(SQLiteDatabase db, SMessage message) {
		// Like updatePartialUpdateWhenSync, but also rewrites subject and clears downloaded and
		// full_downloaded. getNotDownloadedMessages, which selects downloaded=0, will then return
		// the message again.
		long id = message.getId();
		ContentValues contentValues = new ContentValues();
		contentValues.put("flags", message.getFlag());
		contentValues.put("seen", Boolean.valueOf(message.isSeen()));
		contentValues.put("status", message.getStatus());
		contentValues.put("subject", message.getSubject());
		contentValues.put("size", message.getSize());
		contentValues.put("originCode", message.getOriginCode());
		contentValues.put("whySpam", message.getWhySpam());
		contentValues.put("from_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getFrom())));
		contentValues.put("downloaded", Boolean.FALSE);
		contentValues.put("full_downloaded", Boolean.FALSE);
		updateMessageRow(db, id, contentValues);
	}

	/**
	 * Writes only thread_id, the key the related-message queries group by.
	 */
	public void updateThreadId(SQLiteDatabase db, SMessage message) {
		long id = message.getId();
		ContentValues contentValues = new ContentValues();
		contentValues.put("thread_id", message.getThreadId());
		updateMessageRow(db, id, contentValues);
	}

	/**
	 * Opens the writable database and updates one row by _id.
	 */
	private void updateMessageValues(Context context, long messageId, ContentValues values) {
		updateMessageRow(getWritableDatabase(context), messageId, values);
	}

	private void updateMessageRow(SQLiteDatabase db, long messageId, ContentValues values) {
		update(db, "MESSAGE", values, "_id=?", new String[] { String.valueOf(messageId) });
	}

	/**
	 * Column set for insert and full update. Address fields are parsed and re-serialized through
	 * SStringUtils, while reply_to_list is stored as given. preview_text, downloaded,
	 * full_downloaded and received_date_header are not set here.
	 */
	private static ContentValues toContentValues(SMessage message) {
		ContentValues values = new ContentValues();
		values.put("subject", message.getSubject());
		values.put("sent_date", message.getSentDate());
		values.put("received_date", message.getReceivedDate());
		values.put("from_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getFrom())));
		values.put("to_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getTo())));
		values.put("cc_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getCc())));
		values.put("bcc_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getBcc())));
		values.put("reply_to_list", message.getReplyTo());
		values.put("attachment_count", message.getAttachmentCount());
		values.put("in_reply_to", message.getInReplyTo());
		values.put("message_references", message.getReferences());
		values.put("msg_id", message.getMsgId());
		values.put("originCode", message.getOriginCode());
		values.put("whySpam", message.getWhySpam());
		values.put("size", message.getSize());
		values.put("received_spf", message.getReceivedSpf());

		values.put("account_id", message.getAccountId());
		values.put("folder_id", message.getFolderId());
		values.put("uid", message.getUid());
		values.put("pop3_uid", message.getPop3Uid());
		values.put("mailid", message.getMailId());
		values.put("thread_id", message.getThreadId());
		values.put("seen", message.isSeen());
		values.put("flags", message.getFlag());
		values.put("status", message.getStatus());

		return values;
	}

	/**
	 * Column set written after a message's content is fetched: headers, sizes, preview text and
	 * the two download flags. It has no identity, folder, seen, flags or status columns.
	 */
	private static ContentValues toDownloadContentValues(SMessage message) {
		ContentValues values = new ContentValues();
		values.put("subject", message.getSubject());
		values.put("sent_date", message.getSentDate());
		values.put("received_date", message.getReceivedDate());
		values.put("from_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getFrom())));
		values.put("to_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getTo())));
		values.put("cc_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getCc())));
		values.put("bcc_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(message.getBcc())));
		values.put("reply_to_list", message.getReplyTo());
		values.put("attachment_count", message.getAttachmentCount());
		values.put("in_reply_to", message.getInReplyTo());
		values.put("message_references", message.getReferences());
		values.put("msg_id", message.getMsgId());
		values.put("size", message.getSize());
		values.put("received_spf", message.getReceivedSpf());
		values.put("received_date_header", message.getReceivedDateFromHeader());		
		values.put("preview_text", message.getPreviewText());
		values.put("downloaded", message.isDownloaded());
		values.put("full_downloaded", message.isFullDownloaded());
		return values;
	}

	private static ContentValues toFlagContentValues(SMessage message) {
		ContentValues values = new ContentValues();
		values.put("flags", message.getFlag());
		return values;
	}

	/**
	 * Attachments를 DB에 insert or update한다.
	 */
	public void insertOrUpdateAttachments(Context context, SMessage message, List<DAttachment> attachments) {
		// Opens the writable database and stores the attachments with no cinnamon key.
		insertOrUpdateAttachments(getWritableDatabase(context), message, attachments);
	}

	/**
	 * 하나의 Attachment를 DB에 insert or update한다.
	 */
	public void insertOrUpdateAttachment(SQLiteDatabase db, SMessage message, DAttachment attachment) {
		// Wraps one attachment in a list so it goes through the same insert-or-update path.
		List<DAttachment> attachments = new ArrayList<DAttachment>();
		attachments.add(attachment);
		insertOrUpdateAttachments(db, message, attachments);
	}

	/**
	 * 첨부를 insert or update한다.
	 */
	public void insertOrUpdateAttachments(SQLiteDatabase db, SMessage message, List<DAttachment> attachments) {
		insertOrUpdateAttachments(db, message, null, attachments);
	}

	/**
	 * 첨부를 insert or update한다.
	 */
	public void insertOrUpdateAttachments(SQLiteDatabase db, SMessage message, String cinnamonKey, List<DAttachment> attachments) {
		// Each attachment is stored under the pair message_id and seq: an existing row is updated,
		// otherwise a new row is inserted.
		for (DAttachment attachment : attachments) {
			LogUtils.v("MessageDAO", "[cinnamon sync] update attachment:" + attachment.getFilename() + " aid:" + attachment.getSectionId());

			// cinnamon sync
			if (!TextUtils.isEmpty(cinnamonKey)) {
				// With a non-empty cinnamonKey, the saved path is set to the account's attachment
				// base directory before the values are built, so save_path below picks it up. With
				// a null or empty key, the attachment's own path is kept.
				String path = MessageUtils.getAttachBaseDir(MailApplication.getInstance().getApplicationContext(), message.getAccountId());
				attachment.setSavedPath(path);
			}

			ContentValues values = new ContentValues();
			values.put("message_id", message.getId());
			values.put("account_id", message.getAccountId());
			values.put("seq", attachment.getSeq());
			values.put("filename", attachment.getFilename());
			values.put("size", attachment.getSize());
			values.put("content_type", attachment.getContentType());
			values.put("content_id", attachment.getContentId());
			values.put("disposition", attachment.getDisposition());
			values.put("section_id", attachment.getSectionId());
			values.put("downloaded", attachment.isDownloaded());
			values.put("save_path", attachment.getSavedPath());

			Cursor cursor = null;
			try {
				cursor = query(db, "ATTACHMENT", attachmentColumns, "message_id=? and seq=?",
				        new String[] { String.valueOf(message.getId()), String.valueOf(attachment.getSeq()) }, null, null, null);
				// moveToFirst is false on an empty cursor, so an unmatched seq falls through to
				// the insert.
				if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
					updateAttachmentRow(db, message, attachment.getSeq(), values);
				}
				else {
					insertOrThrow(db, "ATTACHMENT", null, values);
				}
			}
			catch (SQLiteConstraintException e) {
				// A constraint failure on insert is logged, and the same values are applied as an
				// update on message_id and seq, so one conflict does not stop the remaining
				// attachments.
				LogUtils.e("SQLiteConstraintException occur [message " + message.getId() + "/" + message.getMailId() + "/" + message.getUid() + "] seq:"
				        + attachment.getSeq());
				updateAttachmentRow(db, message, attachment.getSeq(), values);
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	public List<DAttachment> getAttachments(Context context) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<DAttachment> attachmentList = new ArrayList<DAttachment>();
		Cursor cursor = null;
		try {
			// Returns every attachment of every account, highest _id first.
			cursor = query(db, "ATTACHMENT", attachmentColumns, null, null, null, null, attachmentColumns[0] + " DESC");
			if (cursor.moveToFirst()) {
				do {
					attachmentList.add(cursorToAttachment(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return attachmentList;
	}

	/**
	 * 첨부 정보를 가져온다.
	 */
	public List<DAttachment> getAttachments(Context context, SMessage message) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<DAttachment> attachmentList = new ArrayList<DAttachment>();
		Cursor cursor = null;
		try {
			// Returns all attachments of one message, in no set order.
			cursor = query(db, "ATTACHMENT", attachmentColumns, "message_id=?", new String[] { String.valueOf(message
			        .getId()) }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					attachmentList.add(cursorToAttachment(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return attachmentList;
	}

	/**
	 * 첨부 정보를 가져온다. (inline image 제외)
	 */
	public List<DAttachment> getAttachmentsExceptInlineImages(Context context, SMessage message) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<DAttachment> attachmentList = new ArrayList<DAttachment>();
		Cursor cursor = null;
		try {
			cursor = query(db, "ATTACHMENT", attachmentColumns, "message_id=?", new String[] { String.valueOf(message
			        .getId()) }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					DAttachment attachment = cursorToAttachment(cursor);
					// Inline attachments are read and then skipped, so the list holds only those
					// for which isInline is false.
					if (!attachment.isInline()) {
						attachmentList.add(attachment);
					}
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return attachmentList;
	}

	/**
	 * 해당 메일의 첨부를 가져온다.
	 */
	public DAttachment getAttachmentBySeq(Context context, long messageId, int seq) {
		SQLiteDatabase db = getReadableDatabase(context);

		DAttachment attachment = null;
		Cursor cursor = null;
		try {
			// Returns the attachment with this seq in the message, or null.
			cursor = query(db, "ATTACHMENT", attachmentColumns, "message_id=? and seq=?",
			        new String[] { String.valueOf(messageId), String.valueOf(seq) }, null, null, null);
			if (cursor.moveToFirst()) {
				attachment = cursorToAttachment(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return attachment;
	}

	/**
	 * 해당 Id의 첨부를 가져온다.
	 */
	public DAttachment getAttachment(Context context, long rowId) {
		SQLiteDatabase db = getReadableDatabase(context);

		DAttachment attachment = null;
		Cursor cursor = null;
		try {
			// Primary-key lookup in ATTACHMENT; returns null when absent.
			cursor = query(db, "ATTACHMENT", attachmentColumns, "_id=?", new String[] { String.valueOf(rowId) }, null,
			        null, null);
			if (cursor.moveToFirst()) {
				attachment = cursorToAttachment(cursor);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return attachment;
	}

	/**
	 * 해당 메일의 첨부 중 Id 목록에 포함된 것을 가져온다.
	 */
	public List<DAttachment> getAttachmentsByIdList(Context context, long messageId, List<Long> rowIdList) {
		SQLiteDatabase db = getReadableDatabase(context);

		List<DAttachment> attachments = new ArrayList<DAttachment>();
		Cursor cursor = null;
		try {
			// Loads every attachment of the message and keeps those whose id is in rowIdList. The
			// contains check is linear, so the cost grows with both list sizes, and an empty
			// rowIdList gives an empty result.
			cursor = query(db, "ATTACHMENT", attachmentColumns, "message_id=?", new String[] { String.valueOf(messageId) }, null,
			        null, null);
			if (cursor.moveToFirst()) {
				do {
					DAttachment attachment = cursorToAttachment(cursor);
					if (rowIdList.contains(attachment.getId())) {
						attachments.add(attachment);
					}
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return attachments;
	}

	/**
	 * Reads the 12 columns in attachmentColumns order; downloaded is true for any positive value.
	 */
	private static DAttachment cursorToAttachment(Cursor c) {
		DAttachment attachment = new DAttachment();
		attachment.setId(c.getInt(0));
		attachment.setAccountId(c.getInt(1));
		attachment.setMessageId(c.getInt(2));
		attachment.setSeq(c.getInt(3));
		attachment.setFilename(c.getString(4));
		attachment.setContentType(c.getString(5));
		attachment.setContentId(c.getString(6));
		attachment.setSize(c.getInt(7));
		attachment.setDisposition(c.getString(8));
		attachment.setSectionId(c.getString(9));
		attachment.setDownloaded(c.getInt(10) > 0);
		attachment.setSavedPath(c.getString(11));
		return attachment;
	}

	/**
	 * 해당 첨부를 다운로드 되었다고 업데이트
	 */
	public void updateDownloadAttachment(Context context, SMessage message, int seq, String attachmentPath) {
		// Marks one attachment, chosen by message and seq, as downloaded and records where its
		// file was saved.
		ContentValues contentValues = new ContentValues();
		contentValues.put("downloaded", Boolean.TRUE);
		contentValues.put("save_path", attachmentPath);
		updateAttachmentValues(context, message, seq, contentValues);
	}

	/**
	 * Clears the downloaded flag but leaves save_path as it is.
	 */
	public void clearAttachmentDownloaded(Context context, SMessage message, int seq) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("downloaded", Boolean.FALSE);
		updateAttachmentValues(context, message, seq, contentValues);
	}

	/**
	 * 메일의 첨부 정보를 DB상에서 업데이트한다.
	 */
	private void updateAttachmentValues(Context context, SMessage message, int seq, ContentValues contentValues) {
		updateAttachmentRow(getWritableDatabase(context), message, seq, contentValues);
	}

	/**
	 * Attachment rows are addressed by message id and seq, not by their own _id.
	 */
	private void updateAttachmentRow(SQLiteDatabase db, SMessage message, int seq, ContentValues contentValues) {
		update(db, "ATTACHMENT", contentValues, "message_id=? and seq=?", new String[] {
		        String.valueOf(message.getId()), String.valueOf(seq) });
	}

	/**
	 * where is the inner text of an IN list and whereArgs holds its values. For example, where
	 * "?,?" with {"3","5"} removes the rows of accounts 3 and 5 from MESSAGE and ATTACHMENT and
	 * hands the same pair to BigAttachmentDAO.
	 */
	public void deleteAllByAccounts(SQLiteDatabase db, String where, String[] whereArgs) {
		delete(db, "MESSAGE", "account_id in (" + where + ")", whereArgs);
		delete(db, "ATTACHMENT", "account_id in (" + where + ")", whereArgs);
		BigAttachmentDAO.getInstance().deleteByAccount(db, where, whereArgs);
	}

	/**
	 * Deletes each account's base directory tree on disk; database rows are handled by
	 * deleteAllByAccounts.
	 */
	public void deleteAllFilesByAccounts(Context context, long[] accountIds) {
		for (long id : accountIds) {
			String dir = MessageUtils.getBaseDir(context, id);
			File f = new File(dir);
			FileUtils.deleteRecursive(f, f);
			deleteFileByPath(MessageUtils.getBaseDir(context, id));
		}
	}

	/**
	 * Builds aliased filter conditions for queries joining MESSAGE a with FOLDER b. The to-me
	 * filter differs from appendFilterClauses: it joins with or one to_list test per account known
	 * to AccountManager and binds each account's email pattern. Two accounts give ( a.to_list like
	 * ? or a.to_list like ? ); with no accounts, nothing is added for to-me.
	 */
	private static void appendAliasedFilterClauses(StringBuffer sb, List<String> where, int filter) {
		if (Filter.FilterValue.isStar(filter)) {
			sb.append(" and a.flags=? ");
			where.add("Y");
		}

		if (Filter.FilterValue.isAttach(filter)) {
			sb.append(" and a.attachment_count>0 ");
		}

		if (Filter.FilterValue.isUnread(filter)) {
			sb.append(" and a.seen=0 ");
		}

		if (Filter.FilterValue.isToMe(filter)) {
			List<Account> accounts = AccountManager.getInstance().getAccounts();
			if (accounts != null && accounts.size() > 0) {
				sb.append(" and ( ");
				for (int i = 0, len = accounts.size(); i < len; i++) {
					Account account = accounts.get(i);
					if (i != 0) {
						sb.append(" or ");
					}
					sb.append("a.to_list like ?");
					where.add("%" + account.getEmail() + "%");
				}
				sb.append(" )");
			}
		}
	}

	/**
	 * Counts messages of the folder's type across all accounts that pass the filter. The type is
	 * the first bind value, and the filter values follow in placeholder order.
	 */
	public int getAllFilteredCountByType(Context context, SFolder folder, int filter) {
		StringBuffer sb = new StringBuffer();

		sb.append("a.account_id = b.account_id and a.folder_id = b._id and b.type=?");
		List<String> where = new ArrayList<String>();
		where.add(String.valueOf(SFolderFactory.getFolderType(folder)));

		if (Filter.FilterValue.getCountFiltered(filter) > 0) {
			appendAliasedFilterClauses(sb, where, filter);
		}
		String[] w = where.toArray(new String[where.size()]);
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE a, FOLDER b", new String[] { "count(1)" }, sb.toString(), w,
			        null, null, "a.received_date desc");
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * 해당 계정의 받은 편지함 중 최신 메시지 하나를 가져온다.
	 * 
	 * @return 최신 메시지, 없으면 null
	 */
	public SMessage getLatestMessageFromInbox(Context context, long accountId) {
		// Builds a new inbox folder carrying only the account id and reads a one-row page through
		// getMessages, so the result is the newest message selected for that folder, or null when
		// there is none.
		SFolder filter = SFolderFactory.getNewFolderInstance(InboxFolder.class);
		filter.setAccountId(accountId);

		List<SMessage> messages = getMessages(context, filter, 0, 1);
		if (messages.size() > 0) {
			return messages.get(0);
		}

		return null;
	}

	/**
	 * 해당 계정중 휴지통 폴더를 제외한 최신 메시지 하나를 가져온다.
	 * 
	 * @return 최신 메시지, 없거나 실패하면 null
	 */
	public SMessage getLastestMessageByAccountExceptTrash(Context context, long accountId) {
		SQLiteDatabase db = getReadableDatabase(context);
		// -1 stays in place when the trash folder lookup throws, and the folder_id != ? test then
		// excludes only a folder whose id is -1.
		long trashFolderId = -1;
		Cursor cursor = null;
		try {
			try {
				FolderDAO folderDao = FolderDAO.getInstance();
				trashFolderId = folderDao.getFolder(db, accountId, TrashFolder.class).getId();
			}
			catch (Exception e) {
				// do nothing
			}
			// Returns one row, the newest received, from any folder of the account other than
			// trash.
			cursor = query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns,
			        "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id and a.folder_id != ?", new String[] {
			        String.valueOf(accountId), String.valueOf(trashFolderId) }, null, null, "a.received_date desc limit 0, 1");

			if (cursor.moveToFirst()) {
				return cursorToMessage(cursor);
			}
		}
		catch (Throwable t) {
			// Any failure, an Error included, is reported and turned into a null result.
			LogUtils.makeCrashReport("MessageDAO", "Failed to get new message", t);
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * 신규 메시지를 가져온다. 휴지통 폴더를 제외하고 receivedDate 이후의 안 읽은 메시지만 가져온다.
	 */
	public List<SMessage> getNewMessagesAfterMessage(Context context, long accountId, long receivedDate) {
		// Returns unread messages of one account newer than receivedDate, excluding the trash
		// folder when it can be found. On failure the error is reported and whatever was collected
		// so far is returned.
		List<SMessage> mList = new ArrayList<SMessage>();
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		long trashFolderId = -1;
		try {
			try {
				FolderDAO folderDao = FolderDAO.getInstance();
				trashFolderId = folderDao.getFolder(db, accountId, TrashFolder.class).getId();
			}
			catch (Exception e) {
				// do nothing
			}

			// 휴지통 제외, receivedDate 이후
			cursor = query(db, //
			        "MESSAGE", //
			        messageColumns, //
			        "folder_id != ? and account_id = ? and received_date > ? and seen=0", //
			        new String[] { String.valueOf(trashFolderId), String.valueOf(accountId), String.valueOf(receivedDate) }, null, null,
			        "received_date desc");

			if (cursor.moveToFirst()) {
				do {
					mList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
			// The cursor is closed and set to null here so the finally block does not close it a
			// second time.
			cursor.close();
			cursor = null;
		}
		catch (Throwable t) {
			LogUtils.makeCrashReport("MessageDAO", "Failed to get new message", t);
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return mList;
	}

	/**
	 * 폴더내의 메시지 개수를 가져온다.
	 */
	public int getMessagesCount(Context context, long accountId, long folderId) {
		return getMessagesCount(getReadableDatabase(context), accountId, folderId);
	}

	/**
	 * Counts the rows in one folder, reading count(_id) from the single aggregate row.
	 */
	public int getMessagesCount(SQLiteDatabase db, long accountId, long folderId) {
		Cursor cursor = null;
		try {
			cursor = query(db, "MESSAGE", new String[] { "count(_id)" }, "account_id=? and folder_id=?",
			        new String[] { String.valueOf(accountId), String.valueOf(folderId) }, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

		return 0;
	}

	/**
	 * 연관된 메시지들을 가져오기 위해 msg_id 가 같거나 references 에 포함된 메시지를 검색한다.
	 * 
	 * @param accountId
	 *            계정
	 * @param messageId
	 *            검색할 메시지 아이디
	 */
	public List<SMessage> getRelatedMessageListByMsgId(SQLiteDatabase db, long accountId, long folderId, String messageId) {
		List<SMessage> relatedMessageList = new ArrayList<SMessage>();

		// A null message id returns an empty list before any query runs.
		if (messageId == null) {
			return relatedMessageList;
		}

		Cursor cursor = null;
		try {
			// Matches the message itself by msg_id, or any message whose references text contains
			// the id as a substring, oldest first.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and (msg_id=? or message_references like ?)",
			        new String[] { String.valueOf(accountId), messageId, "%" + messageId + "%" }, null, null, "received_date asc");

			if (cursor.moveToFirst()) {
				do {
					relatedMessageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return relatedMessageList;
	}

	/**
	 * 연관된 메시지들을 가져오기 위해 제목으로 검색하는 함수이다.
	 */
	public List<SMessage> getRelatedMessageListBySubject(SQLiteDatabase db, long accountId, SMessage msg) {
		// Finds messages related to msg by subject within the same account. ellipsisReply's result
		// for msg's subject is the base every candidate is compared against. The LIKE pattern only
		// narrows the rows; the exact test happens per row below.
		HashMap<String, SMessage> subjectMap = new HashMap<String, SMessage>();
		List<SMessage> relatedMessageList = new ArrayList<SMessage>();
		// A null message or an empty subject returns an empty list.
		if (msg == null || TextUtils.isEmpty(msg.getSubject())) {
			return relatedMessageList;
		}
		String originalSubject = MessageUtils.ellipsisReply(msg.getSubject());
		Cursor cursor = null;
		try {
			// Rows must be newer than msg's received date minus 5184000000. Their subject must end
			// with originalSubject, because the pattern has only a leading %.
			cursor = query(db, "MESSAGE", messageColumns, "account_id=? and received_date > ? and subject like ?",
			        new String[] { String.valueOf(accountId), String.valueOf(msg.getReceivedDate() - 5184000000L),
			        "%" + String.valueOf(originalSubject) }, null, null, "received_date asc");
			if (cursor.moveToFirst()) {
				do {
					SMessage temp = cursorToMessage(cursor);
					// A null subject is compared as an empty string.
					String compareSubject = temp.getSubject() != null ? temp.getSubject().trim() : "";
					String compareOriginalSubject = MessageUtils.ellipsisReply(compareSubject);
					// Re:, RE::, RE::: 이런식으로 있는 것 때문에 original subject비교로
					// 비교함.
					if (TextUtils.equals(originalSubject, compareOriginalSubject)) {
						// 댓글은 from 또는 cc 주소가 to, from, cc중 하나에 있어야 한다.
						String from = msg.getFrom();
						String cc = msg.getCc();
						// A candidate counts only if msg's from or cc text appears in the
						// candidate's to, from or cc.
						boolean hasContained = AddressUtils.contains(temp.getTo(), from)
						        || AddressUtils.contains(temp.getFrom(), from)
						        || AddressUtils.contains(temp.getCc(), from)
						        || AddressUtils.contains(temp.getTo(), cc)
						        || AddressUtils.contains(temp.getFrom(), cc)
						        || AddressUtils.contains(temp.getCc(), cc);
						if (hasContained) {
							// The first message with each exact subject text is kept. A later
							// message whose subject was already seen is added only if
							// ellipsisReply changed that subject's length.
							if (compareSubject != null && !subjectMap.containsKey(compareSubject)) {
								subjectMap.put(compareSubject, temp);
								relatedMessageList.add(temp);
							}
							// the case, subject is only Re:::
							else if (compareSubject != null && compareOriginalSubject != null && compareSubject.length() != compareOriginalSubject.length()) {
								relatedMessageList.add(temp);
							}
						}
					}
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return relatedMessageList;
	}

	/**
	 * Related Mail 중 자신보다 오래된 mail 얻기(자신 제외)
	 * 
	 * @return 연관메일들 중 메일의 정렬 순서에 따라서 자신보다 오래된 메일들
	 */
	public ArrayList<SMessage> getOlderRelatedMessages(Context context, SMessage message) {
		// Returns thread members received at or before this message, excluding the message itself
		// by _id, oldest first. Ties on the date fall into this list rather than the newer one.
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		ArrayList<SMessage> messageList = new ArrayList<SMessage>();
		try {
			cursor = query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, "a.account_id=? and a.folder_id = b._id and a.thread_id=? and a.received_date<=? and a._id<>?",
			        new String[] { String.valueOf(message.getAccountId()), String.valueOf(message.getThreadId()), String.valueOf(message.getReceivedDate()),
			                String.valueOf(message.getId()) }, null, null, "received_date asc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * Related Mail 중 자신보다 새로운 mail 얻기(자신 포함 안 함)
	 * 
	 * @return 연관메일들 중 메일의 정렬 순서에 따라서 자신보다 새로운 메일들
	 */
	public ArrayList<SMessage> getNewerRelatedMessages(Context context, SMessage message) {
		// Returns thread members received strictly after this message, excluding itself. Together
		// with getOlderRelatedMessages, every other thread member with a received date lands in
		// exactly one of the two lists.
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		ArrayList<SMessage> messageList = new ArrayList<SMessage>();
		try {
			cursor = query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, "a.account_id=? and a.folder_id = b._id and a.thread_id=? and a.received_date>? and a._id<>?",
			        new String[] { String.valueOf(message.getAccountId()), String.valueOf(message.getThreadId()), String.valueOf(message.getReceivedDate()),
			                String.valueOf(message.getId()) }, null, null, "received_date asc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * Returns all messages sharing the thread id in the account, including the message itself,
	 * oldest first.
	 */
	public ArrayList<SMessage> getRelatedMessages(Context context, SMessage message) {
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		ArrayList<SMessage> messageList = new ArrayList<SMessage>();
		try {
			cursor = query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, "a.account_id=? and a.folder_id = b._id and a.thread_id=?",
			        new String[] { String.valueOf(message.getAccountId()), String.valueOf(message.getThreadId()) }, null, null, "received_date asc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessageWithFolder(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	public long[] getRelatedMessageIds(Context context, SMessage message) {
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		List<Long> messageIds = new ArrayList<Long>();
		try {
			cursor = query(db, //
			        "MESSAGE a, FOLDER b", //
			        folderJoinColumns, "a.account_id=? and a.folder_id = b._id and a.thread_id=?",
			        new String[] { String.valueOf(message.getAccountId()), String.valueOf(message.getThreadId()) }, null,
			        null, "received_date asc");

			if (cursor.moveToFirst()) {
				do {
					// Only column 0, a._id, is read from each row.
					messageIds.add(cursor.getLong(0));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		// Unboxes the collected ids into a primitive array; a thread with no rows gives an empty
		// array.
		return ArrayUtils.toPrimitive(messageIds.toArray(new Long[messageIds.size()]));
	}

	/**
	 * Thread Id로 관련 메일 구하기  
	 */
	public ArrayList<SMessage> getRelatedMessages(Context context, long accountId, long folderId, long threadId) {
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		ArrayList<SMessage> messageList = new ArrayList<SMessage>();
		try {
			// Looks up a thread within one folder; the results carry no folder object.
			cursor = query(db, //
			        "MESSAGE", //
			        messageColumns, 
			        "account_id=? and folder_id=? and thread_id=?", //
			                new String[] { String.valueOf(accountId), String.valueOf(folderId), String.valueOf(threadId) },
			        null, null, "received_date asc");

			if (cursor.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return messageList;
	}

	/**
	 * 관련 메일 갯수 
	 */
	public int getRelatedMessagesCount(Context context, SMessage message) {
		// A null message gives a count of 0 without querying.
		if(message == null) {
			return 0;
		}
		SQLiteDatabase db = getReadableDatabase(context);

		Cursor cursor = null;
		int count = 0;
		try {
			// Counts the other thread members across all folders of the account, excluding the
			// message's own row.
			cursor = query(db, //
			        "MESSAGE", //
			        new String[] { "count(_id)" }, "account_id=? and thread_id=? and _id<>?",
			        new String[] { String.valueOf(message.getAccountId()), String.valueOf(message.getThreadId()), String.valueOf(message.getId()) }, null,
			        null, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	public List<SMessage> getAllMessagesForMigrate(SQLiteDatabase db) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor c = null;
		try {
			// Reads the whole MESSAGE table into one list, in no set order.
			c = super.query(db, "MESSAGE", messageColumns, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(c));
				}
				while (c.moveToNext());
			}
		}
		finally {
			if (c != null)
				c.close();
		}
		return messageList;
	}

	public List<SMessage> getAllMessagesForMigrate(SQLiteDatabase db, Account account, int offset, int size) {
		List<SMessage> messageList = new ArrayList<SMessage>();
		Cursor c = null;
		try {
			// Pages one account's messages by descending _id with the same limit syntax as the
			// other pages. For example, offset 100 and size 50 return the 101st to 150th rows.
			c = super.query(db, "MESSAGE", messageColumns, "account_id=?", new String[] { String.valueOf(account.getId()) }, null, null, "_id desc limit " + offset + ", " + size);
			if (c.moveToFirst()) {
				do {
					messageList.add(cursorToMessage(c));
				}
				while (c.moveToNext());
			}
		}
		finally {
			if (c != null)
				c.close();
		}
		return messageList;
	}
}
