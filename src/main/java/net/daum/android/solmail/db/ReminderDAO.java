/*
 * Stores message reminders in the REMINDER table and mirrors them in an in-memory map keyed by
 * account id and message id. The single instance is built on class load, and its constructor reads
 * every row using the application context from MailApplication. insert updates an existing key or
 * adds a new row, then keeps the map in step. The delete methods remove rows, reload the map, and
 * tell registered listeners. hasAlarm and getCurrentModel answer only from the map, so rows
 * changed outside this class are not seen until a reload.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.service.reminder.ReminderModel;
import net.daum.android.solmail.util.LogUtils;

public class ReminderDAO extends AbstractDAO {
    final static String TAG = ReminderDAO.class.getSimpleName();
    /**
     * getList passes these by position into the ReminderModel constructor, so the order must match
     * the constructor arguments.
     */
    private final static String[] columns = new String[]{
        "_id", "account_id", "folder_id",
        "message_id", "remind_date", "message_title", "is_repeat", "comment",
        "reserved1"
    };
    public final static String COLUMN_ACCOUNT_ID = "account_id";
    public final static String COLUMN_FOLDER_ID = "folder_id";
    public final static String COLUMN_MESSAGE_ID = "message_id";
    public final static String COLUMN_IS_REPEAT = "is_repeat";
    public final static String COLUMN_COMMENT = "comment";
    public final static String COLUMN_MESSAGE_SUBJECT = "message_title";
    public final static String COLUMN_REMIND_DATE = "remind_date";
    public final static String COLUMN_DAUM_MAILID = "reserved1";

    /**
     * Folder id is not part of the key, so reminders for the same message id in one account share
     * an entry.
     */
    private HashMap<String, ReminderModel> alarmModels = new HashMap<String, ReminderModel>();

    private static String modelKey(ReminderModel item){
        return buildKey(item.getAccountId(),item.getMessageId());
    }

    /**
     * For example, account 3 and message 42 give "3-42".
     */
    private static String buildKey(long accountId, long messageId){
        return accountId + "-" + messageId ;
    }
    private static ReminderDAO instance = new ReminderDAO();

    private ReminderDAO() {
        super();
        // 알람 목록을 메모리에 로딩한다.
        loadAlarms();
        getList(MailApplication.getInstance().getApplicationContext(), 0, -1, -1);
    }

    private void loadAlarms(){
        List<ReminderModel> list = getList(MailApplication.getInstance().getApplicationContext(), -1, -1, -1);
        for(ReminderModel model : list){
            alarmModels.put(modelKey(model), model);
            LogUtils.d(TAG, "list:"+model);
        }
    }

    public static ReminderDAO getInstance() {
        return instance;
    }

    /**
     * Returns -2 when the map already holds an equal model and nothing is written. Otherwise it
     * returns the update count for an existing key, or the new row id for an insert.
     */
    public long insert(Context context, ReminderModel model) {
        SQLiteDatabase db = getWritableDatabase(context);
        ContentValues values = new ContentValues();
        values.put("account_id", model.getAccountId());
        values.put("folder_id", model.getFolderId());
        values.put("message_id", model.getMessageId());
        values.put("remind_date", model.getRemindDate());
        values.put("is_repeat", model.isRepeat());
        values.put("comment", model.getComment());
        values.put("message_title", model.getMessageSubject());
        values.put("reserved1", model.getMailId());

        // Whether to update or insert is decided from the map, not the table, so the map must
        // reflect the table.
        if(alarmModels.containsKey(modelKey(model))){

            if (alarmModels.get(modelKey(model)).equals(model)){
                LogUtils.d(TAG, "same model not update");
                return -2;
            }

            long ret = update(db, "REMINDER", values, "account_id=? and message_id=?", new String[]{ String.valueOf(model.getAccountId()), String.valueOf(model.getMessageId()) });
            // When the update hits no row, the map keeps the old model and the method returns 0.
            if(ret > 0) {
                alarmModels.remove(modelKey(model));
                alarmModels.put(modelKey(model), model);
            }
            LogUtils.d(TAG, "update model:"+ model);
            return ret;
        } else {
            long generateId = insertOrThrow(db, "REMINDER", null, values);

            // On a successful insert, the generated id is copied into the caller's model, which is
            // then stored in the map.
            if(generateId != -1) {
                model.setId(generateId);
                alarmModels.put(modelKey(model), model);
            }
            LogUtils.d(TAG, "insert model:"+ model);
            return generateId;
        }

    }

    /**
     * 디폴트는 모두 전체를 가져옴
     * accountId 를 -1로 주면 accountId가 아닌 모든 데이터를
     * folderid를 -1로 주면 folderid가 아닌 모든걸
     * messageid를 -1로 주면 해당 메시지가 아닌 모든걸
     */
    public List<ReminderModel> getList(Context context, long accountId, long folderId, long messageId) {
        List<ReminderModel> list = new ArrayList<ReminderModel>();
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {

            // Each active filter appends "col=value and ". The trailing " and ", which is 5
            // characters, is cut off. For example, accountId 2, folderId -1, messageId 7 give
            // "account_id=2 and message_id=7". With all three -1 the condition is empty and every
            // row is returned, ordered by remind_date descending.
            StringBuilder whereEx = new StringBuilder();
            if(accountId != -1){
                whereEx.append("account_id=" + accountId + " and " );
            }
            if(folderId != -1){
                whereEx.append("folder_id=" + folderId + " and " );
            }
            if(messageId != -1){
                whereEx.append("message_id=" + messageId + " and " );
            }
            if(whereEx.length() > 0){
                whereEx = whereEx.delete(whereEx.length() - 5, whereEx.length());
            }
            LogUtils.d(TAG, "getList:"+whereEx.toString());

            cursor =
                query(db, "REMINDER", columns,
                    whereEx.toString(),
                    null,
                    null,
                    null,
                    "remind_date desc");
            if (cursor.moveToFirst()) {
                do {
                    // is_repeat is stored as an integer, and any non-zero value reads as true.
                    ReminderModel item = new ReminderModel( cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6) != 0, cursor.getString(7), cursor.getString(8));
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * accountId로 되어있는건 모두 다 지운다
     */
    public int deleteAll(Context context, long accountId) {

        SQLiteDatabase db = getWritableDatabase(context);

        int count = delete(db, "REMINDER", "account_id=?", new String[]{String.valueOf(accountId)});

        // The map is left alone when no row was deleted. Keys are collected first so the map is
        // not changed while its values are being iterated.
        if(count > 0) {
            //local
            ArrayList<String> removeList = new ArrayList<String>();
            for(ReminderModel model : alarmModels.values()) {
                if(model.getAccountId() == accountId) {
                    removeList.add(modelKey(model));
                }
            }
            for(String key : removeList) {
                ReminderModel removed = alarmModels.remove(key);
                LogUtils.d(TAG, " remove all " + removed);
            }

            // loadAlarms only adds entries and never clears the map, so the stale keys are removed
            // before the reload.
            loadAlarms();

        }
        return count;
    }

    public int delete(Context context, ReminderModel model) {
        return delete(context, model.getAccountId(), model.getFolderId(), model.getMessageId());
    }
    /**
     * accountid 와 messageid 일치하는것만 삭제한다.
     */
    public int delete(Context context, long accountId, long folderId, long messageId) {

        SQLiteDatabase db = getWritableDatabase(context);
        // folderId is not used in the filter; it is only logged.
        int count = delete(db, "REMINDER", "account_id=? and message_id=?", new String[]{String.valueOf(accountId), String.valueOf(messageId)});

        // The map entry goes even when no row was deleted. removed is null if the key was not in
        // the map, and listeners then receive null.
        ReminderModel removed = alarmModels.remove(buildKey(accountId, messageId));
        LogUtils.d(TAG, "delete count:"+ count + " accountId:"  +accountId + " folderId:" + folderId +" meaageId:"+
            messageId + " model:" + removed);
        // Listeners are notified only when a row was actually deleted. deleteAll does not notify
        // them.
        if (count > 0) {
            //local
            loadAlarms();
            notifyDeleted(removed);
        }
        return count;
    }

    public boolean hasAlarm(ReminderModel model){
        return alarmModels.containsKey(modelKey(model));
    }

    public boolean hasAlarm(SMessage message){
        if(message == null)
            return false;

        // The message's id is used as the message id part of the key. A null message gives false.
        return alarmModels.containsKey(buildKey(message.getAccountId(), message.getId()));
    }

    public ReminderModel getCurrentModel(Context context, SMessage message){

        if(message == null)
            return null;
        // Read from the map only; returns null when no reminder is cached for that account and
        // message.
        return alarmModels.get(buildKey(message.getAccountId(), message.getId()));
    }

    public ReminderModel getCurrentModel(Context context, long accountId, long folderId, long messageId){

        return alarmModels.get(buildKey(accountId, messageId));
    }

    public interface ReminderChangeListener{
        public void onDeleted(ReminderModel model);
    }

    private ArrayList<ReminderChangeListener> listeners = new ArrayList<ReminderChangeListener>();
    public void setReminderChangeListener(ReminderChangeListener listener){
        // Removing first keeps a listener registered once; registering it again moves it to the
        // end of the call order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeReminderChangeListener(ReminderChangeListener listener){
        listeners.remove(listener);
    }

    private void notifyDeleted(ReminderModel model){
        // Each listener runs in its own try block, so one that throws does not stop the others
        // from being called.
        for(ReminderChangeListener listener : listeners ){
            try {
                listener.onDeleted(model);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
