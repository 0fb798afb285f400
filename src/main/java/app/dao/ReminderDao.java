/*
 * Keeps a process-wide in-memory map of message reminders that mirrors the REMINDER table, keyed
 * "accountId-messageId", held by the single INSTANCE built in the static block. Writes (insert,
 * delete, deleteAll) change the table first, then adjust the cache and call reload, which rereads
 * every row into the map. reload never clears the map, so a removed row must be dropped from the
 * cache before it runs. find and contains2 answer from the map alone, without touching the
 * database. After a successful insert or delete, each registered listener refreshes its reminder
 * icon as a header view.
 */
package app.dao;

import android.util.Log;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import app.mail.util.MailUtils;
import app.notify.MessageKey;
import app.ui.Logger2;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.read.view.ReadHeaderView;

public final class ReminderDao extends AbstractDAO {
    /**
     * The order of these names fixes the indices fromCursor reads, so a change here must be
     * matched there.
     */
    public static final String[] columns = {"_id", "account_id", "folder_id", "message_id", "remind_date", "message_title", "is_repeat", "comment", "reserved1"};
    public static final ReminderDao INSTANCE;
    public HashMap cache;
    public ArrayList listeners;

    /**
     * Builds the cache key; account 3 and message 42 give "3-42".
     */
    public static String key(long accountId, long messageId) {
        return accountId + "-" + messageId;
    }

    /**
     * Reads columns by position in the columns order: 0 row id, 1 account, 2 folder, 3 message, 4
     * remind date, 5 title, 6 is_repeat (any nonzero int means true), 7 comment, 8 reserved1.
     */
    public static MessageKey fromCursor(Cursor c) {
        long accountId = c.getLong(1);
        long mailboxId = c.getLong(2);
        long messageId = c.getLong(3);
        long remindDate = c.getLong(4);
        String title = c.getString(5);
        boolean isRepeat = c.getInt(6) != 0;
        return new MessageKey(
                c.getLong(0),  // id
                accountId,
                mailboxId,
                messageId,
                remindDate,  // remindDate
                title,
                isRepeat,
                c.getString(7),  // comment
                c.getString(8)   // reserved1
        );
    }

    /**
     * Looks only in the cache; a null message, or a message without a cached reminder, gives null.
     */
    public final MessageKey find(SMessage message) {
        if (message == null) return null;
        String key = key(message.getAccountId(), message.getId());
        return (MessageKey) cache.get(key);
    }

    public final void delete(Context context, MessageKey m) {
        // 1. Delete from DB
        String accountId = String.valueOf(m.accountId);
        SQLiteDatabase database = getReadableDatabase(context);
        String messageId = String.valueOf(m.messageId);
        // Rows match on account and message only, so the reminder is removed whatever folder it
        // was stored under.
        int numDeleted = delete(database, "REMINDER", "account_id=? and message_id=?", new String[]{accountId, messageId});

        // 2. Delete from cache
        String cacheKey = key(m.accountId, m.messageId);
        // The entry has to leave the cache here because reload only adds entries; cacheValue is
        // null when nothing was cached and is used only in the log.
        MessageKey cacheValue = (MessageKey) cache.remove(cacheKey);

        // 3. Logging
        Logger2.printLog(Log.DEBUG, "ReminderDAO", "delete count:" + numDeleted + " accountId:" + m.accountId + " folderId:" + m.mailboxId + " meaageId:" + m.messageId + " model:" + cacheValue);

        // 4. Update reminder icon on UI
        if (numDeleted > 0) {
            // The cache is reloaded and listeners told only when a row was really deleted; each
            // listener is cast to ReadHeaderView, and a failure in one is printed without stopping
            // the rest.
            reload();
            for (schedule.ReminderChangeListener listener : (ArrayList<schedule.ReminderChangeListener>) listeners) {
                try {
                    ((ReadHeaderView) listener).updateReminderIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the reminder of a message: the row of a message already reminded (cache key
     * accountId-messageId) is updated, otherwise a row is inserted; then the cache is reloaded and
     * the header views refresh their reminder icon, as delete does. The key carries no repeat flag,
     * so is_repeat keeps the column's default. Returns the new row id or the updated row count.
     */
    public final long insert(Context context, MessageKey m) {
        SQLiteDatabase database = getWritableDatabase(context);
        ContentValues values = new ContentValues();
        values.put("account_id", m.accountId);
        values.put("folder_id", m.mailboxId);
        values.put("message_id", m.messageId);
        values.put("remind_date", m.timestamp);
        values.put("message_title", m.subject);
        values.put("comment", m.sender);
        values.put("reserved1", m.threadKey);

        long result;
        // The choice between update and insert comes from the cache, not from a query, so the
        // cache must match the table; the static block loads it before INSTANCE is published.
        if (cache.containsKey(key(m.accountId, m.messageId))) {
            result = update(database, "REMINDER", values, "account_id=? and message_id=?",
                    new String[]{String.valueOf(m.accountId), String.valueOf(m.messageId)});
        } else {
            result = insert(database, "REMINDER", values);
        }
        Logger2.printLog(Log.DEBUG, "ReminderDAO", "insert result:" + result + " accountId:" + m.accountId + " folderId:" + m.mailboxId + " meaageId:" + m.messageId);

        // A result of zero or less is returned without reloading the cache or notifying listeners.
        if (result > 0) {
            reload();
            for (schedule.ReminderChangeListener listener : (ArrayList<schedule.ReminderChangeListener>) listeners) {
                try {
                    ((ReadHeaderView) listener).updateReminderIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public final int deleteAll(long accountId, SQLiteDatabase database) {
        int numDeleted = delete(database, "REMINDER", "account_id=?", new String[]{String.valueOf(accountId)});
        if (numDeleted > 0) {
            // Drop the cached reminders of this account
            ArrayList keys = new ArrayList();
            HashMap cache = this.cache;
            for (MessageKey reminder : (Collection<MessageKey>) cache.values()) {
                long reminderAccountId = reminder.accountId;
                if (reminderAccountId == accountId) {
                    keys.add(key(reminderAccountId, reminder.messageId));
                }
            }
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                Logger2.printLog(Log.DEBUG, "ReminderDAO", " remove all " + (MessageKey) cache.remove((String) iterator.next()));
            }
            // Unlike insert and delete, this path reloads the cache without notifying listeners.
            reload();
        }
        return numDeleted;
    }

    /**
     * Same lookup as find, reporting only whether a cached reminder exists.
     */
    public final boolean contains2(SMessage message) {
        if (message == null) return false;
        String key = key(message.getAccountId(), message.getId());
        return cache.containsKey(key);
    }

    public final ArrayList loadAll(Context context, long accountId) {
        ArrayList reminders = new ArrayList();
        SQLiteDatabase database = getWritableDatabase(context);
        StringBuilder query = new StringBuilder();
        // -1 means every account and leaves the selection empty. For account 7 the builder holds
        // "account_id=7 and "; cutting its last five characters removes " and " and leaves
        // "account_id=7".
        if (accountId != -1) {
            query.append("account_id=").append(accountId);
            query.append(" and ");
        }
        if (query.length() > 0) {
            query.delete(query.length() - 5, query.length());
        }
        Logger2.printLog(Log.DEBUG, "ReminderDAO", "getList query:" + query);
        // Rows come back with the latest remind date first.
        Cursor cursor = query(database, "REMINDER", columns, query.toString(), null, "remind_date desc");
        Throwable throwable = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    MessageKey reminder = fromCursor(cursor);
                    reminders.add(reminder);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            throwable = e;
            throw e;
        } finally {
            if (cursor != null) {
                // When the read loop failed, an error from close is attached as suppressed, so the
                // first exception is the one rethrown.
                if (throwable != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                } else {
                    cursor.close();
                }
            }
        }
        return reminders;
    }

    /**
     * Uses the application context so it can run where no Context is at hand, such as the static
     * block. Rows arrive latest first, so if two rows share a key, the one read last (the earlier
     * remind date) stays in the map.
     */
    public final void reload() {
        Context context = MailUtils.getApplicationInstance().getApplicationContext();
        ArrayList list = loadAll(context, -1);
        for (Object item : list) {
            long accountId = ((MessageKey) item).accountId;
            long messageId = ((MessageKey) item).messageId;
            String key = key(accountId, messageId);
            cache.put(key, item);
            Logger2.printLog(Log.DEBUG, "ReminderDAO", "list:" + item);
        }
    }

    static {
        // cache and listeners must exist before reload, which writes into cache; INSTANCE is
        // assigned only once the cache is filled.
        ReminderDao instance = new ReminderDao();
        instance.cache = new HashMap();
        instance.listeners = new ArrayList();

        instance.reload();

        Context context = MailUtils.getApplicationInstance().getApplicationContext();
        instance.loadAll(context, 0);
        INSTANCE = instance;
    }
}
