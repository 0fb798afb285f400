/*
 * Stores and reads WriteEntity rows in the WRITEENTITY table through a single shared instance.
 * Reads go through readEntity, which copies cursor columns by position, so the columns array and
 * readEntity must list fields in the same order. Writes go through toContentValues, which maps
 * every field except _id. The query and delete methods select rows by fixed status codes and, for
 * some of them, by account id. Insert, update and the delete methods catch SQLException and return
 * false. The read methods release their cursor in a finally block.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.util.LogUtils;

public class WriteEntityDAO extends AbstractDAO {
	private static final String TAG = "WriteEntityDAO";
	
	/**
	 * Created eagerly when the class loads, and the constructor is private, so getInstance always
	 * returns this one object.
	 */
	private static WriteEntityDAO instance = new WriteEntityDAO();

	/**
	 * The order matters: readEntity reads these columns by index, so a column added or moved here
	 * must be added or moved there too.
	 */
	private static final String[] columns = { "_id", "account_id", "write_from", "write_to", "write_cc",
			"write_bcc", "subject", "content", "attach_files", "attach_big_files", "attach_message_id",
			"attach_message_content", "command_message_ids", "command_type", "pid", "big_server",
			"is_tome", "attempt_cnt", "status", "include_attach" };

	private WriteEntityDAO() {
	}

	public static WriteEntityDAO getInstance() {
		return instance;
	}

	public List<WriteEntity> getWriteEntities(Context context) {
		SQLiteDatabase sqliteDb = getReadableDatabase(context);
		List<WriteEntity> writeEntities = new ArrayList<WriteEntity>();

		Cursor cursor = null;
		try {
			// Returns rows whose status is 0 or 4, binding the two values to the two placeholders
			// in order. Exceptions are not caught here and reach the caller.
			cursor = sqliteDb.query("WRITEENTITY", columns, "status=? or status=?",
					new String[] { "0", "4" }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					WriteEntity writeEntity = readEntity(cursor);
					writeEntities.add(writeEntity);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return writeEntities;
	}

	public List<WriteEntity> getAllWriteEntities(Context context) {
		SQLiteDatabase sqliteDb = getReadableDatabase(context);
		List<WriteEntity> writeEntities = new ArrayList<WriteEntity>();

		Cursor cursor = null;
		try {
			// Any exception is reported and swallowed, so the caller gets the rows read before the
			// failure, possibly an empty list.
			cursor = sqliteDb.query("WRITEENTITY", columns, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					WriteEntity writeEntity = readEntity(cursor);
					writeEntities.add(writeEntity);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.makeCrashReport("getWriteEntitiyFail", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return writeEntities;
	}

	public WriteEntity get(Context context, WriteEntity writeEntity) {
		SQLiteDatabase sqliteDb = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			// The row must match both the entity's id and its account id.
			cursor = sqliteDb.query("WRITEENTITY", columns, "_id=? and account_id=?", new String[] {
					String.valueOf(writeEntity.getId()), String.valueOf(writeEntity.getAccountId()) }, null, null, null);
			// When a row matches, a new object read from the database is returned. Otherwise the
			// passed-in entity is returned unchanged, never null.
			if (cursor.moveToFirst()) {
				return readEntity(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return writeEntity;
	}

	public WriteEntity getLastFail(Context context, long account_id) {
		WriteEntity writeEntity = null;
		SQLiteDatabase sqliteDb = getReadableDatabase(context);
		Cursor cursor = null;
		try {
			// SQL : select * from WRITEENTITY where account_id = 11 and status = 3
			// order by _id desc limit 1;
			cursor = sqliteDb.query("WRITEENTITY", columns,
					"account_id = ? and status = ?",
					new String[] { Long.toString(account_id), "3" }, null, null, "_id desc", "1");
			// Sorting by _id descending with limit "1" keeps only the highest _id among this
			// account's status 3 rows. The result is null when there is no such row.
			if (cursor.moveToFirst()) {
				writeEntity = readEntity(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return writeEntity;
	}

	public boolean insert(Context context, WriteEntity writeEntity) {
		SQLiteDatabase sqliteDb = getWritableDatabase(context);
		try {
			// insertOrThrow throws SQLException on failure instead of returning -1, so the catch
			// is what turns a failed insert into false.
			sqliteDb.insertOrThrow("WRITEENTITY", null, toContentValues(writeEntity));
			return true;
		} catch (SQLException e) {
			LogUtils.makeCrashReport(TAG, "CANNOT_INSERT_WRITE_ENTITY", e);
			return false;
		}
	}

	/**
	 * _id is not put, so insert leaves it unset and update does not change it.
	 */
	private static ContentValues toContentValues(WriteEntity writeEntity) {
		ContentValues values = new ContentValues();

		values.put("account_id", writeEntity.getAccountId());
		values.put("write_from", writeEntity.getFrom());
		values.put("write_to", writeEntity.getTo());
		values.put("write_cc", writeEntity.getCc());
		values.put("write_bcc", writeEntity.getBcc());
		values.put("subject", writeEntity.getSubject());
		values.put("content", writeEntity.getContent());
		values.put("attach_files", writeEntity.getAttachFiles());
		values.put("attach_big_files", writeEntity.getAttachBigFiles());
		values.put("attach_message_id", writeEntity.getAttachMessageId());
		values.put("attach_message_content", writeEntity.getAttachMessageContent());
		values.put("command_message_ids", writeEntity.getCommandMessageIds());
		values.put("command_type", writeEntity.getCommandType());
		values.put("pid", writeEntity.getPid());
		values.put("big_server", writeEntity.getBigServer());
		values.put("is_tome", writeEntity.isToMe());
		values.put("attempt_cnt", writeEntity.getAttemptCnt());
		values.put("status", writeEntity.getStatus());
		values.put("include_attach", writeEntity.isIncludeAttach());

		return values;
	}

	public boolean update(Context context, WriteEntity writeEntity) {
		SQLiteDatabase sqliteDb = getWritableDatabase(context);
		try {
			// Matches on _id only, not on account id. Returns true even when no row matched,
			// because the count of updated rows is ignored.
			sqliteDb.update("WRITEENTITY", toContentValues(writeEntity), "_id=?", new String[] { String.valueOf(writeEntity.getId()) });
			return true;
		} catch (SQLException e) {
			LogUtils.exception(TAG, "SQLException", e);
			return false;
		}
	}

	public boolean deleteFail(Context context, long account_id) {
		SQLiteDatabase sqliteDb = getWritableDatabase(context);
		try {
			// Removes every status 3 row for this account, not just the latest one returned by
			// getLastFail.
			sqliteDb.delete("WRITEENTITY", "account_id=? and status=?",
					new String[] { String.valueOf(account_id), "3" });
			return true;
		} catch (SQLException e) {
			LogUtils.exception(TAG, "SQLException", e);
			return false;
		}
	}

	public boolean deleteSuccess(Context context) {
		SQLiteDatabase sqliteDb = getWritableDatabase(context);
		try {
			// Applies to all accounts, because no account filter is given.
			sqliteDb.delete("WRITEENTITY", "status=?", new String[] { "2" });
			return true;
		} catch (SQLException e) {
			LogUtils.exception(TAG, "SQLException", e);
			return false;
		}
	}

	public boolean deleteOldSending(Context context) {
		SQLiteDatabase sqliteDb = getWritableDatabase(context);
		try {
			// Deletes status 1 rows whose attempt_cnt is 1 or more. For example, a row with status
			// 1 and attempt_cnt 0 is kept.
			sqliteDb.delete("WRITEENTITY", "status=? and attempt_cnt>=?", new String[] {
					"1", String.valueOf(1) });
			return true;
		} catch (SQLException e) {
			LogUtils.exception(TAG, "SQLException", e);
			return false;
		}
	}

	private static WriteEntity readEntity(Cursor cursor) {
		WriteEntity writeEntity = new WriteEntity();

		// i moves one column forward per read, following the columns array: 0 is _id, 1 is
		// account_id, and so on up to 19, include_attach.
		int i = 0;
		writeEntity.setId(cursor.getInt(i++));
		writeEntity.setAccountId(cursor.getInt(i++));
		writeEntity.setFrom(cursor.getString(i++));
		writeEntity.setTo(cursor.getString(i++));
		writeEntity.setCc(cursor.getString(i++));
		writeEntity.setBcc(cursor.getString(i++));
		writeEntity.setSubject(cursor.getString(i++));
		writeEntity.setContent(cursor.getString(i++));
		writeEntity.setAttachFiles(cursor.getString(i++));
		writeEntity.setAttachBigFiles(cursor.getString(i++));
		writeEntity.setAttachMessageId(cursor.getLong(i++));
		writeEntity.setAttachMessageContent(cursor.getString(i++));
		writeEntity.setCommandMessageIds(cursor.getString(i++));
		writeEntity.setCommandType(cursor.getInt(i++));
		writeEntity.setPid(cursor.getString(i++));
		writeEntity.setBigServer(cursor.getString(i++));
		// Stored as an integer; only 1 reads as true, and any other value, such as 0, reads as
		// false.
		writeEntity.setToMe(cursor.getInt(i++) == 1);
		writeEntity.setAttemptCnt(cursor.getInt(i++));
		writeEntity.setStatus(cursor.getInt(i++));
		writeEntity.setIncludeAttach(cursor.getInt(i++) == 1 ? true : false);

		return writeEntity;
	}
}
