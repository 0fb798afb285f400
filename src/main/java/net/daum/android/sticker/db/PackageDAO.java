package net.daum.android.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

/**
 * 패키지 관련 Dao 
 * 
 */
public class PackageDAO {

	/** instance */
	private final static PackageDAO instance = new PackageDAO();
	/** tablename */
	private final String TABLE = "PACKAGE";
	/** 패키지, 스티커 select query */
	private static final String QUERY_SELECT_ALL = "SELECT _id, pack, revision, icon, type FROM PACKAGE ORDER BY type DESC, _id ASC";
	
	private PackageDAO() {
	}

	/**
	 * 패키지 Dao 인스턴스 얻기 
	 * @return PackageDAO
	 */
	public static PackageDAO getInstance() {
		return instance;
	}

	/**
	 * 패키지 목록 얻기 
	 * @param context Context
	 * @return List<PackageItem>
	 */
	public List<PackageItem> getPackageList(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		// Sorting type DESC puts type 2 rows ahead of any lower types; within a type, rows stay in
		// insertion order.
		Cursor cur = db.rawQuery(QUERY_SELECT_ALL, null);
		List<PackageItem> itemList = new ArrayList<PackageItem>();

		// An empty table gives an empty list.
		if (cur.moveToFirst()) {
			do {
				PackageItem item = new PackageItem();
				item.setId(cur.getInt(0));
				item.setPack(cur.getString(1));
				item.setRevision(cur.getInt(2));
				item.setIcon(cur.getString(3));
				item.setType(cur.getInt(4));
				// 패키지 로드시 최근 패키지 이면, 최근 스티커 데이터를 불러오지만 타 패키지인 경우 일반 스티커 목록을  불러온다.
				List<StickerItem> stickerList;
				// Type 2 packages are filled from RECENT, ignoring their pack. All others load the
				// stickers of their own pack.
				if(item.getType() == 2) {
					stickerList = RecentDAO.getInstance().getStickerList(context, item);	
				} else {
					stickerList = StickerDAO.getInstance().getStickerList(context, item);
				}
				item.setStickerList(stickerList);
				itemList.add(item);
			} while (cur.moveToNext());
		}
		cur.close();
		return itemList;
	}
	
	 /**
	  * 패키지 개수를 리턴한다.
	  * @param context Context
	  * @return Count
	  */
	public long count(Context context) {
		DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select count(*) from " + TABLE, null);
		try {
			if (cur != null && cur.getCount() != 0 && cur.moveToFirst()) {
				return cur.getLong(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return 0;
	}
	
	/**
	 * 패키지 등록
	 * @param context Context
	 * @param item PackageItem
	 * @return row id
	 */
	public long set(Context context, PackageItem item) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pack", item.getPack());
		values.put("revision", item.getRevision());
		values.put("icon", item.getIcon());
		values.put("type", item.getType());
		long result = 0;
		try {
			// A duplicate pack breaks unique(pack), so the existing row is updated instead. The
			// result is then the number of rows updated (1), not a row id.
			result = db.insertOrThrow(TABLE, null, values);
		} catch (SQLiteConstraintException e) {
			result = db.update(TABLE, values, "pack=?", new String[] { item.getPack() });
		}
		return result;
	}

	/**
	 * 패키지 전체 삭제 
	 * @param context Context
	 * @return 삭제된 행 수
	 */
	public long deleteAll(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// Clears PACKAGE only; STICKER and RECENT rows remain.
		return db.delete(TABLE, null, null);
	}
}
