/*
 * Stores push notification records in the PUSH_MESSAGE table and reads them back as PushMessage
 * objects, through one shared instance built on AbstractDAO. insertPush writes a row, and the list
 * readers filter by type and account id and return rows newest first by descending _id.
 * readMessage turns each cursor row into a PushMessage by column position. The noti column tracks
 * delivery: getNotNotifiedCount counts rows not yet marked and updateNotified marks one. The two
 * duplicate checks count matching rows so a caller can skip a push it already stored.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class PushMessageDAO extends AbstractDAO {

    public static final String TABLE = "PUSH_MESSAGE";
    /**
     * Column order here is the contract for readMessage, which reads by index 0 to 9. Inserting or
     * reordering a name shifts every field read after it.
     */
    private final static String[] columns = new String[]{
        "_id", "type", "daumid", "folder_name", "message_id", "subject", "message_date", "address", "sync", "noti"
    };

    /**
     * Created eagerly when the class loads. Every caller shares this one instance through
     * getInstance.
     */
    private static PushMessageDAO instance = new PushMessageDAO();

    private PushMessageDAO() {
        super();
    }

    public static PushMessageDAO getInstance() {
        return instance;
    }

    /**
     * noti is not set here, so a new row takes whatever the table defines for that column. The
     * result is whatever AbstractDAO.insertOrThrow returns for the insert, normally the new row
     * id.
     */
    public long insertPush(Context context, PushMessage push) {
        SQLiteDatabase db = getWritableDatabase(context);
        ContentValues values = new ContentValues();
        values.put("type", push.getType());
        values.put("daumid", push.getDaumid());
        values.put("folder_name", push.getFolderName());
        values.put("message_id", push.getMessageId());
        values.put("subject", push.getSubject());
        values.put("message_date", push.getMessageDate());
        values.put("address", push.getAddress());
        values.put("sync", push.getSync());
        return insertOrThrow(db, TABLE, null, values);
    }

    /**
     * type, daumId 가 일치하고 _id 가 maxId 이하인 푸시를 최신순으로 가져옴
     */
    public List<PushMessage> getList(Context context, String type, String daumId, long maxId) {
        // The list stays empty when no row matches. Callers get an empty list, never null.
        List<PushMessage> list = new ArrayList<PushMessage>();
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            // The _id bound is inclusive. For example, maxId 10 returns rows 10, 9, 8 and so on of
            // that type and account.
            String where = "type=? and daumid=? and _id<=?";
            cursor =
                query(
                    db,
                    TABLE,
                    columns,
                    where,
                    new String[]{type, daumId, String.valueOf(maxId)},
                    null,
                    null,
                    "_id desc");
            if (cursor.moveToFirst()) {
                do {
                    PushMessage item = readMessage(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Per-row logging runs only in debug builds, and the subject is masked before it is
        // written.
        if (BuildSettings.getInstance().isDebug()) {
            for (PushMessage item : list) {
                LogUtils.i(TABLE,
                    "getList id:" + item.getId() + " title:" + LogUtils.getMaskedString(item.getSubject()) + " type:" + item.getType() + " sync:" + item.getSync() + " push:" + item.getNotified());
            }
        }
        return list;
    }

    private static PushMessage readMessage(Cursor cursor) {
        PushMessage item = new PushMessage();
        // The daumid column at index 2 is passed to setUserid.
        item.setId(cursor.getLong(0));
        item.setType(cursor.getString(1));
        item.setUserid(cursor.getString(2));
        item.setFolderName(cursor.getString(3));
        item.setMessageId(cursor.getString(4));
        item.setSubject(cursor.getString(5));
        item.setMessageDate(cursor.getLong(6));
        item.setAddress(cursor.getString(7));
        item.setSync(cursor.getString(8));
        item.setNotified(cursor.getInt(9));
        return item;
    }

    public int deleteAll(Context context, String type, long maxId) {
        // There is no daumid filter here, so this removes rows of the given type for every
        // account. For example, maxId 10 deletes every row of that type with _id 10 or lower. The
        // count of removed rows is returned.
        int delCount = delete(getWritableDatabase(context), TABLE, "type=? and _id<=?", new String[]{type, String.valueOf(maxId)});
        LogUtils.i(TABLE, "deletePush to maxId:" + maxId + " type:" + type + " delCount:" + delCount);
        return delCount;
    }

    /**
     * 가장 최근 푸시 한 건의 정보를 읽음
     */
    public PushMessage getLastPushMessage(Context context, String daumId) {
        SQLiteDatabase db = getReadableDatabase(context);
        PushMessage item = null;
        Cursor cursor = null;
        try {
            // Ordering by _id desc with a limit of "1" returns only the row with the highest _id
            // for the account. The method returns null when the account has no rows.
            cursor =
                query(
                    db,
                    TABLE,
                    columns,
                    "daumid=?",
                    new String[]{daumId},
                    null,
                    null,
                    "_id desc",
                    "1"
                );
            if (cursor.moveToFirst()) {
                item = readMessage(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (item != null) {
            // Unlike the list readers, this log line is not limited to debug builds.
            LogUtils.i(TABLE, "getLastPushMessage push:" + item.getId() + " title:" + LogUtils.getMaskedString(item.getSubject()) + " type:" + item.getType() + " sync:" + item.getSync() + " push:" + item.getNotified());
        }
        return item;
    }

    public List<PushMessage> getAllPushMessage(Context context, String daumId) {
        List<PushMessage> list = new ArrayList<PushMessage>();
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor =
                query(
                    db,
                    TABLE,
                    columns,
                    "daumid=?",
                    new String[]{daumId},
                    null,
                    null,
                    "_id desc");
            if (cursor.moveToFirst()) {
                do {
                    PushMessage item = readMessage(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (BuildSettings.getInstance().isDebug()) {
            for (PushMessage item : list) {
                LogUtils.i(TABLE, "getAllPushMessage id:" + item.getId() + " title:" + LogUtils.getMaskedString(item.getSubject()) + " type:" + item.getType() + " sync:" + item.getSync() + " push:" + item.getNotified());
            }
        }
        return list;
    }

    public int getNotNotifiedCount(Context context, String type, String daumId) {
        SQLiteDatabase db = getReadableDatabase(context);
        int count = 0;
        Cursor cursor = null;
        try {
            // A count query always yields one row, so count is that number. The initial 0 is kept
            // only if the cursor is unexpectedly empty.
            cursor =
                query(
                    db,
                    TABLE,
                    new String[]{"count(_id)"},
                    "type=? and daumid=? and noti<>1",
                    new String[]{type, daumId},
                    null,
                    null,
                    null
                );
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        LogUtils.i(TABLE, "getNotNotifiedCount count:" + String.valueOf(count));
        return count;
    }

    public void updateNotified(Context context, String type, long id) {
        SQLiteDatabase db = getReadableDatabase(context);
        ContentValues values = new ContentValues();
        // The row is matched by both type and _id, so an id stored under a different type is left
        // unchanged. The number of updated rows is only logged, not returned.
        values.put("noti", 1);
        int updated =
            update(
                db,
                TABLE,
                values,
                "type=? and _id=?",
                new String[]{type, String.valueOf(id)}
            );
        LogUtils.i(TABLE, "updateNotified id:" + id + "update:" + updated);
    }

    /**
     * 동일한 메일번호의 푸시가 이미 있는지 확인
     */
    public boolean hasDuplicateMailPush(Context context, String daumId, String messageId) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        int count = 0;
        try {
            // A match needs the same account and message id. Any positive count returns true.
            cursor =
                query(
                    db,
                    TABLE,
                    new String[]{"count(_id)"},
                    "daumid=? and message_id=?",
                    new String[]{daumId, messageId},
                    null,
                    null,
                    null
                );
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count > 0;
    }

    /**
     * 중복된 푸시 데이터 체크하기 위한 메소드
     */
    public boolean hasDuplicateSentNotiPush(Context context, String daumId, String messageId, String title) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor =
                query(
                    db,
                    TABLE,
                    new String[]{"count(_id)"},
                    "daumid=? and message_id=? and address=?",
                    new String[]{daumId, messageId, title},
                    null,
                    null,
                    null
                );
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count > 0;
    }

}
