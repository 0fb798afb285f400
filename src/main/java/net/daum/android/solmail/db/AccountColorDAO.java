/*
 * Manages a fixed pool of account colors in the color table, where a row whose account_id is 0 is
 * free and any other value names the account holding it. insertColorDB fills the pool from a
 * resource array. allocateColor first releases whatever color the account holds, then claims
 * either a requested free color or the first free one by writing the account id into that row, and
 * deallocateColor writes 0 back. Every query selects _id, color and account_id in that order so
 * colorFromCursor can read them by position.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.AccountColor;
import net.daum.android.solmail.util.LogUtils;

public class AccountColorDAO extends AbstractDAO {
    private static final String TAG = AccountColorDAO.class.getSimpleName();

    public static final String TABLE_NAME = "color";
    public static final String COL_ID = "_id";
    public static final String COL_COLOR = "color";
    public static final String COL_ACCOUNT_ID = "account_id";
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static AccountColorDAO sInstance = new AccountColorDAO();

    private AccountColorDAO() {
    }

    public static AccountColorDAO getInstance() {
        return sInstance;
    }

    /**
     * 계정색을 할당한다 임의의 색을 할당 받는다 auto allocate
     */
    public AccountColor allocateColor(Context c, long accountId) {
        return allocateColor(c, accountId, -1);
    }

    public AccountColor allocateColor(Context c, long accountId, int color) {
        return allocateColor(getWritableDatabase(c), accountId, color);
    }

    /**
     * Tries the color parsed from colorString first. If the string is null or that color is not
     * free, it falls back to any free color, so null comes back only when no free row exists or
     * the update fails.
     */
    public AccountColor allocateColor(Context c, long accountId, String colorString) {
        SQLiteDatabase db = getWritableDatabase(c);
        AccountColor allocatedColor = null;
        if (colorString != null) {
            int color = AccountColor.getColor(colorString);
            allocatedColor = allocateColor(db, accountId, color);
        }
        if (allocatedColor == null) {
            allocatedColor = allocateColor(db, accountId, -1);
        }
        return allocatedColor;
    }

    /**
     * 계정색을 할당한다 임의의 색을 할당 받는다 auto allocate
     */
    public AccountColor allocateColor(SQLiteDatabase db, long accountId) {
        return allocateColor(db, accountId, -1);
    }

    /**
     * A color of -1 means no preference. Releasing the account's old color first makes that color
     * free again, so asking for the color the account already has succeeds. Returns null when no
     * matching free row exists or the update does not change exactly one row.
     */
    public AccountColor allocateColor(SQLiteDatabase db, long accountId, int color) {
        // 기존에 할당되었던 색을 해제한다
        deallocateColor(db, accountId);

        List<AccountColor> colors = new ArrayList<AccountColor>();
        Cursor c = null;
        try {
            // The requested color is matched as text: the format gives 0x plus at least six
            // uppercase hex digits, and toLowerCase lowers them, so 0x3A7BD5 is looked up as
            // "0x3a7bd5".
            if (color != -1) {
                // 원하던 색이 있는지 확인한다 없으면 null이 나온다
                c = super.rawQuery(db, "SELECT " + COL_ID + ", " + COL_COLOR + ", " + COL_ACCOUNT_ID + " FROM " + TABLE_NAME + " WHERE " + COL_ACCOUNT_ID
                        + " == 0 AND " + COL_COLOR + " == ?", new String[] {
                    String.format("0x%06X", color).toLowerCase(Locale.ENGLISH)
                });
            } else {
                // 할당되지 않았던 색을 임의로 쓴다
                c = super.rawQuery(db,
                        "SELECT " + COL_ID + ", " + COL_COLOR + ", " + COL_ACCOUNT_ID + " FROM " + TABLE_NAME + " WHERE " + COL_ACCOUNT_ID + " == 0", null);
            }

            // Only the first matching row is taken, even if several are free.
            if (c != null && c.moveToNext()) {
                colors.add(colorFromCursor(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (colors.size() > 0) {
            return updateAccountId(db, accountId, colors.get(0));
        }
        return null;
    }

    public void deallocateColor(Context c, long accountId) {
        deallocateColor(getReadableDatabase(c), accountId);
    }

    public void deallocateColor(SQLiteDatabase db, long accountId) {
        Cursor c = null;
        try {
            c = super.rawQuery(db,
                    "SELECT " + COL_ID + ", " + COL_COLOR + ", " + COL_ACCOUNT_ID + " FROM " + TABLE_NAME + " WHERE " + COL_ACCOUNT_ID + " == ?",
                    new String[] {
                        String.valueOf(accountId)
                    });
            // Only the first row found for the account is released; setting its account_id to 0
            // returns it to the pool.
            if (c != null && c.moveToNext()) {
                updateAccountId(db, 0, colorFromCursor(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Sets the new owner on the object before writing, so selected carries accountId even when the
     * update fails and null is returned. Success requires exactly one changed row matched by the
     * row's _id; SQL errors are reported through LogUtils rather than thrown.
     */
    private AccountColor updateAccountId(SQLiteDatabase db, long accountId, AccountColor selected) {
        selected.setAccountId(accountId);
        int ret = 0;
        // 색을 부여한다
        try {
            ret = update(db, TABLE_NAME, selected.getContentValues(), COL_ID + "=?", new String[] {
                String.valueOf(selected.getId())
            });
            if (ret == 1) {
                return selected;
            }
        } catch (SQLException ex) {
            LogUtils.makeCrashReport(TAG, "CANNOT_MAKE_ACCOUNT_COLOR", ex);
        }
        return null;
    }

    /**
     * Reads by position, so it relies on each SELECT here listing _id, color and account_id in
     * this order.
     */
    private static AccountColor colorFromCursor(Cursor cursor) {
        AccountColor color = new AccountColor();
        color.setId(cursor.getLong(0));
        color.setColorString(cursor.getString(1));
        color.setAccountId(cursor.getLong(2));
        return color;
    }

    /**
     * 계정 구분 색상 Table을 초기화 해준다.<br>
     * 값은 account_colors 배열 값이다.
     * 
     * @see R.array.account_colors
     */
    public static void insertColorDB(Context context, SQLiteDatabase db) {
        // Each resource string becomes one row with only the color column set.
        String[] colorList = context.getResources().getStringArray(R.array.account_colors);
        // All inserts share one transaction. On any exception it is logged,
        // setTransactionSuccessful is skipped, and endTransaction discards every row inserted so
        // far.
        db.beginTransaction();
        try {
            for (String colorValue : colorList) {
                ContentValues colorValues = new ContentValues();
                colorValues.put(COL_COLOR, colorValue);
                db.insertOrThrow(TABLE_NAME, null, colorValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "AccountColorDAO.insertColorDB", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * color테이블에서 accountId별로 color를 검색해서 map으로 가져오는 함수
     * 
     * @param c : context
     * @return : map(<accountId, color>)
     */
    public Map<Long, Integer> getColorMapForAccountId(Context c) {
        // Reads only rows held by an account; the value is the int from AccountColor.getColor. If
        // one account held several rows, the last one read wins.
        Map<Long, Integer> colorMap = new HashMap<Long, Integer>();
        SQLiteDatabase db = this.getReadableDatabase(c);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(COL_ID).append(", ");
        sb.append(COL_COLOR).append(", ");
        sb.append(COL_ACCOUNT_ID).append(" ");
        sb.append("FROM ").append(TABLE_NAME).append(" ");
        sb.append("WHERE ").append(COL_ACCOUNT_ID).append(" != 0");

        Cursor colorCursor = super.rawQuery(db, sb.toString(), null);
        try {
            while (colorCursor != null && colorCursor.moveToNext()) {
                AccountColor ac = colorFromCursor(colorCursor);
                colorMap.put(ac.getAccountId(), ac.getColor());
            }
        } finally {
            if (colorCursor != null) {
                colorCursor.close();
            }
        }
        return colorMap;
    }

    /**
     * Returns every pool row, free and allocated alike.
     */
    public List<AccountColor> getAllColors(Context c) {
        List<AccountColor> colors = new ArrayList<AccountColor>();
        SQLiteDatabase db = getReadableDatabase(c);
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db,
                    "SELECT " + COL_ID + ", " + COL_COLOR + ", " + COL_ACCOUNT_ID + " FROM " + TABLE_NAME, null);
            while (cursor != null && cursor.moveToNext()) {
                colors.add(colorFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return colors;
    }

    /**
     * Free rows, those with account_id 0, are excluded.
     */
    public List<AccountColor> getAllocatedColors(Context c) {
        List<AccountColor> allocatedColors = new ArrayList<AccountColor>();
        SQLiteDatabase db = getReadableDatabase(c);
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db,
                    "SELECT " + COL_ID + ", " + COL_COLOR + ", " + COL_ACCOUNT_ID + " FROM " + TABLE_NAME + " WHERE " + COL_ACCOUNT_ID + " != 0", null);
            while (cursor != null && cursor.moveToNext()) {
                allocatedColors.add(colorFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return allocatedColors;
    }
}
