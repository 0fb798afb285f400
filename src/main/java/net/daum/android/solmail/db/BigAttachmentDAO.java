/*
 * Keeps records of large attachments in the BIG_ATTACHMENT table through one shared instance, one
 * row per file with its account, message, file name, content type, size and path. Rows are added
 * one at a time, read back together newest first as picker models, and removed by id, by message
 * or by a set of accounts. The read and delete methods catch and log exceptions, while insertion
 * lets them propagate to the caller.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.attachlist.BigAttachmentPickerModel;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.LogUtils;

public class BigAttachmentDAO extends AbstractDAO {
	public static final String TABLE_BIG_ATTACHMENT = "BIG_ATTACHMENT";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ACCOUNT_ID = "account_id";
	public static final String COLUMN_MESSAGE_ID = "message_id";
	public static final String COLUMN_FILENAME = "filename";
	public static final String COLUMN_CONTENT_TYPE = "content_type";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_PATH = "path";
	private static final String[] COLUMNS = new String[] { COLUMN_ID, COLUMN_ACCOUNT_ID, COLUMN_MESSAGE_ID, COLUMN_FILENAME, COLUMN_CONTENT_TYPE, COLUMN_SIZE, COLUMN_PATH };

	private static BigAttachmentDAO instance = new BigAttachmentDAO();

	private BigAttachmentDAO() {
	}

	public static BigAttachmentDAO getInstance() {
		return instance;
	}

	public long insertBigAttachment(Context context, long accountId, long messageId, String fileName, String mimeType, long size, String path) throws Exception {
		SQLiteDatabase db = getWritableDatabase(context);
		ContentValues values = new ContentValues();
		// The account id comes from the stored message when MessageDAO finds it, falling back to
		// the accountId argument otherwise.
		SMessage message = MessageDAO.getInstance().getMessage(context, messageId);
		values.put(COLUMN_ACCOUNT_ID, message != null ? message.getAccountId() : accountId);
		values.put(COLUMN_MESSAGE_ID, messageId);
		values.put(COLUMN_FILENAME, fileName);
		values.put(COLUMN_CONTENT_TYPE, mimeType);
		values.put(COLUMN_SIZE, size);
		values.put(COLUMN_PATH, path);
		// Returns the new row id; insertOrThrow raises on a failed insert rather than returning
		// -1.
		return db.insertOrThrow(TABLE_BIG_ATTACHMENT, null, values);
	}

	public List<BigAttachmentPickerModel> getBigAttachments(Context context) {
		SQLiteDatabase db = getReadableDatabase(context);
		List<BigAttachmentPickerModel> bigAttachments = new ArrayList<BigAttachmentPickerModel>();
		Cursor cursor = null;
		try {
			// Ordering by _id descending lists the most recently inserted rows first. If reading
			// fails partway, the exception is logged and the rows read so far are returned.
			cursor = db.query(TABLE_BIG_ATTACHMENT, null, null, null, null, null, COLUMN_ID + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BigAttachmentPickerModel bigAttachment = new BigAttachmentPickerModel();
					bigAttachment.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
					bigAttachment.setAccountId(cursor.getLong(cursor.getColumnIndex(COLUMN_ACCOUNT_ID)));
					bigAttachment.setMessageId(cursor.getLong(cursor.getColumnIndex(COLUMN_MESSAGE_ID)));
					bigAttachment.setSize(cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE)));
					bigAttachment.setFilename(cursor.getString(cursor.getColumnIndex(COLUMN_FILENAME)));
					bigAttachment.setContentType(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TYPE)));
					bigAttachment.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
					bigAttachments.add(bigAttachment);
				} while (cursor.moveToNext());
			}
		} catch(Exception e) {
			LogUtils.exception(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bigAttachments;
	}

	public void deleteByAccount(SQLiteDatabase db, String accounts, String[] accIds) {
		try {
			// accounts is spliced into IN (...) as-is and accIds bind to its ? placeholders,
			// matching AddressDAO.deleteAllByAccounts; errors are logged, not thrown.
			delete(db, TABLE_BIG_ATTACHMENT, COLUMN_ACCOUNT_ID + " in (" + accounts + ")", accIds);
		} catch (Exception e) {
			LogUtils.exception(e);
		}
	}

	public void deleteByMessage(SQLiteDatabase db, long messageId) {
		try {
			// The id is a long concatenated into the clause, so no selection arguments are needed.
			db.delete(TABLE_BIG_ATTACHMENT, COLUMN_MESSAGE_ID + "=" + messageId, null);
		} catch (Exception e) {
			LogUtils.exception(e);
		}
	}

	public void delete(SQLiteDatabase db, long id) {
		try {
			db.delete(TABLE_BIG_ATTACHMENT, COLUMN_ID + "=" + id, null);
		} catch (Exception e) {
			LogUtils.exception(e);
		}
	}
}
