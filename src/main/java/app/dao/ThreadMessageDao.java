/*
 * Reads mail threads from the local SQLite message and folder tables as pages of ThreadMessage
 * objects, one per thread_id. Each finder builds the same two-part query. Subquery c filters
 * messages by account, folder type, status bits or attachments and groups them by thread. Subquery
 * d aggregates every message of each thread with no filter. The two are joined on thread_id,
 * sorted by newest received date and paged with limit. Rows go through readThreadMessageWithFolder
 * when the select list carries folder columns, or readThreadMessage when it does not, and
 * countMessages totals the messages a list of results stands for.
 */
package app.dao;

import android.util.Log;
import app.folder.MailTextUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.mail.sync3.SelectionArgs;
import app.folder2.SFolderFactory;
import app.ui.Logger2;

import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.ThreadMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder;

/**
 * Overrides the AttachmentDAO finders; every query here goes through getWritableDatabase and
 * rawQuery2 from the superclass chain, and the class declares no instance fields of its own.
 */
public final class ThreadMessageDao extends AttachmentDAO {
    /**
     * Single shared instance; the finders are instance methods because they override
     * AttachmentDAO, while the two row readers and countMessages are static.
     */
    public static final ThreadMessageDao INSTANCE = new ThreadMessageDao();
    /**
     * Select list for queries joining message a with folder b. max(a.received_date) keeps the
     * newest date under the plain received_date name, so the outer order by c.received_date can
     * sort on it. Sizes and attachment counts are summed over the messages that pass the filter,
     * and COUNT gives thread_count. seen_count counts rows whose lowest mail_status bit is clear,
     * since SQLite binds & tighter than =. The b.* aliases are what readThreadMessageWithFolder
     * needs to build the folder.
     */
    public static final String[] FOLDER_COLUMNS = {"a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject", "a.sent_date", "max(a.received_date) received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.preview_text", "a.downloaded", "a.full_downloaded", "SUM(a.size) total_size", "a.received_spf", "a.received_date_header", "a.is_pretend", "a.mail_status", "a.originCode", "SUM(a.attachment_count) attachment_count", "b.name folder_name", "b.type folder_type", "b.total_count total_count", "b.unread_count unread_count", "COUNT(thread_id) thread_count", "SUM(mail_status & 2) flags_count", "SUM(mail_status & 1 = 0) seen_count"};
    /**
     * Unprefixed variant with no folder columns, for the single-table query in
     * findAttachmentsByMessage. Its rows must go through readThreadMessage, because
     * readThreadMessageWithFolder would fail on the missing folder_name column.
     */
    public static final String[] COLUMNS = {"_id", "account_id", "folder_id", "uid", "pop3_uid", "mailid", "thread_id", "msg_id", "in_reply_to", "message_references", "subject", "sent_date", "max(received_date) received_date", "from_list", "to_list", "cc_list", "bcc_list", "reply_to_list", "preview_text", "downloaded", "full_downloaded", "SUM(size) total_size", "received_spf", "received_date_header", "is_pretend", "mail_status", "originCode", "SUM(attachment_count) attachment_count", "COUNT(thread_id) thread_count", "SUM(mail_status & 2) flags_count", "SUM(mail_status & 1 = 0) seen_count"};
    /**
     * Holds the same expressions as FOLDER_COLUMNS; findAttachmentsByMessageIds selects with it,
     * so its rows carry folder fields and are read with readThreadMessageWithFolder.
     */
    public static final String[] PREFIXED_FOLDER_COLUMNS = {"a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject", "a.sent_date", "max(a.received_date) received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.preview_text", "a.downloaded", "a.full_downloaded", "SUM(a.size) total_size", "a.received_spf", "a.received_date_header", "a.is_pretend", "a.mail_status", "a.originCode", "SUM(a.attachment_count) attachment_count", "b.name folder_name", "b.type folder_type", "b.total_count total_count", "b.unread_count unread_count", "COUNT(thread_id) thread_count", "SUM(mail_status & 2) flags_count", "SUM(mail_status & 1 = 0) seen_count"};
    /**
     * Prefixed columns without the folder fields, used where folder b is joined only to filter by
     * b.type, so rows are read with readThreadMessage. Its count and status aggregates name
     * a.thread_id and a.mail_status explicitly.
     */
    public static final String[] PREFIXED_COLUMNS = {"a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject", "a.sent_date", "max(a.received_date) received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.preview_text", "a.downloaded", "a.full_downloaded", "SUM(a.size) total_size", "a.received_spf", "a.received_date_header", "a.is_pretend", "a.mail_status", "a.originCode", "SUM(a.attachment_count) attachment_count", "COUNT(a.thread_id) thread_count", "SUM(a.mail_status & 2) flags_count", "SUM(a.mail_status & 1 = 0) seen_count"};

    /**
     * Maps the current cursor row into a ThreadMessage plus an SFolder built from the joined
     * folder columns, without moving the cursor. Each getColumnIndexOrThrow throws
     * IllegalArgumentException for an absent column. The catch logs it and returns the message
     * with only the fields set before the failure, so setter order decides what survives. The row
     * must also carry total_thread_count, total_seen_count, thread_from and thread_to, which come
     * from subquery d, not from the column lists.
     */
    public static ThreadMessage readThreadMessageWithFolder(Cursor cursor) {
        ThreadMessage threadMessage = new ThreadMessage();
        try {
            threadMessage.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            threadMessage.setAccountId(cursor.getLong(cursor.getColumnIndexOrThrow("account_id")));
            threadMessage.setFolderId(cursor.getLong(cursor.getColumnIndexOrThrow("folder_id")));
            threadMessage.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
            threadMessage.setPop3Uid(cursor.getString(cursor.getColumnIndexOrThrow("pop3_uid")));
            threadMessage.setMailId(cursor.getString(cursor.getColumnIndexOrThrow("mailid")));
            threadMessage.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
            threadMessage.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")));
            threadMessage.setInReplyTo(cursor.getString(cursor.getColumnIndexOrThrow("in_reply_to")));
            threadMessage.setReferences(cursor.getString(cursor.getColumnIndexOrThrow("message_references")));
            threadMessage.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
            threadMessage.setSentDate(cursor.getLong(cursor.getColumnIndexOrThrow("sent_date")));
            // received_date is the max alias, so the message gets the newest received date among
            // the thread's matching messages; dates 100, 300 and 200 give 300.
            threadMessage.setReceivedDate(cursor.getLong(cursor.getColumnIndexOrThrow("received_date")));
            threadMessage.setFrom(cursor.getString(cursor.getColumnIndexOrThrow("from_list")));
            threadMessage.setTo(cursor.getString(cursor.getColumnIndexOrThrow("to_list")));
            threadMessage.setCc(cursor.getString(cursor.getColumnIndexOrThrow("cc_list")));
            threadMessage.setBcc(cursor.getString(cursor.getColumnIndexOrThrow("bcc_list")));
            threadMessage.setReplyTo(cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list")));
            threadMessage.setPreviewTextLong(MailTextUtils.decodeHexUtf8(cursor.getString(cursor.getColumnIndexOrThrow("preview_text"))));
            // Integer flags become booleans through > 0, so any positive stored value is true and
            // 0 or a negative value is false.
            threadMessage.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0);
            threadMessage.setFullDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0);
            // total_size is the SUM alias, so this is the combined size of the thread's matching
            // messages, not of one message; sizes 10, 20 and 30 give 60.
            threadMessage.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("total_size")));
            threadMessage.setReceivedSpf(cursor.getString(cursor.getColumnIndexOrThrow("received_spf")));
            threadMessage.setReceivedDateFromHeader(cursor.getLong(cursor.getColumnIndexOrThrow("received_date_header")));
            threadMessage.setIsPretend(cursor.getInt(cursor.getColumnIndexOrThrow("is_pretend")) > 0);
            // mail_status is not aggregated, so it holds one row's status from the group, while
            // flags_count and seen_count summarize the whole group.
            threadMessage.setMailStatusMask(cursor.getLong(cursor.getColumnIndexOrThrow("mail_status")));
            threadMessage.setOriginCode(cursor.getString(cursor.getColumnIndexOrThrow("originCode")));
            threadMessage.setAttachmentCount(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_count")));
            String string = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
            // SFolderFactory.createFolder picks the SFolder type from folder_type. Its account id
            // and folder id are copied from the message through the getters, so the setters above
            // must run first.
            SFolder createFolder = SFolderFactory.createFolder(cursor.getInt(cursor.getColumnIndexOrThrow("folder_type")));
            createFolder.setAccountId(threadMessage.getAccountId());
            createFolder.setName(string);
            createFolder.setId(threadMessage.getFolderId());
            createFolder.setTotalCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_count")));
            createFolder.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("unread_count")));
            threadMessage.setFolder(createFolder);
            // thread_count counts only messages that passed subquery c's filter, while
            // total_thread_count below counts every message with that thread_id; a thread of 5
            // messages with 2 in matching folders gives 2 and 5.
            threadMessage.setThreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("thread_count")));
            threadMessage.setFlagCount(cursor.getInt(cursor.getColumnIndexOrThrow("flags_count")));
            threadMessage.setSeenCount(cursor.getInt(cursor.getColumnIndexOrThrow("seen_count")));
            // total_seen_count applies the same lowest-bit-clear test as seen_count, but over
            // every stored message of the thread rather than the filtered ones.
            threadMessage.setTotalThreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_thread_count")));
            threadMessage.setTotalSeenCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_seen_count")));
            // thread_from and thread_to are group_concat results of every message's from_list and
            // to_list in the thread, joined by commas in SQLite's unspecified group order.
            threadMessage.setThreadFrom(cursor.getString(cursor.getColumnIndexOrThrow("thread_from")));
            threadMessage.setThreadTo(cursor.getString(cursor.getColumnIndexOrThrow("thread_to")));
        } catch (Throwable th) {
            // Catching Throwable keeps one bad row from aborting the caller's loop; the caller
            // still adds the returned, partly filled object to its list.
            Logger2.error("ThreadMessageDAO", "makeThreadMessageAndSimpleFolderWithCursor", th);
        }
        return threadMessage;
    }

    /**
     * Same mapping as readThreadMessageWithFolder without the folder columns, for the COLUMNS and
     * PREFIXED_COLUMNS select lists; no folder is attached to the result. It still reads the
     * subquery d columns, so a cursor lacking them yields a partly filled message after the logged
     * error.
     */
    public static ThreadMessage readThreadMessage(Cursor cursor) {
        ThreadMessage threadMessage = new ThreadMessage();
        try {
            threadMessage.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            threadMessage.setAccountId(cursor.getLong(cursor.getColumnIndexOrThrow("account_id")));
            threadMessage.setFolderId(cursor.getLong(cursor.getColumnIndexOrThrow("folder_id")));
            threadMessage.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
            threadMessage.setPop3Uid(cursor.getString(cursor.getColumnIndexOrThrow("pop3_uid")));
            threadMessage.setMailId(cursor.getString(cursor.getColumnIndexOrThrow("mailid")));
            threadMessage.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
            threadMessage.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")));
            threadMessage.setInReplyTo(cursor.getString(cursor.getColumnIndexOrThrow("in_reply_to")));
            threadMessage.setReferences(cursor.getString(cursor.getColumnIndexOrThrow("message_references")));
            threadMessage.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
            threadMessage.setSentDate(cursor.getLong(cursor.getColumnIndexOrThrow("sent_date")));
            threadMessage.setReceivedDate(cursor.getLong(cursor.getColumnIndexOrThrow("received_date")));
            threadMessage.setFrom(cursor.getString(cursor.getColumnIndexOrThrow("from_list")));
            threadMessage.setTo(cursor.getString(cursor.getColumnIndexOrThrow("to_list")));
            threadMessage.setCc(cursor.getString(cursor.getColumnIndexOrThrow("cc_list")));
            threadMessage.setBcc(cursor.getString(cursor.getColumnIndexOrThrow("bcc_list")));
            threadMessage.setReplyTo(cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list")));
            threadMessage.setPreviewTextLong(MailTextUtils.decodeHexUtf8(cursor.getString(cursor.getColumnIndexOrThrow("preview_text"))));
            threadMessage.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0);
            threadMessage.setFullDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0);
            threadMessage.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("total_size")));
            threadMessage.setReceivedSpf(cursor.getString(cursor.getColumnIndexOrThrow("received_spf")));
            threadMessage.setReceivedDateFromHeader(cursor.getLong(cursor.getColumnIndexOrThrow("received_date_header")));
            threadMessage.setIsPretend(cursor.getInt(cursor.getColumnIndexOrThrow("is_pretend")) > 0);
            threadMessage.setMailStatusMask(cursor.getLong(cursor.getColumnIndexOrThrow("mail_status")));
            threadMessage.setOriginCode(cursor.getString(cursor.getColumnIndexOrThrow("originCode")));
            threadMessage.setAttachmentCount(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_count")));
            threadMessage.setThreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("thread_count")));
            threadMessage.setFlagCount(cursor.getInt(cursor.getColumnIndexOrThrow("flags_count")));
            threadMessage.setSeenCount(cursor.getInt(cursor.getColumnIndexOrThrow("seen_count")));
            threadMessage.setTotalThreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_thread_count")));
            threadMessage.setTotalSeenCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_seen_count")));
            threadMessage.setThreadFrom(cursor.getString(cursor.getColumnIndexOrThrow("thread_from")));
            threadMessage.setThreadTo(cursor.getString(cursor.getColumnIndexOrThrow("thread_to")));
        } catch (Throwable th) {
            Logger2.error("ThreadMessageDAO", "makeThreadMessageWithCursor", th);
        }
        return threadMessage;
    }

    /**
     * Pages threads that contain messages whose mail_status & 1 is nonzero and whose folder type
     * is in SelectionArgs.unreadFolderTypes(). It covers one account, or all accounts when
     * accountId is -1, and reads rows with folder data attached.
     */
    @Override // app.dao.AttachmentDAO
    public final ArrayList findUndownloadedAttachments(Context context, long accountId, int offset, int count) {
        String format;
        String[] args;
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        ArrayList arrayList = new ArrayList();
        String join = TextUtils.join(", ", FOLDER_COLUMNS);
        // -1 selects the all-accounts form, which ties each message to a folder of its own account
        // through a.account_id = b.account_id instead of binding an account id.
        if (accountId == -1) {
            SelectionArgs selectionArgs = new SelectionArgs(1);
            // Arguments are bound in placeholder order. The status mask comes first here because
            // (a.mail_status & ?) precedes b.type in (...) in this query, while the per-account
            // query below places it last. Reordering either the adds or the SQL shifts every value
            // onto the wrong placeholder.
            selectionArgs.addLong(1L);
            selectionArgs.addAll(SelectionArgs.unreadFolderTypes());
            // Subquery c keeps one row per thread among the matching messages. It is inner-joined
            // to subquery d on thread_id, sorted newest first, then paged with SQLite "limit
            // offset, count". For example, offset = 20 and count = 20 returns threads 21 to 40. Both are
            // ints, so concatenating them only adds digits to the SQL.
            format = "select * from (select " + join + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id and (a.mail_status & ?) and b.type in " + SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes()) + "   group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            args = selectionArgs.toArray();
        } else {
            SelectionArgs selectionArgs2 = new SelectionArgs(1);
            selectionArgs2.addLong(accountId);
            selectionArgs2.addAll(SelectionArgs.unreadFolderTypes());
            // Added last to match the trailing (a.mail_status & ?) in this query's where clause,
            // after the account id and the folder types.
            selectionArgs2.addLong(1L);
            format = "select * from (select " + join + " from message a, folder b  where a.account_id=? and a.folder_id = b._id and b.type in " + SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes()) + " and (a.mail_status & ?)  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            args = selectionArgs2.toArray();
        }
        // rawQuery2 runs the SQL with the collected arguments; the cursor is closed on both the
        // normal and the failing path below.
        Cursor cursor = rawQuery2(writableDatabase, format, args);
        try {
            // moveToFirst is false for an empty result, which leaves the list empty. Each row is
            // read at the cursor's position before moveToNext advances it.
            if (cursor.moveToFirst()) {
                do {
                    arrayList.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            // The null check matters if rawQuery2 returned null: moveToFirst then threw inside the
            // try, and closing would throw again. A failure while closing is attached with
            // addSuppressed, so the first error is the one rethrown.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    /**
     * Same shape as findUndownloadedAttachments, but the folder types come from
     * SelectionArgs.flaggedFolderTypes() and the status mask is 2, so a message qualifies when
     * mail_status & 2 is nonzero.
     */
    @Override // app.dao.AttachmentDAO
    public final ArrayList findDownloadedAttachments(Context context, long accountId, int offset, int count) {
        String format;
        String[] args;
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        ArrayList arrayList = new ArrayList();
        String join = TextUtils.join(", ", FOLDER_COLUMNS);
        if (accountId == -1) {
            SelectionArgs selectionArgs = new SelectionArgs(1);
            // In both branches the folder types precede the mask, because b.type in (...) comes
            // before (a.mail_status & ?) in each query.
            selectionArgs.addAll(SelectionArgs.flaggedFolderTypes());
            selectionArgs.addLong(2L);
            format = "select * from (select " + join + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id and b.type in " + SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes()) + " and (a.mail_status & ?)  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            args = selectionArgs.toArray();
        } else {
            SelectionArgs selectionArgs2 = new SelectionArgs(1);
            selectionArgs2.addLong(accountId);
            selectionArgs2.addAll(SelectionArgs.flaggedFolderTypes());
            selectionArgs2.addLong(2L);
            format = "select * from (select " + join + " from message a, folder b  where a.account_id=? and a.folder_id = b._id and b.type in " + SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes()) + " and (a.mail_status & ?)  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            args = selectionArgs2.toArray();
        }
        Cursor cursor = rawQuery2(writableDatabase, format, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    arrayList.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    /**
     * Pages threads of one folder of one account from the message table alone, using COLUMNS.
     * Without a folder join the rows have no folder fields and are read with readThreadMessage.
     * The account and folder ids are bound as strings in the order of the two placeholders.
     */
    @Override // app.dao.AttachmentDAO
    public final ArrayList findAttachmentsByMessage(Context context, long accountId, long folderId, int offset, int count) {
        String format;
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        ArrayList arrayList = new ArrayList();
        String join = TextUtils.join(", ", COLUMNS);
        String[] strArr = {String.valueOf(accountId), String.valueOf(folderId)};
        // Subquery d is not limited to the account or folder, so total_thread_count,
        // total_seen_count, thread_from and thread_to cover every stored message sharing the
        // thread_id, including ones in other folders.
        format = "select * from (select " + join + " from message  where account_id=? and folder_id=?  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
        Cursor cursor = rawQuery2(writableDatabase, format, strArr);
        try {
            if (cursor.moveToFirst()) {
                do {
                    arrayList.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Logs the requested offset and count beside the size actually returned; a size below
            // count means the page reached the last matching thread.
            Logger2.printLog(Log.INFO, "MORE_SYNC", "#ThreadMessgeDAO getMessages start: " + offset + ", count: " + count + ", return List.size: " + arrayList.size());
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    /**
     * Pages threads in folders whose type equals the number SFolderFactory.idOf gives for the
     * folder's class. A combined folder spans all accounts, and any other folder binds its account
     * id first. The folder's own id is not used, so every folder of that type in the account is
     * included.
     */
    @Override // app.dao.AttachmentDAO
    public final ArrayList findFolderAttachments(Context context, SFolder sFolder, int offset, int count) {
        String format;
        String[] strArr;
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        ArrayList arrayList = new ArrayList();
        if (sFolder.isCombined()) {
            String join = TextUtils.join(", ", PREFIXED_COLUMNS);
            // Only the type is bound here; the account match comes from a.account_id =
            // b.account_id in the SQL.
            strArr = new String[]{String.valueOf(SFolderFactory.idOf(sFolder.getClass()))};
            format = "select * from (select " + join + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id and b.type=?  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
        } else {
            String join2 = TextUtils.join(", ", PREFIXED_COLUMNS);
            // Account id first, then type, matching a.account_id=? before b.type=? in the where
            // clause.
            strArr = new String[]{String.valueOf(sFolder.getAccountId()), String.valueOf(SFolderFactory.idOf(sFolder.getClass()))};
            format = "select * from (select " + join2 + " from message a, folder b  where a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id and b.type=?  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
        }
        Cursor cursor = rawQuery2(writableDatabase, format, strArr);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // PREFIXED_COLUMNS has no folder fields, so rows go through readThreadMessage
                    // even though folder b is joined for filtering.
                    arrayList.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    // Threads of all accounts in folders of the given folder's type or in sent folders.
    @Override // app.dao.AttachmentDAO
    public final ArrayList findAttachmentsByFolder(Context context, SFolder sFolder, int offset, int count) {
        // The folder's account is ignored: only two type numbers are bound, and messages match
        // folders through a.account_id=b.account_id.
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        String[] strArr = new String[2];
        int folderType = SFolderFactory.idOf(sFolder.getClass());
        // Both numbers come from SFolderFactory.idOf on classes. If sFolder's class is
        // DaumSentFolder, both placeholders get the same value and in (?,?) acts as a single
        // equality.
        int sentFolderType = SFolderFactory.idOf(DaumSentFolder.class);
        ArrayList arrayList = new ArrayList();
        String format = "select * from (select " + TextUtils.join(", ", PREFIXED_COLUMNS) + " from message a, folder b  where a.account_id=b.account_id and a.folder_id = b._id and b.type in (?,?)  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
        // The array is filled after the SQL string is built; for an in list, swapping the two
        // values would not change the result.
        strArr[0] = String.valueOf(folderType);
        strArr[1] = String.valueOf(sentFolderType);
        Cursor cursor = rawQuery2(writableDatabase, format, strArr);
        try {
            if (cursor.moveToFirst()) {
                do {
                    arrayList.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    /**
     * Pages threads with at least one matching message whose attachment_count>0, in folders of
     * SelectionArgs.attachmentFolderTypes(), for one account or for all when accountId is -1.
     * attachment_count in each row sums only matching messages, which all have attachments.
     */
    @Override // app.dao.AttachmentDAO
    public final ArrayList findAttachmentsByAccount(Context context, long accountId, int offset, int count) {
        String format;
        String[] args;
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        ArrayList arrayList = new ArrayList();
        // Holds the ids already returned in this page, so a row whose _id repeats is added once.
        // The list is rebuilt on every call, so repeats across separate pages are not filtered.
        ArrayList arrayList2 = new ArrayList();
        String join = TextUtils.join(", ", FOLDER_COLUMNS);
        if (accountId == -1) {
            SelectionArgs selectionArgs = new SelectionArgs(1);
            selectionArgs.addAll(SelectionArgs.attachmentFolderTypes());
            // The all-accounts form binds only the folder types; the per-account form adds the
            // account id first to meet a.account_id=? before the type list.
            format = "select * from (select " + join + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id and b.type in " + SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes()) + " and a.attachment_count>0  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            args = selectionArgs.toArray();
        } else {
            SelectionArgs selectionArgs2 = new SelectionArgs(1);
            selectionArgs2.addLong(accountId);
            selectionArgs2.addAll(SelectionArgs.attachmentFolderTypes());
            format = "select * from (select " + join + " from message a, folder b  where a.account_id=? and a.folder_id = b._id and b.type in " + SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes()) + " and a.attachment_count>0  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            args = selectionArgs2.toArray();
        }
        Cursor cursor = rawQuery2(writableDatabase, format, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ThreadMessage threadMessage = readThreadMessageWithFolder(cursor);
                    // The id is compared against the Long values stored below, and the first
                    // occurrence keeps its place; ids 7, 9, 7 produce two messages, 7 then 9.
                    // contains scans the whole list, so each check is linear in the ids seen.
                    if (!arrayList2.contains(threadMessage.getId())) {
                        arrayList2.add(Long.valueOf(threadMessage.getId()));
                        arrayList.add(threadMessage);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    /**
     * Pages threads for one account or all (-1), narrowed by the SQL fragment
     * AttachmentDAO.buildTypeFilter returns for the given list. The fragment is appended as text
     * right after a.folder_id = b._id, and the only bound value is the account id, so the query
     * holds together only if the fragment adds no ? placeholders.
     */
    @Override // app.dao.AttachmentDAO
    public final ArrayList findAttachmentsByMessageIds(Context context, long accountId, ArrayList arrayList, int offset, int count) {
        String format;
        String[] strArr;
        SQLiteDatabase writableDatabase = getWritableDatabase(context);
        ArrayList arrayList2 = new ArrayList();
        String join = TextUtils.join(", ", PREFIXED_FOLDER_COLUMNS);
        if (accountId == -1) {
            format = "select * from (select " + join + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id" + AttachmentDAO.buildTypeFilter(arrayList) + "  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            // The all-accounts query binds no account id, so null is passed as the argument array.
            strArr = null;
        } else {
            String[] strArr2 = {String.valueOf(accountId)};
            format = "select * from (select " + join + " from message a, folder b  where a.account_id=? and a.folder_id = b._id" + AttachmentDAO.buildTypeFilter(arrayList) + "  group by thread_id ) c, (select thread_id, count(thread_id) total_thread_count, sum(mail_status & 1 = 0) total_seen_count, group_concat(from_list, ',') thread_from, group_concat(to_list, ',') thread_to from message group by thread_id) d where c.thread_id = d.thread_id order by c.received_date desc  limit " + offset + ", " + count;
            strArr = strArr2;
        }
        Cursor cursor = rawQuery2(writableDatabase, format, strArr);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Rows carry the folder columns from PREFIXED_FOLDER_COLUMNS, so each result
                    // gets a folder attached.
                    arrayList2.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return arrayList2;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
    }

    /**
     * Counts the messages a result list stands for: each ThreadMessage adds its thread count and
     * any other SMessage adds 1. A null or empty list gives 0, and a ThreadMessage with thread
     * count 3 plus a plain SMessage gives 4. A null element passes the cast and counts 1, while a
     * non-SMessage element throws ClassCastException.
     */
    public static int countMessages(List list) {
        if (list == null) {
            return 0;
        }
        Iterator it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            SMessage sMessage = (SMessage) it.next();
            if (sMessage instanceof ThreadMessage) {
                // For messages built by the readers above, the thread count was set from the
                // thread_count column, so this adds the filtered messages of the thread, not
                // total_thread_count.
                i += ((ThreadMessage) sMessage).getThreadCount();
            } else {
                i++;
            }
        }
        return i;
    }
}
