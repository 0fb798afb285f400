/*
 * Stores and reads queued mail commands in the HISTORY table, one row per SHistory holding the
 * account, source and destination folders, comma-joined message and mail ids, a command type and a
 * retry count. One shared instance is reached through getInstance. Each Context overload opens a
 * database and forwards to the SQLiteDatabase overload, so callers already inside a transaction
 * can use the db variants. Reads order rows by _id ascending, so the lowest id comes first.
 * toContentValues and toHistory convert between objects and rows.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.model.SHistory;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class HistoryDAO extends AbstractDAO {

	/**
	 * Order matters: toHistory reads the cursor by position, from index 0 for _id through 8 for
	 * retry_count, so a column added or moved here must be matched there.
	 */
	private static final String[] COLUMNS = new String[] { "_id", "account_id", "folder_id", "folder_type", "dst_folder_id", "uids", "mids", "command_type", "retry_count" };

	private static HistoryDAO instance = new HistoryDAO();

	private HistoryDAO() {
	}

	public static HistoryDAO getInstance() {
		return instance;
	}

	public long insertHistory(Context context, SHistory history) throws SQLException {
		return insertHistory(getWritableDatabase(context), history);
	}

	public long insertHistory(SQLiteDatabase db, SHistory history) throws SQLException {
		ContentValues values = toContentValues(history);
		long id = insertOrThrow(db, "HISTORY", null, values);
		// The generated row id is written back onto the passed object so later delete or
		// updateRetryCount calls can target this row.
		history.setId(id);
		return id;
	}

	public void insertAll(Context context, List<SHistory> historys) throws SQLException {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase(context);
			// All inserts share one transaction. If any insertOrThrow throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back every row of the
			// batch.
			db.beginTransaction();
			insertAll(db, historys);
			db.setTransactionSuccessful();
		} finally {
			if(db != null) db.endTransaction();
		}
	}

	public void insertAll(SQLiteDatabase db, List<SHistory> historys) throws SQLException {
		for (SHistory item : historys) {
			ContentValues values = toContentValues(item);
			long id = insertOrThrow(db, "HISTORY", null, values);
			item.setId(id);
		}
	}

	public void delete(Context context, long id) {
		delete(getWritableDatabase(context), id);
	}

	public void delete(SQLiteDatabase db, long id) {
		String whereClause = "_id=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		delete(db, "HISTORY", whereClause, whereArgs);
	}

	public void deleteAll(Context context) {
		delete(getWritableDatabase(context), "HISTORY", "", new String[] {});
	}

	public SHistory getHistory(Context context, long accountId) {
		return getHistory(getReadableDatabase(context), accountId);
	}

	public List<SHistory> getHistory(SQLiteDatabase db, long accountId, int count) {
		List<SHistory> list = new ArrayList<SHistory>();
		Cursor c  = null;
		try {
			StringBuilder sb = new StringBuilder("account_id=? order by _id asc");
			// A count of zero or less leaves the limit off and returns every row of the account. A
			// count of 5 gives the selection "account_id=? order by _id asc limit 5", so the
			// ordering and the limit ride inside the selection text.
			if(count > 0) {
				sb.append(" limit ").append(String.valueOf(count));
			}
			c = query(db, "HISTORY", COLUMNS, sb.toString(), new String[] { String.valueOf(accountId) }, null, null, null);
			if (c.moveToFirst()) {
				do {
					list.add(toHistory(c));
				} while (c.moveToNext());
			}
		} finally {
			if(c != null) c.close();
		}
		return list;
	}

	public SHistory getHistory(SQLiteDatabase db, long accountId) {
		SHistory history = null;
		Cursor c = null;
		try {
			// The limit of 1 means the loop runs at most once, so this returns the oldest row of
			// the account, or null when the account has none.
			c = query(db, "HISTORY", COLUMNS, "account_id=? order by _id asc limit 1", new String[] { String.valueOf(accountId) }, null, null, null);

			if (c.moveToFirst()) {
				do {
					history = toHistory(c);
				} while (c.moveToNext());
			}
		} finally {
			if(c != null) c.close();
		}
		return history;
	}

	public SHistory getHistory(Context context) {
		SQLiteDatabase db = getReadableDatabase(context);
		SHistory history = null;
		Cursor c = null;
		try {
			// Same as the per-account read but over all accounts; 1=1 matches every row and gives
			// the order and limit a where clause to follow.
			c = query(db, "HISTORY", COLUMNS, "1=1 order by _id asc limit 1", null, null, null, null);

			if (c.moveToFirst()) {
				do {
					history = toHistory(c);
				} while (c.moveToNext());
			}
		} finally {
			if(c != null) c.close();
		}
		return history;
	}

	private static ContentValues toContentValues(SHistory history) {
		ContentValues values = new ContentValues();
		values.put("account_id", history.getAccountId());
		values.put("folder_id", history.getFolderId());
		values.put("folder_type", history.getFolderType());
		values.put("dst_folder_id", history.getDstFolderId());
		// Message ids are boxed so StringUtils.join can write them as text, e.g. {3, 7, 9} becomes
		// "3,7,9". A null array is stored as NULL rather than as an empty string.
		String messageIds = (history.getMessageIds() != null) ? StringUtils.join(ArrayUtils.toObject(history.getMessageIds()), ",") : null;
		values.put("uids", messageIds);
		String mailIds = (history.getMailIds() != null) ? StringUtils.join(history.getMailIds(), ",") : null;
		values.put("mids", mailIds);
		values.put("command_type", history.getCommandType());
		values.put("retry_count", history.getRetryCount());
		return values;
	}

	private static SHistory toHistory(Cursor cursor) {
		SHistory history = new SHistory();
		history.setId(cursor.getInt(0));
		history.setAccountId(cursor.getInt(1));
		history.setFolderId(cursor.getInt(2));
		history.setFolderType(cursor.getInt(3));
		history.setDstFolderId(cursor.getInt(4));
		history.setMessageIds(cursor.getString(5));
		history.setMailIds(cursor.getString(6));
		history.setCommandType(cursor.getInt(7));
		history.setRetryCount(cursor.getInt(8));
		return history;
	}
	
	public void deleteAllByAccounts(SQLiteDatabase db, String accountIds, String[] whereArgs) {
		// accountIds is pasted into the IN list as is, so it must already be a comma-separated
		// list of ids or of ? placeholders that match whereArgs.
		delete(db, "HISTORY", "account_id in (" + accountIds + ")", whereArgs);
	}
	
	public void updateRetryCount(SQLiteDatabase db, long id, int retryCount) {
		ContentValues values = new ContentValues();
		values.put("retry_count", retryCount);
		// Only retry_count changes; the other columns of the row keep their values.
		this.update(db, "HISTORY", values, "_id=?", new String[] {String.valueOf(id)});
	}
	
}
