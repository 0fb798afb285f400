/*
 * Stores and queries address-book entries in the SOLADDRESS table through one shared instance.
 * Each row carries an account id and the simple class name of the AddressItem type it came from,
 * and every search filters on that name and rebuilds items of that class by reflection in
 * createAddressItem. updateAddressList replaces one account's entries of one type inside a
 * transaction, and insertAddress adds single entries. The search methods match email or the jaso
 * column with LIKE, and searchBulk splits large keyword sets into batches for searchByKeywords.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressItemImpl;
import net.daum.android.solmail.address.daum.DaumDefaultAddressItem;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

public class AddressDAO extends AbstractDAO {
	
	
	public static final String COL_ID = "_id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_NAME = "name";
	public static final String COL_JASO = "jaso";		// 초성 검색 index
	public static final String COL_EMAIL = "email";
	public static final String COL_PHOTO = "photo";
	public static final String COL_REGDATE = "regdate";
	public static final String COL_IS_GROUP = "is_group";
	public static final String COL_ADDRESS_TYPE = "address_type"; // 주소록 종류 (AddressItem 클래스의 simple name)
	
	/**
	 * Created when the class loads; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static AddressDAO instance = new AddressDAO();
	
	private AddressDAO() {
	}
	
	public static AddressDAO getInstance() {
		return instance;
	}
	
	/**
	 * 주소록 bulk insert 
	 * 
	 * 1. insert row by row
	 * 2. delete rows which regdate is smaller than the time of step 1
	 */
	public void updateAddressList(Context context, Account account, List<AddressItem> addressItems, String addressType) {
		// Every inserted row shares one regdate, so the later delete removes exactly this
		// account's rows of this type that were not rewritten in this pass. If an insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, keeping the previous
		// entries.
		SQLiteDatabase db = getWritableDatabase(context);
		db.beginTransaction();
		try {
			long regdate = System.currentTimeMillis();
			for (AddressItem addrInfo : addressItems) {
				ContentValues cv = addrInfo.getContentValues();
				cv.put(AddressDAO.COL_ACCOUNT_ID, account.getId());
				cv.put(AddressDAO.COL_REGDATE, regdate);
				insertOrThrow(db, "SOLADDRESS", null, cv);
			}
			
			// The filter uses the addressType argument, while inserted rows take their type from
			// each item's content values, so both must name the same type for old rows to be
			// replaced.
			delete(db, "SOLADDRESS", 
					AddressDAO.COL_REGDATE + "<? and " +
					AddressDAO.COL_ADDRESS_TYPE + "=? and " +
					AddressDAO.COL_ACCOUNT_ID + "=?", 
					new String[]{String.valueOf(regdate), addressType, String.valueOf(account.getId())});
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void insertAddress(Context context, long accountId, String name, String email, Class<? extends AddressItem> clazz) {
		SQLiteDatabase db = getWritableDatabase(context);
		long regdate = System.currentTimeMillis();
		
		ContentValues addrValue = new ContentValues();
		addrValue.put(COL_ACCOUNT_ID, accountId);
		addrValue.put(COL_NAME, name);
		// The jaso column is derived from the name so initial-consonant search can find this
		// entry; the row is never marked as a group.
		addrValue.put(COL_JASO, SStringUtils.jaso(name));
		addrValue.put(COL_EMAIL, email);
		addrValue.put(COL_IS_GROUP, 0);
		addrValue.put(COL_REGDATE, regdate);
		addrValue.put(COL_ADDRESS_TYPE, clazz.getSimpleName());
		
		// Insert failures are only logged, so the method returns normally either way.
		try {
			long result = insertOrThrow(db, "SOLADDRESS", null, addrValue);
			if (result < 0) {
				LogUtils.w("AddressDAO", "insertAddress ERROR! of " + LogUtils.getMaskedEmail(email));
			}
		} catch (Exception e) {
			LogUtils.makeCrashReport("AddressDAO", "CAN NOT ADD ADDRESS!!", e);
		}
	}
	

	private List<AddressItem> searchByKeywords(Context context, Class<? extends AddressItem> clazz, ArrayList<String> keywords) {
		
		// Binds one type argument plus two per keyword, so keywords a and b give three arguments
		// and four LIKE terms joined by OR. Group rows are excluded.
		List<AddressItem> matchedAddress = new ArrayList<AddressItem>();
		SQLiteDatabase db = getReadableDatabase(context);
		
		Cursor c = null;
		try {
			ArrayList<String> args = new ArrayList<String>();
			args.add(clazz.getSimpleName());
			StringBuilder sq = new StringBuilder();
			sq.append("SELECT ");
			sq.append(COL_NAME);
			sq.append(",");
			sq.append(COL_EMAIL);
			sq.append(",");
			sq.append(COL_JASO);
			sq.append(",");
			sq.append(COL_PHOTO);
			sq.append(",");
			sq.append(COL_REGDATE);
			sq.append(",");
			sq.append(COL_IS_GROUP);
			sq.append(",");
			sq.append(COL_ADDRESS_TYPE);
			sq.append(" ");
			sq.append("FROM ");
			sq.append("SOLADDRESS");
			sq.append(" ");
			sq.append("WHERE ");
			sq.append(AddressDAO.COL_ADDRESS_TYPE);
			sq.append("=? AND ");
			sq.append(AddressDAO.COL_IS_GROUP);
			sq.append("=0 AND");
			sq.append(" (");
			for (String key : keywords) {
				sq.append(COL_EMAIL + " like ?");
				args.add("%" + key + "%");
				sq.append(" OR ");
				sq.append(COL_JASO + " like ?");
				args.add("%" + SStringUtils.jaso(key) + "%");
				sq.append(" OR ");
			}
			// remove last OR (include spaces: length=4)
			sq.delete(sq.length() - 4, sq.length());
			sq.append(") ");
			sq.append("ORDER BY ");
			sq.append(COL_NAME);
			sq.append(" COLLATE LOCALIZED ASC");
			
			c = rawQuery(db, sq.toString(), 
					args.toArray(new String[args.size()]));
			
			if (c.moveToFirst()) {
				do {
					AddressItem ai = createAddressItem(c, clazz);
					if (ai != null) {
						matchedAddress.add(ai);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
			// Clearing the caller's list is what lets searchBulk start its next batch empty.
			keywords.clear();
		}
		
		return matchedAddress;
	}
	
	public List<AddressItem> searchBulk(Context context, Class<? extends AddressItem> clazz, String[] keyword) {
		
		// Each batch's results are appended in turn, so the combined list is sorted by name only
		// within each batch.
		List<AddressItem> matchedAddress = new ArrayList<AddressItem>();
		// keyword가 70개를 넘으면 나누어 검색함.
		ArrayList<String> keywords = new ArrayList<String>();
		
		for (String k : keyword) {
			keywords.add(k);
			
			// At 71 keywords the batch is searched and cleared, so 150 keywords run as batches of
			// 71, 71 and 8, the last one after the loop.
			if (keywords.size() > 70) {
				matchedAddress.addAll(searchByKeywords(context, clazz, keywords));
			}
		}
		
		if (keywords.size() > 0) {
			matchedAddress.addAll(searchByKeywords(context, clazz, keywords));
		}

		
		return matchedAddress;
	}
	
	/**
	 * LIMIT 0, limit
	 * 0부터 limit개까지라는 의미
	 * 
	 * like를 쓰면 대소문자 구별하지 않음. 그리고 jaso검색을 위해서!! LIKE 를 써야 한다.
	 * 
	 * @param keyword : null(전체) OR 검색어
	 * @return list of AddressItem
	 */
	public List<AddressItem> search(Context context, Class<? extends AddressItem> clazz, String keyword, int limit) {
		// A null keyword returns every entry of the type, groups included and without a limit;
		// otherwise groups are skipped and at most limit rows return, with limit bound as a string
		// to LIMIT 0,?.
		List<AddressItem> matchedAddress = new ArrayList<AddressItem>();
		
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor c = null;
		
		try {
			if (keyword == null) {
				c = rawQuery(db, 
						"SELECT " + COL_NAME + "," + COL_EMAIL + "," + COL_JASO + "," + COL_PHOTO + "," + COL_REGDATE + "," + COL_IS_GROUP + "," + COL_ADDRESS_TYPE +
						" FROM " + "SOLADDRESS" +
						" WHERE " + AddressDAO.COL_ADDRESS_TYPE + "=?" +
						" ORDER BY " + COL_NAME + " COLLATE LOCALIZED ASC", 
						new String[]{clazz.getSimpleName()});
			} else {
				// Converting the keyword to jaso form lets input typed as initial consonants match
				// the jaso column.
				String jasoKey = SStringUtils.jaso(keyword);
				c = rawQuery(db, 
						"SELECT " + COL_NAME + "," + COL_EMAIL + "," + COL_JASO + "," + COL_PHOTO + "," + COL_REGDATE + "," + COL_IS_GROUP + "," + COL_ADDRESS_TYPE + 
						" FROM " + "SOLADDRESS" + 
						" WHERE " + AddressDAO.COL_ADDRESS_TYPE + "=?" + " AND " + AddressDAO.COL_IS_GROUP + "=0" + " AND" + " (" + COL_EMAIL + " like ? OR " + COL_JASO + " like ?)" + 
						" ORDER BY " + COL_NAME + " COLLATE LOCALIZED ASC" + 
						" LIMIT 0,?", 
						new String[]{clazz.getSimpleName(), "%" + keyword + "%", "%" + jasoKey + "%", String.valueOf(limit)});
			}
			
			if (c.moveToFirst()) {
				do {
					AddressItem ai = createAddressItem(c, clazz);
					if (ai != null) {
						matchedAddress.add(ai);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return matchedAddress;
	}
	
	private static AddressItem createAddressItem(Cursor c, Class<? extends AddressItem> clazz) {
		AddressItemImpl ai = null;
		try {
			// clazz must be an AddressItemImpl subclass with an accessible no-argument
			// constructor; if instantiation fails the method returns null and callers skip the
			// row, while a failing cast throws ClassCastException. The address type column is not
			// copied onto the item.
			ai = (AddressItemImpl) clazz.newInstance();
			
			ai.setName(c.getString(c.getColumnIndex(COL_NAME)));
			ai.setEmail(c.getString(c.getColumnIndex(COL_EMAIL)));
			ai.setJaso(c.getString(c.getColumnIndex(COL_JASO)));
			ai.setPhoto(c.getString(c.getColumnIndex(COL_PHOTO)));
			ai.setRegdate(c.getLong(c.getColumnIndex(COL_REGDATE)));
			// Any positive is_group value counts as a group.
			ai.setGroup(c.getInt(c.getColumnIndex(COL_IS_GROUP)) > 0);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return ai;
	}

	/**
	 * 지정된 Account들의 주소를 지운다.
	 * @param db
	 * @param accounts
	 * @param accIds
	 */
	public void deleteAllByAccounts(SQLiteDatabase db, String accounts, String[] accIds) {
		// accounts is inserted as-is inside IN (...) and accIds bind to its ? placeholders, so the
		// counts must agree, for example "?,?" with two ids.
		delete(db, "SOLADDRESS", COL_ACCOUNT_ID + " in (" + accounts + ")", accIds);
	}

	public void deleteAll(Context context) {
		// The database comes from AccountDAO's instance; the null where clause deletes every row
		// for every account.
		SQLiteDatabase db = AccountDAO.getInstance().getWritableDatabase(context);
		delete(db, "SOLADDRESS", null, null);
	}
	
	/**
	 * Daum 기본 주소록에 해당 이메일이 있는지 확인.
	 */
	public boolean hasEmailAddress(Context context, String emailAddress) {
		// The address goes to LIKE without added wildcards, so this is an exact match apart from
		// LIKE's case-insensitivity and any % or _ inside the address.
		return searchByEmail(context, DaumDefaultAddressItem.class, emailAddress).size() > 0;
	}
	
	public List<AddressItem> searchByEmail(Context context, Class<? extends AddressItem> clazz, String emailAddress) {
		List<AddressItem> matchedAddress = new ArrayList<AddressItem>();
		
		SQLiteDatabase db = getReadableDatabase(context);
		Cursor c = null;
		
		try {
			// Capped at 10 rows and, unlike search, unordered and including groups.
			c = rawQuery(db, 
					"SELECT " + COL_NAME + "," + COL_EMAIL + "," + COL_JASO + "," + COL_PHOTO + "," + COL_REGDATE + "," + COL_IS_GROUP + "," + COL_ADDRESS_TYPE +
					" FROM " + "SOLADDRESS" +
					" WHERE " + AddressDAO.COL_ADDRESS_TYPE + "=?" +
					" AND " + COL_EMAIL + " like ?" +
					" LIMIT 10", 
					new String[]{clazz.getSimpleName(), emailAddress});
			
			if (c.moveToFirst()) {
				do {
					AddressItem ai = createAddressItem(c, clazz);
					if (ai != null) {
						matchedAddress.add(ai);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return matchedAddress;
	}

}
