package net.daum.android.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

/**
 * 스티커 Dao
 * 
 */
public class StickerDAO {
	/** instance */
	private static StickerDAO instance = new StickerDAO();
	/** 테이블명 */
	private final String TABLE = "STICKER";
	/** 스티커 select query */
	private static final String QUERY_SELECT = "SELECT _id, image, pack, imageUrl FROM STICKER WHERE pack=?";

	/**
	 * 스티커 Dao 
	 */
	protected StickerDAO() {
	}

	/**
	 * 스티커 Dao 인스턴스 얻기 
	 * @return StickerDAO
	 */
	public static StickerDAO getInstance() {
		return instance;
	}

	/**
	 * 해당 패키지의 스티커 목록 얻기 
	 * @param context Context
	 * @param item PackageItem
	 */
	public List<StickerItem> getStickerList(Context context, PackageItem item) {
		return getStickerList(context, item.getPack());
	}

	/**
	 * 해당 패키지의 스티커 목록 얻기 
	 * @param context Context
	 * @param pack 패키지 이름
	 */
	public List<StickerItem> getStickerList(Context context, String pack) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		// The selected column order must match the indexes read in makePackageItemWithCursor.
		Cursor cursor = db.rawQuery(QUERY_SELECT, new String[] { pack });

		List<StickerItem> list = new ArrayList<StickerItem>();
		if (cursor.moveToFirst()) {
			do {
				StickerItem item = makePackageItemWithCursor(cursor);
				list.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 스티커 정보 등록 
	 * @param context Context
	 * @param item StickerItem
	 */
	public long set(Context context, StickerItem item) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// The helper's shared database is closed after this one write. The SQLiteDatabase overload
		// leaves closing to the caller, so batches should use it.
		long result = set(db, item);
		db.close();
		return result;
	}
	
	public long set(SQLiteDatabase db, StickerItem item) {
		ContentValues values = makeStickerValues(item);
		long result = 0;
		try {
			result = db.insertOrThrow(TABLE, null, values);
		} catch (SQLiteConstraintException e) {
			LogUtils.v("update url :" + item.getImageUrl() + " pack:" + item.getPack() + " image:" + item.getImage());
			// The conflict comes from unique(imageUrl), but the update matches on image and pack.
			// It returns the number of rows matched, which is 0 if none match.
			result = db.update(TABLE, values, "image=? and pack=?", new String[] { item.getImage(), item.getPack() });
		}
		return result;
	}

	/**
	 * 스티커 테이블 전체 삭제 
	 * @param context Context
	 * @return 삭제된 행 수
	 */
	public int deleteAll(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// Removing stickers leaves RECENT rows whose join then yields items with empty fields.
		return db.delete(TABLE, null, null);
	}
	
	/**
	 * 스티커 정보로 Contentvalue를 만든다.
	 * @param item
	 * @return ContentValues
	 */
	protected ContentValues makeStickerValues(StickerItem item) {
		ContentValues values = new ContentValues();
		values.put("image", item.getImage());
		values.put("pack", item.getPack());
		values.put("imageUrl", item.getImageUrl());
		return values;
	}

	/**
	 * Cursor로 StickerItem 만든다.
	 * @param cursor
	 * @return StickerItem
	 */
	protected StickerItem makePackageItemWithCursor(Cursor cursor) {
		return new StickerItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
	}
}
