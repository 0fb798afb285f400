/*
 * Keeps a list of recently used recipient addresses in SOLADDRESS_RECENT, capped at the 50 newest
 * by regdate. Adding works as an upsert keyed on name plus email. hasRecentAddress decides between
 * insert and update, and a constraint failure on insert falls back to update. Every add then calls
 * truncateRecentAddress to drop rows past the cap. Reads and search map rows into
 * RecentAddressItem objects by column name, newest first.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.address.RecentAddressItem;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressItemImpl;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

public class RecentAddressDAO extends AbstractDAO {

    public static final String COL_ID      = "_id";
    public static final String COL_NAME    = "name";
    public static final String COL_EMAIL   = "email";
    public static final String COL_JASO    = "jaso";
    public static final String COL_REGDATE = "regdate";

    /**
     * _id is left out, and readAddressItem looks columns up by name, so it works both with this
     * list and with a query that selects every column.
     */
    public static final String COLUMNS = COL_NAME + ',' + COL_EMAIL + ',' + COL_JASO + ',' + COL_REGDATE;

    /**
     * The first placeholder matches the email and the second matches the jaso column. The third is
     * the row count in "LIMIT 0,?", bound as a string from search.
     */
    public static final String QUERY_SEARCH_ADDRESS = "SELECT " + COLUMNS + " FROM SOLADDRESS_RECENT WHERE (" + COL_EMAIL + " like ? OR " + COL_JASO + " like ?) ORDER BY " + COL_REGDATE + " COLLATE LOCALIZED DESC LIMIT 0,?";

    private static RecentAddressDAO instance = new RecentAddressDAO();

    private RecentAddressDAO() {
        super();
    }

    public static RecentAddressDAO getInstance() {
        return instance;
    }

    private static ContentValues toContentValues(AddressItem item) {

        ContentValues values = new ContentValues();
        values.put(COL_NAME, item.getName());
        values.put(COL_EMAIL, item.getEmail());
        values.put(COL_JASO, SStringUtils.jaso(item.getName()));
        // regdate is always the current time, so updating an existing address also moves it to the
        // top of the recency order.
        values.put(COL_REGDATE, System.currentTimeMillis());
        return values;
    }

    private boolean hasRecentAddress(SQLiteDatabase db, String name, String email) {
        Cursor cursor = null;
        try {
            // The query counts rows with exactly this name and email.
            cursor = query(db, "SOLADDRESS_RECENT", new String[]{"count(1)"}, COL_NAME + "=? AND " + COL_EMAIL + "=?", new WhereModel().add(name).add(email).toArray(), null, null, null);

            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            // A failed query is logged and ends in false, so the caller then tries an insert.
            LogUtils.exception("RecentAddressDAO", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void addRecentAddressList(Context context, List<BubbleAddressItem> recipientList) {

        SQLiteDatabase db = getWritableDatabase(context);

        // Each recipient has its own try block, so one failing address does not stop the rest of
        // the list from being saved.
        for (AddressItem item : recipientList) {
            try {

                ContentValues values = toContentValues(item);

                try {
                    if (!hasRecentAddress(db, item.getName(), item.getEmail())) {
                        insertOrThrow(db, "SOLADDRESS_RECENT", null, toContentValues(item));
                    } else {
                        int updated = update(db, "SOLADDRESS_RECENT", values, COL_NAME + "=? AND " + COL_EMAIL + "=?", new String[]{item.getName(), item.getEmail()});
                        LogUtils.i("RecentAddressDAO", "duplication update:" + updated + LogUtils.getMaskedEmail(item.getEmail()));
                    }
                } catch (SQLiteConstraintException sce) {
                    int updated = update(db, "SOLADDRESS_RECENT", values, COL_NAME + "=? AND " + COL_EMAIL + "=?", new String[]{item.getName(), item.getEmail()});
                    LogUtils.w("RecentAddressDAO", sce.getMessage() + "\nduplication insert ==> update:" + updated + LogUtils.getMaskedEmail(item.getEmail()));
                }
            } catch (Exception e) {
                LogUtils.makeCrashReport("RecentAddressDAO", "CAN NOT ADD RECENT ADDRESS!!", e);
            }
        }

        // Truncation runs once after the whole list, not once per recipient.
        truncateRecentAddress(context);
    }



    public List<AddressItem> getRecentAddress(Context context) {
        List<AddressItem> list = new ArrayList<AddressItem>();

        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
           // "LIMIT 50" is appended to the order-by text, which matches the cap that
           // truncateRecentAddress keeps.
           cursor = query(db, "SOLADDRESS_RECENT", null, null, null, null, null, "regdate DESC LIMIT 50");

           if ( cursor.moveToFirst() ) {
               do {
                   AddressItem item = readAddressItem(cursor, RecentAddressItem.class);
                   // readAddressItem returns null when it cannot create the item reflectively;
                   // such rows are skipped.
                   if(item != null)
                       list.add(item);

               } while( cursor.moveToNext() );
           }
       } finally {
           if ( cursor != null ) cursor.close();
       }

       return list;
    }

    /**
     * Same upsert as addRecentAddressList for one address. Any other exception is reported, and
     * truncation still runs.
     */
    public void addRecentAddress(Context context, AddressItem item){
        SQLiteDatabase db = getWritableDatabase(context);
        try {
            ContentValues values = toContentValues(item);

            try{
                if (!hasRecentAddress(db, item.getName(), item.getEmail())) {
                    insertOrThrow(db, "SOLADDRESS_RECENT", null, toContentValues(item));
                } else {
                    int updated = update(db, "SOLADDRESS_RECENT", values, COL_NAME + "=? AND " + COL_EMAIL + "=?", new String[]{item.getName(), item.getEmail()});
                    LogUtils.w("RecentAddressDAO", "duplication update:" + updated + " <" + item.getName() + ">" + LogUtils.getMaskedEmail(item.getEmail()));
                }
            } catch (SQLiteConstraintException sce) {
                int updated = update(db, "SOLADDRESS_RECENT", values, COL_NAME + "=? AND " + COL_EMAIL + "=?", new String[]{item.getName(), item.getEmail()});
                LogUtils.w("RecentAddressDAO", sce.getMessage() + "\nduplication insert ==> update:" + updated + " <" + item.getName() + ">" + LogUtils.getMaskedEmail(item.getEmail()));
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport("RecentAddressDAO","CAN NOT ADD RECENT ADDRESS!!", e);
        }

        truncateRecentAddress(context);
    }


    public int deleteRecentAddress(Context context, AddressItem item){
        SQLiteDatabase db = getWritableDatabase(context);
        try {
            // The result is the number of deleted rows, or -1 if the delete threw.
            return delete(db, "SOLADDRESS_RECENT", "name=? AND email=?", new String[] {item.getName(), item.getEmail()});
        }catch (Exception e) {
            LogUtils.makeCrashReport("RecentAddressDAO","CAN NOT DELETE RECENT ADDRESS!!", e);
        }
        return -1;
    }

    private static AddressItem readAddressItem( Cursor cursor, Class<? extends AddressItem> type ) {
        AddressItemImpl item = null;
        try {
            // type needs a no-argument constructor and must be an AddressItemImpl. Creation
            // failures are printed and give null, but a failed cast is not caught.
            item = (AddressItemImpl) type.newInstance();
            item.setName(cursor.getString( cursor.getColumnIndex(COL_NAME)));
            item.setEmail(cursor.getString( cursor.getColumnIndex(COL_EMAIL)));
            item.setJaso(cursor.getString( cursor.getColumnIndex(COL_JASO)));
            item.setRegdate(cursor.getLong(cursor.getColumnIndex(COL_REGDATE)));
        } catch (InstantiationException ise) {
            ise.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
        return item;
    }

    protected void truncateRecentAddress(Context context) {
        SQLiteDatabase db = getWritableDatabase(context);
        try {
            // In SQLite, LIMIT -1 OFFSET 50 selects every row after the 50 newest. For example,
            // with 53 rows the 3 oldest by regdate are deleted. Runtime errors are only logged.
            db.delete("SOLADDRESS_RECENT", "_id IN (SELECT _id FROM SOLADDRESS_RECENT ORDER BY regdate DESC LIMIT -1 OFFSET 50)", null);
        } catch (RuntimeException e) {
            Log.e("RecentAddressDAO", "truncateHistory", e);
        }
    }

    public List<AddressItem> search(Context context, String keyword, int limit) {
        List<AddressItem> list = new ArrayList<AddressItem>();

        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;

        try {
            String jaso = SStringUtils.jaso(keyword);

            // The keyword and its jaso form are wrapped in % for a contains match. A % or _ typed
            // in the keyword also acts as a LIKE wildcard.
            cursor = rawQuery(db, QUERY_SEARCH_ADDRESS, new String[]{"%" + keyword+"%", "%"+jaso+"%",String.valueOf(limit)});
            if ( cursor.moveToFirst() ) {
                do {
                    AddressItem item = readAddressItem(cursor, RecentAddressItem.class);
                    if(item != null)
                        list.add(item);
                } while( cursor.moveToNext() );
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

}
