/*
 * Keeps per-account keyword lists in the PUSH_KEYWORD table. Each keyword is marked include or
 * exclude and stamped with its insert time. Model is the row object, built either for a new entry
 * or from a query cursor. insert enforces a cap of MAX_COUNT rows per account before writing,
 * query lists an account's keywords newest first, and search tests whether any stored keyword
 * contains a given text.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PushKeywordDAO extends AbstractDAO {
	public static final String TABLE = "PUSH_KEYWORD";
	public static final int MAX_COUNT = 100;
	private static final String[] COLUMNS = {"_id", "account_id", "type", "keyword", "date" };

	private static PushKeywordDAO instance = new PushKeywordDAO();

	private PushKeywordDAO() {
	}

	public static PushKeywordDAO getInstance() {
		return instance;
	}

	public static class Model {
		/**
		 * Values for type; a Model made with only an account id has type -1 until one is set.
		 */
		public static final int KEY_INCLUDE = 1;
		public static final int KEY_EXCLUDE = 2;

		long id;
		long accountId;
		int type;
		String keyword;

		public Model(long accountId) {
			this.accountId = accountId;
			type = -1;
		}

		public Model(Cursor c) {
			// Columns are looked up by name, so the cursor must include the first four entries of
			// COLUMNS; the date column is not read.
			id = c.getLong(c.getColumnIndex(COLUMNS[0]));
			accountId = c.getLong(c.getColumnIndex(COLUMNS[1]));
			type = c.getInt(c.getColumnIndex(COLUMNS[2]));
			keyword = c.getString(c.getColumnIndex(COLUMNS[3]));
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public long getAccountId() {
			return accountId;
		}
		public void setAccountId(long accountId) {
			this.accountId = accountId;
		}

		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
	}

	public long insert(Context context, Model k) throws Exception{
		return insert(context, k.accountId, k.type, k.keyword);
	}

	public long insert(Context context, long accountId, int type, String keyword) throws Exception {
		long count = count(context, accountId);
		// The limit is checked before the keyword, so an account that already holds 100 rows gets
		// -2 even for an empty keyword. With 99 rows, one more insert is allowed.
		if(count > MAX_COUNT - 1) {
			return -2;
		}
		// Returns -1 for a null or empty keyword. Otherwise the new row id is returned, and a
		// database error throws from insertOrThrow.
		if(keyword == null || TextUtils.isEmpty(keyword)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("account_id", accountId);
		values.put("type", type);
		values.put("keyword", keyword);
		// query sorts on this insert time, newest first.
		values.put("date", System.currentTimeMillis());
		return getWritableDatabase(context).insertOrThrow(TABLE, null, values);
	}

	public boolean remove(Context context, long accountId, int type, String keyword) throws Exception {
		// Matches account, type and keyword exactly, and returns true when at least one row was
		// removed.
		return (getWritableDatabase(context).delete(TABLE, "account_id=? AND type=? AND keyword=?", new String[] {String.valueOf(accountId), String.valueOf(type), keyword}) > 0);
	}

	public long count(Context context, long accountId) {
		String sql = "select count(*) from "+ TABLE +" where account_id=" + String.valueOf(accountId);
		Cursor c = getReadableDatabase(context).rawQuery(sql, null);
		long count = 0;
		try {
			// count(*) returns a row even when nothing matches, so an account with no keywords
			// yields 0.
			if (c != null && c.getCount() != 0) {
				if(c.moveToFirst()) {
					count = c.getLong(0);
				}
			}
		} finally {
			if (c != null)
				c.close();
			c = null;
		}
		return count;
	}

	public List<Model> query(Context context, long accountId) {
		List<Model> list = new ArrayList<Model>();
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor c = null;
		try {
			c = query(db, TABLE, COLUMNS, "account_id=?", new String[] {String.valueOf(accountId)}, null, null, COLUMNS[4] + " desc");
			if(c.moveToFirst()) {
				do {
					list.add(new Model(c));
				} while (c.moveToNext());
			}
		} finally {
			if(c != null) c.close();
		}
		return list;
	}

	public boolean search(Context context, long accountId, int type, String keyword) {
		// The wildcards make this a substring test: searching for "sale" finds a stored keyword
		// "summer sale" with the same account and type.
		String sql = "select count(*) from "+ TABLE +" where account_id=" + accountId + " AND type=" + type + " AND keyword like ?";
		Cursor c = getReadableDatabase(context).rawQuery(sql, new String[] { "%" + keyword + "%" });
		try {
			if (c != null && c.getCount() != 0) {
				if(c.moveToFirst()) {
					return c.getLong(0) > 0;
				}
			}
		} finally {
			if (c != null)
				c.close();
			c = null;
		}
		return false;
	}
}
