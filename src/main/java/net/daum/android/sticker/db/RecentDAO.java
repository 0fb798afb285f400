/*
 * Keeps recently used stickers in RECENT as an imageUrl plus a timestamp, using the inherited
 * singleton pattern and cursor mapping. Reads join RECENT to STICKER on imageUrl and return
 * STICKER columns, newest first, limited to the count set in the options. set inserts a sticker,
 * or refreshes its timestamp if its URL is already stored.
 */
package net.daum.android.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.sticker.Sticker;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

/**
 * 최근 스티커 관련 Dao 
 * 
 */
public class RecentDAO extends StickerDAO {
	/** tablename */
	private final static String TABLE_NAME = "RECENT";

	/** instance */
	private static RecentDAO instance = new RecentDAO();
	
	/** 최근 스티커 목록 select query */
	private static final String QUERY_SELECT_RECENT = "SELECT STICKER.* FROM " + TABLE_NAME + " LEFT JOIN STICKER ON RECENT.imageUrl = STICKER.imageUrl ORDER BY " + TABLE_NAME + ".updatetime DESC LIMIT 0,";
	
	/**
	 * 최근 스티커 Dao 인스턴스 리턴 
	 * @return RecentDAO
	 */
	public static RecentDAO getInstance() {
		return instance;
	}

	@Override
	public List<StickerItem> getStickerList(Context context, String pack) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		int count = Sticker.getInstance().getOptions().getRecentStickerCount();
		// The limit is appended to the query, so a count of 20 gives "LIMIT 0,20". STICKER.*
		// returns _id, image, pack, imageUrl in the order makePackageItemWithCursor reads them.
		Cursor cur = db.rawQuery(QUERY_SELECT_RECENT + count, null);

		List<StickerItem> itemList = new ArrayList<StickerItem>();
		if (cur.moveToFirst()) {
			do {
				StickerItem item = makePackageItemWithCursor(cur);
				itemList.add(item);
			} while (cur.moveToNext());
		}
		cur.close();
		return itemList;
	}
	
	@Override
	 public long set(Context context, StickerItem item) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("imageUrl", item.getImageUrl());
		// System.currentTimeMillis() goes into the TEXT column updatetime, and the select query
		// sorts on that column descending.
		values.put("updatetime", System.currentTimeMillis());
		long result = 0;
		try {
			// imageUrl is unique in RECENT. A repeat sticker throws a constraint exception and is
			// updated instead, which moves it to the top of the list.
			result = db.insertOrThrow(TABLE_NAME, null, values);
		} catch (SQLiteConstraintException e) {
			result = db.update(TABLE_NAME, values, "imageUrl=?", new String[] { item.getImageUrl() });
		}
		return result;
	}
	
	@Override
	public int deleteAll(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// Clears only the recent history; the STICKER table is untouched.
		return db.delete(TABLE_NAME, null, null);
	}
	
}
