/*
 * Reads and writes e-mail messages in SQLite as conversation threads. Most list queries group
 * MESSAGE rows by thread_id in an inner select c, join a second select d that totals each thread
 * over the whole table, and map each joined row by column position into a ThreadMessage. The
 * column arrays below and the two reader methods therefore form one contract: positions 0 to 25
 * are shared, folder-joined queries insert folder columns next, and d's five columns always come
 * last. A single eagerly created instance serves all callers, with database handles obtained
 * through the inherited helpers. Writes go by _id, and deleting a message also removes its stored
 * body files and downloaded attachment files.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.ThreadMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.Filter;
import net.daum.android.solmail.widget.StarType;

public class ThreadMessageDAO extends AbstractMessageDAO {
    /**
     * Tag passed to LogUtils for the errors this class logs.
     */
    private static final String logTag = ThreadMessageDAO.class.getSimpleName();

    /**
     * Used only for the thread_id slot of messageColumns. The other arrays and all SQL text spell
     * thread_id out literally, so changing this constant alone would not rename the column
     * everywhere.
     */
    private static final String threadIdColumn = "thread_id";

    /**
     * Select list for queries on the message table alone: 30 entries that readThreadMessage reads
     * as positions 0 to 29. Each query groups by thread_id and has a single max(received_date), so
     * SQLite takes the bare columns from the row holding that maximum, and a thread row shows its
     * newest message. Size, attachment_count, thread_count, flags_count and seen_count sum over
     * the thread's rows that passed the inner where. The aliases are the names buildFilterClause
     * tests as c.thread_count and the like.
     */
    private static final String[] messageColumns = { "_id", "account_id", "folder_id", "uid",
            "pop3_uid", "mailid", threadIdColumn, "msg_id", "in_reply_to", "message_references", "subject",
            "sent_date", "max(received_date) received_date", "from_list", "to_list", "cc_list", "bcc_list",
            "reply_to_list", "flags", "seen", "preview_text", "downloaded", "full_downloaded", "SUM(size)",
            "received_spf", "received_date_header", "SUM(attachment_count) attachment_count",
            "COUNT(thread_id) thread_count", "SUM(flags = 'Y') flags_count", "SUM(seen) seen_count" };

    /**
     * Same 30 columns in the same order, prefixed with a. for queries that join folder b, so
     * readThreadMessage reads either list unchanged. The aliases keep buildFilterClause usable in
     * the combined branch of getFilteredMessages.
     */
    private static final String[] aliasedMessageColumns = { "a._id", "a.account_id", "a.folder_id", "a.uid",
            "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references",
            "a.subject", "a.sent_date", "max(a.received_date) received_date", "a.from_list", "a.to_list",
            "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.flags", "a.seen", "a.preview_text",
            "a.downloaded", "a.full_downloaded", "SUM(a.size)", "a.received_spf",
            "a.received_date_header", "SUM(a.attachment_count) attachment_count",
            "COUNT(a.thread_id) thread_count", "SUM(a.flags = 'Y') flags_count", "SUM(a.seen) seen_count" };

    /**
     * A 34-column select list for folder-joined queries, read by readThreadMessageWithFolder.
     * Positions 0 to 25 match messageColumns and 26 is the attachment sum. Positions 27 to 30 hold
     * the folder's name, type, total_count and unread_count, and 31 to 33 hold the thread, flagged
     * and seen counts. The trailing sums carry no aliases, so a query using this list cannot
     * append buildFilterClause, which refers to c.flags_count, c.attachment_count, c.seen_count
     * and c.thread_count.
     */
    private static final String[] aliasedFolderColumns = { "a._id", "a.account_id", "a.folder_id", "a.uid",
            "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references",
            "a.subject", "a.sent_date", "max(a.received_date) received_date", "a.from_list", "a.to_list",
            "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.flags", "a.seen", "a.preview_text",
            "a.downloaded", "a.full_downloaded", "SUM(a.size)", "a.received_spf",
            "a.received_date_header", "SUM(a.attachment_count)", "b.name folder_name", "b.type folder_type",
            "b.total_count total_count", "b.unread_count unread_count", "COUNT(thread_id)", "SUM(flags = 'Y')",
            "SUM(seen)" };

    /**
     * Same 34 positions as aliasedFolderColumns, so readThreadMessageWithFolder reads it
     * unchanged. It adds the aggregate aliases that buildFilterClause needs, which is why
     * getMessagesByType selects with this list.
     */
    private static final String[] aliasedFolderCountColumns = { "a._id", "a.account_id", "a.folder_id", "a.uid",
            "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references",
            "a.subject", "a.sent_date", "max(a.received_date) received_date", "a.from_list", "a.to_list",
            "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.flags", "a.seen", "a.preview_text",
            "a.downloaded", "a.full_downloaded", "SUM(a.size)", "a.received_spf",
            "a.received_date_header", "SUM(a.attachment_count) attachment_count",
            "b.name folder_name", "b.type folder_type", "b.total_count total_count", "b.unread_count unread_count",
            "COUNT(thread_id) thread_count", "SUM(flags = 'Y') flags_count",
            "SUM(seen) seen_count" };

    /**
     * Attachment columns in the order readAttachment reads them. Index 0, _id, also names the sort
     * column in getAttachments(Context).
     */
    private static final String[] attachmentColumns = { "_id", "account_id", "message_id", "seq", "filename",
        "content_type", "content_id", "size", "disposition", "section_id", "downloaded", "save_path" };

    /**
     * Created when the class loads; with the private constructor this is the only instance.
     */
    private static ThreadMessageDAO instance = new ThreadMessageDAO();

    private ThreadMessageDAO() {
    }

    public static ThreadMessageDAO getInstance() {
        return instance;
    }

    /**
     * Counts MESSAGE rows of the account, not threads, so a three-message thread adds 3. Returns 0
     * when the cursor has no first row.
     */
    public int getTotalCount(SQLiteDatabase db, Account account) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = query(db, "MESSAGE", new String[] { "count(account_id)" },
                    "account_id=?", new String[] { String.valueOf(account.getId()) },
                    null, null, null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Deletes the row by _id and then its files. Any exception from either step is logged and
     * swallowed, so the caller cannot tell whether anything was removed. If the row delete throws,
     * deleteFile does not run.
     */
    public void delete(Context context, SQLiteDatabase db, SMessage message) {
        try {
            delete(db, "MESSAGE", "_id=?",
                    new String[] { String.valueOf(message.getId()) });
            // deleteFile finds attachment files through ATTACHMENT rows keyed by this message id;
            // this method does not delete those rows.
            deleteFile(context, message);
        } catch (Exception e) {
            LogUtils.e(logTag, "Delete error : " + e.getClass().getName() + "(" + e.getMessage() + ")");
        }
    }

    /**
     * Deletes every stored form of the message body under the account's base directory: three
     * names built from the row-id prefix and one from the plain prefix, each with a fixed suffix.
     * It then deletes the local file of each attachment marked downloaded. Attachments that were
     * never downloaded are skipped.
     */
    public void deleteFile(Context context, SMessage message) {
        String base = MessageUtils.getBaseDir(context, message.getAccountId());

        // Two prefixes are built here: the first three deletions use the row-id prefix and the
        // last one uses the plain prefix.
        String downloadFileNameWithRowId = base + File.separator + message.getDownloadFilePrefixWithRowId();
        String downloadFileName = base + File.separator + message.getDownloadFilePrefix();

        deletePath(downloadFileNameWithRowId + "message");
        deletePath(downloadFileNameWithRowId + "message.enc");
        deletePath(downloadFileNameWithRowId + "message.gz.enc");
        deletePath(downloadFileName + "message.gz.enc");

        // Opens its own readable handle through getAttachments instead of using the db that delete
        // was given.
        List<DAttachment> list = getAttachments(context, message);
        for (DAttachment attach : list) {
            if (attach.isDownloaded()) {
                deletePath(attach.getPath(context));
            }
        }
    }

    /**
     * Wraps the path in a File for FileUtils.delete; how a missing file is handled is up to that
     * helper.
     */
    private static void deletePath(String path) {
        FileUtils.delete(new File(path));
    }

    /**
     * Unpaged variant that returns every thread of the folder, newest first.
     */
    @Override
    public List<SMessage> getMessages(Context context, long accountId, long folderId) {
        SQLiteDatabase db = getReadableDatabase(context);
        return getMessages(db, accountId, folderId);
    }

    /**
     * Uses a default page of 20 threads starting at offset.
     */
    @Override
    public List<SMessage> getMessages(Context context, long accountId, long folderId, int offset) {
        return getMessages(context, accountId, folderId, offset, 20);
    }

    @Override
    public List<SMessage> getMessages(Context context, long accountId, long folderId, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        return getMessages(db, accountId, folderId, offset, limit);
    }

    /**
     * Returns one page of a folder's threads that pass the filter bits. buildFilterClause runs
     * first because the to-me test needs the account to know whether it must match every account's
     * address. Rows are read with readThreadMessage, so the results carry no folder object.
     */
    @Override
    public List<SMessage> getFilteredMessages(Context context, SFolder folder, int offset, int limit,
            int filter) {
        List<SMessage> messages = new ArrayList<SMessage>();
        Account account = AccountManager.getInstance().getAccount(folder.getAccountId());
        String addFilter = buildFilterClause(account, filter);

        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            // A combined account matches the folder by type across all accounts; otherwise the
            // match is by account and folder id. addFilter goes into the outer where, after
            // grouping, so it tests sums over the whole thread, and the limit counts only threads
            // that pass. This query and getMessagesByType alias d's recipient concatenation as
            // total_to_list, the column the to-me clause matches.
            cursor = account.isCombined() ? rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedMessageColumns)
                    + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id"
                    + " and b.type=?  group by thread_id) c,"
                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                    + " group_concat(to_list, ',') total_to_list from message group by thread_id) d"
                    + " where c.thread_id = d.thread_id " + addFilter
                    + " order by c.received_date desc  limit " + offset + ", " + limit,
                    new String[] { String.valueOf(SFolderFactory.getFolderType(folder)) })
                    : rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", messageColumns)
                            + " from message where account_id=? and folder_id=? group by thread_id) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') total_to_list from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id " + addFilter
                            + " order by c.received_date desc limit " + offset + ", " + limit,
                            new String[] { String.valueOf(folder.getAccountId()),
                                    String.valueOf(folder.getId()) });

            // Each joined row is one thread. When moveToFirst fails the page is empty and an empty
            // list is returned.
            if (cursor.moveToFirst()) {
                do {
                    messages.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Builds text appended after "where c.thread_id = d.thread_id". Each part starts with " and",
     * so the parts combine as AND, and an empty string leaves the query unfiltered. Star keeps
     * threads with at least one row flagged 'Y'. Attach keeps threads with a nonzero attachment
     * sum. Unread keeps threads where fewer rows are seen than exist, for example thread_count 3
     * with seen_count 2. Callers must select the c aliases and expose d's total_to_list.
     */
    private static String buildFilterClause(Account account, int filter) {
        StringBuffer condition = new StringBuffer();
        if(Filter.FilterValue.isStar(filter)){
            condition.append(" and c.flags_count > 0 ");
        }
        if(Filter.FilterValue.isAttach(filter)){
            condition.append(" and c.attachment_count > 0 ");
        }
        if(Filter.FilterValue.isUnread(filter)){
            condition.append(" and c.seen_count < c.thread_count ");
        }
        // Addresses go into the SQL text rather than bind arguments, so sqlEscapeString wraps the
        // pattern in single quotes and doubles any quote inside it. An address E becomes
        // d.total_to_list like '%E%'.
        if (Filter.FilterValue.isToMe(filter)) {
            // For a combined account the test passes if any account's address appears. Two
            // accounts give " and ( d.total_to_list like ... or d.total_to_list like ... )". If
            // getAccounts returns null or an empty list, no to-me condition is added and that
            // filter bit has no effect.
            if (account.isCombined()) {
                List<Account> accounts = AccountManager.getInstance().getAccounts();

                if (accounts != null && accounts.size() > 0) {
                    int size = accounts.size();
                    condition.append(" and ( ");
                    for (int i = 0; i < size; i++) {
                        Account accountOfInbox = accounts.get(i);
                        // The first term gets no "or", so the list reads "( t1 or t2 ... )".
                        if (i != 0) {
                            condition.append(" or ");
                        }
                        condition.append("d.total_to_list like "
                                + DatabaseUtils.sqlEscapeString("%" + accountOfInbox.getEmail() + "%"));
                    }
                    condition.append(" )");
                }
            } else {
                // A single account needs one like test on its own address.
                condition.append(" and d.total_to_list like "
                        + DatabaseUtils.sqlEscapeString("%" + account.getEmail() + "%"));
            }
        }
        return condition.toString();
    }

    /**
     * Returns threads of one folder whose rows have received_date strictly greater than
     * receivedDate, newest first and unpaged. The date test sits in the inner where, so c's sums
     * count only the newer rows while d still totals the whole thread. This query's d has no
     * total_to_list alias, so a to-me filter could not be appended here.
     */
    @Override
    public List<SMessage> getNewMessages(Context context, long accountId, long folderId, long receivedDate) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();

        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where account_id=? and folder_id=? and received_date>?  group by thread_id) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc ";

        Cursor cursor = null;
        try {
            // Bind values follow the placeholders in text order: account, folder, then the date.
            cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId), String.valueOf(folderId),
                    String.valueOf(receivedDate) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * An accountId of -1L spans all accounts; any other value restricts to that account. Returns
     * one page of threads that have at least one unread row (seen = 0) in the folder types from
     * getUnreadFolderTypeWhere. Because seen=0 is in the inner where, the bare columns come from
     * the newest unread message and c's counts cover only unread rows, while d's totals span the
     * whole thread. Rows come back with folder data attached.
     */
    @Override
    public List<SMessage> getUnreadMessages(Context context, long accountId, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            // Bind values fill placeholders in text order, so the branches add them differently.
            // The combined branch binds seen (0) before the six type values; the per-account
            // branch binds the account id, the six types, then seen. getUnreadFolderTypeWhere must
            // supply as many values as the six placeholders, and reordering the SQL without
            // reordering the WhereModel calls would compare the wrong columns.
            cursor = accountId == -1L ? rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                    + " from message a, folder b  where a.account_id = b.account_id"
                                    + " and a.folder_id = b._id and a.seen=? and b.type in (?,?,?,?,?,?)"
                                    + "   group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc "
                                    + " limit " + offset + ", " + limit,
                            new WhereModel().add(0).add(WhereModel.getUnreadFolderTypeWhere())
                                    .toArray())
                            : rawQuery(db,
                                    "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                            + " from message a, folder b  where a.account_id=?"
                                            + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?"
                                            + "  group by thread_id ) c,"
                                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                            + " group_concat(to_list, ',') from message group by thread_id) d"
                                            + " where c.thread_id = d.thread_id order by c.received_date desc "
                                            + " limit " + offset + ", " + limit,
                                    new WhereModel().add(accountId)
                                            .add(WhereModel.getUnreadFolderTypeWhere())
                                            .add(0)
                                            .toArray());

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
        	if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Same query as getUnreadMessages, narrowed to rows received after receivedDate and returned
     * without paging. Both branches bind the six types, then seen, then the date, with a leading
     * account id when accountId is not -1L.
     */
    @Override
    public List<SMessage> getNewUnreadMessages(Context context, long accountId, long receivedDate) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            cursor = accountId == -1L ? rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                    + " from message a, folder b  where a.account_id = b.account_id"
                                    + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?"
                                    + " and a.received_date>?  group by thread_id) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc ",
                            new WhereModel().add(WhereModel.getUnreadFolderTypeWhere())
                                    .add(0).add(receivedDate)
                                    .toArray())
                            : rawQuery(db,
                                    "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                            + " from message a, folder b  where a.account_id=?"
                                            + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?) and a.seen=?"
                                            + " and a.received_date>?  group by thread_id ) c,"
                                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                            + " group_concat(to_list, ',') from message group by thread_id) d"
                                            + " where c.thread_id = d.thread_id order by c.received_date desc ",
                                    new WhereModel().add(accountId).add(WhereModel.getUnreadFolderTypeWhere())
                                            .add(0).add(receivedDate).toArray());

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns threads in the folder types from getImportantFolderTypeWhere that have at least one
     * row whose flags value differs from StarType.OFF's string form. The flag test is inside the
     * grouping, so the bare columns come from the newest such row. An accountId of -1L spans all
     * accounts; otherwise the account id is the first bind value.
     */
    @Override
    public List<SMessage> getImportantMessages(Context context, long accountId, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            // These queries have seven type placeholders, against six in the unread queries, so
            // getImportantFolderTypeWhere must supply exactly seven values.
            cursor = accountId == -1L ? rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                            + " from message a, folder b  where a.account_id = b.account_id"
                            + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?"
                            + "  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id order by c.received_date desc "
                            + " limit " + offset + ", " + limit,
                    new WhereModel().add(WhereModel.getImportantFolderTypeWhere())
                            .add(StarType.OFF.toString()).toArray())
                    : rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                    + " from message a, folder b  where a.account_id=?"
                                    + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?"
                                    + "  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc "
                                    + " limit " + offset + ", " + limit,
                            new WhereModel().add(accountId).add(WhereModel.getImportantFolderTypeWhere())
                                    .add(StarType.OFF.toString()).toArray());

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * The flagged-thread query of getImportantMessages, limited to rows received after
     * receivedDate and returned unpaged. Bind order is the account id when present, the seven
     * types, StarType.OFF's string, then the date.
     */
    @Override
    public List<SMessage> getNewImportantMessages(Context context, long accountId, long receivedDate) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            cursor = accountId == -1L ? rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                            + " from message a, folder b  where a.account_id = b.account_id"
                            + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?"
                            + " and a.received_date>?  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id order by c.received_date desc ",
                    new WhereModel().add(WhereModel.getImportantFolderTypeWhere())
                            .add(StarType.OFF.toString()).add(receivedDate).toArray())
                    : rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                    + " from message a, folder b  where a.account_id=?"
                                    + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.flags!=?"
                                    + " and a.received_date>?  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc ",
                            new WhereModel().add(accountId).add(WhereModel.getImportantFolderTypeWhere())
                                    .add(StarType.OFF.toString()).add(receivedDate).toArray());

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Passes only the account's id on. An account whose id is -1L makes the search span every
     * account, as querySearchMessages treats that value.
     */
    @Override
    public List<SMessage> getSearchMessages(Context context, Account account, long folderId, String query,
            int fields, int max) {
        SQLiteDatabase db = getReadableDatabase(context);
        return querySearchMessages(db, account.getId(), folderId, query, fields, max);
    }

    /**
     * Returns one page of threads, newest first, in the folder types from getAttachFolderTypeWhere
     * that contain at least one row with a positive attachment_count. accountId -1L spans all
     * accounts.
     */
    @Override
    public List<SMessage> getAttachMessages(Context context, long accountId, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        List<Long> msgIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = accountId == -1L ? rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                            + " from message a, folder b  where a.account_id = b.account_id"
                            + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0"
                            + "  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id order by c.received_date desc "
                            + " limit " + offset + ", " + limit,
                    new WhereModel().add(WhereModel.getAttachFolderTypeWhere()).toArray()) : rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                    + " from message a, folder b  where a.account_id=?"
                                    + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0"
                                    + "  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc "
                                    + " limit " + offset + ", " + limit,
                            new WhereModel().add(accountId).add(WhereModel.getAttachFolderTypeWhere()).toArray());

            if (cursor.moveToFirst()) {
                do {
                    SMessage message = readThreadMessageWithFolder(cursor);
                    // Keeps only the first row seen for each message id. msgIds is a List, so each
                    // check scans it, and a page of n rows costs on the order of n squared
                    // comparisons.
                    if (!msgIds.contains(message.getId())) {
                        msgIds.add(message.getId());
                        list.add(message);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Same attachment query as getAttachMessages, limited to rows received after receivedDate and
     * returned unpaged. Every row is added without the duplicate-id check.
     */
    @Override
    public List<SMessage> getNewAttachMessages(Context context, long accountId, long receivedDate) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            cursor = accountId == -1L ? rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                            + " from message a, folder b  where a.account_id = b.account_id"
                            + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0"
                            + " and a.received_date>?  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id order by c.received_date desc ",
                    new WhereModel().add(WhereModel.getAttachFolderTypeWhere()).add(receivedDate).toArray())
                    : rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                                    + " from message a, folder b  where a.account_id=?"
                                    + " and a.folder_id = b._id and b.type in (?,?,?,?,?,?,?) and a.attachment_count>0"
                                    + " and a.received_date>?  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc ",
                            new WhereModel().add(accountId).add(WhereModel.getAttachFolderTypeWhere()).add(receivedDate).toArray());

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }


    /**
     * Same query as the paged overload without a limit clause, for callers that already hold a
     * database handle.
     */
    @Override
    public List<SMessage> getMessages(SQLiteDatabase db, long accountId, long folderId) {
        List<SMessage> list = new ArrayList<SMessage>();
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where account_id=? and folder_id=?  group by thread_id ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc ";
        Cursor cursor = null;
        try {
            // Binds the account and folder in the order their placeholders appear.
            cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId), String.valueOf(folderId) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * The offset and limit are ints concatenated into the SQL. For example, offset 40 and limit 20
     * give "limit 40, 20", which skips 40 threads and returns up to 20.
     */
    @Override
    public List<SMessage> getMessages(SQLiteDatabase db, long accountId, long folderId, int offset,
            int limit) {
        List<SMessage> list = new ArrayList<SMessage>();
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where account_id=? and folder_id=?  group by thread_id ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc "
                + " limit " + offset + ", " + limit;

        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId), String.valueOf(folderId) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Logs the requested window next to the returned size, so a short page shows up under the
        // MORE_SYNC tag.
        LogUtils.i("MORE_SYNC", "#ThreadMessgeDAO getMessages start: " + offset + ", count: " + limit
                + ", return List.size: " + list.size());

        return list;
    }

    /**
     * Builds the inner where and its bind arguments together, so each "?" appended is paired with
     * a selectionArgs entry in the same order. accountId -1L joins folders by account across all
     * accounts, and folderId 0 drops the folder test. The search text is wrapped in % and bound as
     * a parameter, so it never enters the SQL text, but any % or _ inside it still act as LIKE
     * wildcards. Results carry folder data, newest first, with at most max threads.
     */
    private List<SMessage> querySearchMessages(SQLiteDatabase db, long accountId, long folderId, String query,
            int fields, int max) {
        List<SMessage> list = new ArrayList<SMessage>();
        String like = "%" + query + "%";

        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuffer where = new StringBuffer();
        if (accountId == -1L) {
            where.append("a.account_id = b.account_id and a.folder_id = b._id");
        } else {
            where.append("a.account_id=? and a.folder_id = b._id");
            selectionArgs.add(String.valueOf(accountId));
        }
        if (folderId != 0L) {
            where.append(" and a.folder_id=?");
            selectionArgs.add(String.valueOf(folderId));
        }

        // OR-ing into zero leaves searchFields equal to fields.
        int searchFields = 0x00;

        searchFields = (searchFields | fields);

        // bit flags: 1 = from, 2 = to, 4 = subject, 8 = preview text
        if (searchFields != 0x00) {
            // isAppendOr records that a term is already inside the parentheses, so later terms get
            // an "or" prefix. For example, fields 5 (from and subject) gives " and ( a.from_list
            // like ? or  a.subject like ?)" with the pattern bound twice. With fields 0 no text
            // condition is added, and every thread in scope is returned up to max.
            boolean isAppendOr = false;
            where.append(" and (");

            if ((searchFields & 1) == 1) {
                if(!isAppendOr)
                    where.append(" a.from_list like ?");
                else
                    where.append(" or  a.from_list like ?");
                selectionArgs.add(like);
                isAppendOr = true;
            }

            if ((searchFields & 2) == 2) {
                if(!isAppendOr)
                    where.append(" a.to_list like ?");
                else
                    where.append(" or  a.to_list like ?");
                selectionArgs.add(like);
                isAppendOr = true;
            }

            if ((searchFields & 4) == 4) {
                if(!isAppendOr)
                    where.append(" a.subject like ?");
                else
                    where.append(" or  a.subject like ?");
                selectionArgs.add(like);
                isAppendOr = true;
            }

            if ((searchFields & 8) == 8) {
                if(!isAppendOr)
                    where.append(" a.preview_text like ?");
                else
                    where.append(" or  a.preview_text like ?");
                // The preview term is last, so isAppendOr is not updated after it.
                selectionArgs.add(like);
            }

            where.append(")");
        }

        // "limit 0, max" returns the first max threads from the newest down.
        String sql = "select * from (select " + TextUtils.join(", ", aliasedFolderColumns)
                + " from message a, folder b  where " + where.toString()
                + "  group by thread_id ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc"
                + " limit 0," + max;

        Cursor cursor = null;
        try {
            // Sizing the array to the list hands toArray an exact fit, and the argument order is
            // the order the placeholders were appended.
            cursor = rawQuery(db, sql, selectionArgs.toArray(new String[selectionArgs.size()]));

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Finds the thread that holds the row with this mailid in the folder. The inner grouping keeps
     * only matching rows, so c's counts cover those rows while d gives the thread's full totals.
     * Returns null when nothing matches. When several threads match, the one with the newest
     * received date is returned.
     */
    @Override
    public SMessage getMessageByMID(Context context, long accountId, long folderId, String mid) {
        SQLiteDatabase db = getReadableDatabase(context);
        ThreadMessage item = null;
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where account_id=? and folder_id=? and mailid=?  group by thread_id ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc ";
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId), String.valueOf(folderId),
                    String.valueOf(mid) });

            // Only the first, newest row is read; the rest are ignored.
            if (cursor.moveToFirst()) {
                item = readThreadMessage(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Same lookup without the folder restriction, so the match may come from any folder of the
     * account.
     */
    @Override
    public SMessage getMessageByMID(Context context, long accountId, String mid) {
        SQLiteDatabase db = getReadableDatabase(context);
        ThreadMessage item = null;
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where account_id=? and mailid=?  group by thread_id ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc ";
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId), String.valueOf(mid) });

            if (cursor.moveToFirst()) {
                item = readThreadMessage(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Opens a readable handle and delegates to the db overload.
     */
    @Override
    public SMessage getMessageByUID(Context context, long accountId, long folderId, long uid) {
        SQLiteDatabase db = getReadableDatabase(context);
        return getMessageByUID(db, accountId, folderId, uid);
    }

    /**
     * Same shape as the mailid lookup, keyed by account, folder and uid. Returns null when nothing
     * matches, and the newest thread wins when there are several.
     */
    @Override
    public SMessage getMessageByUID(SQLiteDatabase db, long accountId, long folderId, long uid) {
        ThreadMessage item = null;
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where account_id=? and folder_id=? and uid=?  group by thread_id ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id order by c.received_date desc ";
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId), String.valueOf(folderId),
                    String.valueOf(uid) });
            if (cursor.moveToFirst()) {
                item = readThreadMessage(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Opens a readable handle and delegates to the db overload.
     */
    @Override
    public SMessage getMessage(Context context, long id) {
        SQLiteDatabase db = getReadableDatabase(context);
        return getMessage(db, id);
    }

    /**
     * The inner select keeps rows with this _id, so the message's own fields come from that row
     * while the total thread count, total seen count and thread addresses come from d. There is no
     * ordering; the first row is read, and null is returned when none exists.
     */
    @Override
    public SMessage getMessage(SQLiteDatabase db, long id) {
        ThreadMessage item = null;
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where _id=?  group by thread_id  ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message group by thread_id) d"
                + " where c.thread_id = d.thread_id";
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql, new String[] { String.valueOf(id) });
            if (cursor.moveToFirst()) {
                item = readThreadMessage(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Opens a readable handle and delegates to the db overload.
     */
    public ThreadMessage getMessageByThreadId(Context context, long folderId, long threadId) {
        SQLiteDatabase db = getReadableDatabase(context);
        return getMessageByThreadId(db, folderId, threadId);
    }

    /**
     * c groups every thread in the folder and the outer where picks threadId, while d is narrowed
     * to the same thread. The bind values are therefore folderId, threadId for d, then threadId
     * for the outer test, in that order. Returns null when the thread has no row in the folder.
     */
    public ThreadMessage getMessageByThreadId(SQLiteDatabase db, long folderId, long threadId) {
        ThreadMessage item = null;
        String sql = "select * from (select " + TextUtils.join(", ", messageColumns)
                + " from message  where folder_id=?  group by thread_id  ) c,"
                + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                + " group_concat(to_list, ',') from message where thread_id=? group by thread_id) d"
                + " where c.thread_id=? and c.thread_id = d.thread_id";
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql, new String[] { String.valueOf(folderId), String.valueOf(threadId),
                    String.valueOf(threadId) });

            if (cursor.moveToFirst()) {
                item = readThreadMessage(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Returns one page of threads in folders whose type is in types, filtered by
     * buildFilterClause. The account is looked up by accountId, including -1L, because the to-me
     * filter asks whether it is combined. The inherited getWhereAboutFolderType supplies the type
     * condition as SQL text, so the combined branch passes null bind arguments and the per-account
     * branch passes only the account id.
     */
    @Override
    public List<SMessage> getMessagesByType(Context context, long accountId, List<Integer> types, int offset,
            int limit, int filter) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Account account = AccountManager.getInstance().getAccount(accountId);
        String addFilter = buildFilterClause(account, filter);
        
        Cursor cursor = null;
        try {
            cursor = accountId == -1L ? rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedFolderCountColumns)
                            + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id"
                            + getWhereAboutFolderType("b.type", types)
                            + "  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') total_to_list from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id"
                            + addFilter + " order by c.received_date desc "
                            + " limit " + offset + ", " + limit, null)
                    : rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedFolderCountColumns)
                                    + " from message a, folder b  where a.account_id=? and a.folder_id = b._id"
                                    + getWhereAboutFolderType("b.type", types)
                                    + "  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') total_to_list from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id"
                                    + addFilter + " order by c.received_date desc "
                                    + " limit " + offset + ", " + limit,
                                            new String[] { String.valueOf(accountId) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessageWithFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Counts joined rows, one per thread, so the result is a number of threads, not messages. With
     * isUnreadOnly, seen=0 is tested before grouping, so only threads with at least one unread
     * message in the given folder types are counted. Returns 0 when the cursor has no first row.
     */
    @Override
    public int getMessageCountByType(Context context, long accountId, List<Integer> types, boolean isUnreadOnly) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<String> outList = new ArrayList<String>();

        Cursor cursor = null;
        try {
            if (accountId == -1L) {
                String sql = "select count(*) from (select " + TextUtils.join(", ", aliasedFolderColumns)
                        + " from message a, folder b  where a.account_id = b.account_id and a.folder_id = b._id"
                        + (isUnreadOnly ? " and a.seen=0" : "")
                        + getWhereAboutFolderType("b.type", types)
                        + "  group by thread_id ) c,"
                        + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                        + " group_concat(to_list, ',') from message group by thread_id) d"
                        + " where c.thread_id = d.thread_id";
                // This branch has no placeholders, so no arguments are bound.
                cursor = rawQuery(db, sql, null);
            } else {
                String sql = "select count(*) from (select " + TextUtils.join(", ", aliasedFolderColumns)
                        + " from message a, folder b  where a.account_id=? and a.folder_id = b._id"
                        + (isUnreadOnly ? " and a.seen=0" : "")
                        + getWhereAboutFolderType("b.type", types)
                        + "  group by thread_id ) c,"
                        + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                        + " group_concat(to_list, ',') from message group by thread_id) d"
                        + " where c.thread_id = d.thread_id";
                cursor = rawQuery(db, sql, new String[] { String.valueOf(accountId) });
            }

            if (!cursor.moveToFirst()) {
                return 0;
            } else {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Maps a row whose first 30 columns follow messageColumns or aliasedMessageColumns and whose
     * last five come from d. Seen, downloaded and fullDownloaded are true when their integer is
     * positive. Any Throwable is logged and the partly filled item is still returned, so callers
     * get an object rather than an exception when a column is missing or has another type.
     */
    private static ThreadMessage readThreadMessage(Cursor cursor) {

        ThreadMessage item = new ThreadMessage();

        try{
            item.setId(cursor.getLong(0));
            item.setAccountId(cursor.getLong(1));
            item.setFolderId(cursor.getLong(2));
            item.setUid(cursor.getLong(3));
            item.setPop3Uid(cursor.getString(4));
            item.setMailId(cursor.getString(5));
            item.setThreadId(cursor.getLong(6));
            item.setMsgId(cursor.getString(7));
            item.setInReplyTo(cursor.getString(8));
            item.setReferences(cursor.getString(9));
            item.setSubject(cursor.getString(10));
            item.setSentDate(cursor.getLong(11));
            item.setReceivedDate(cursor.getLong(12));
            item.setFrom(cursor.getString(13));
            item.setTo(cursor.getString(14));
            item.setCc(cursor.getString(15));
            item.setBcc(cursor.getString(16));
            item.setReplyTo(cursor.getString(17));
            item.setFlag(cursor.getString(18));
            item.setSeen(cursor.getInt(19) > 0);
            item.setPreviewText(cursor.getString(20));
            item.setDownloaded(cursor.getInt(21) > 0);
            item.setFullDownloaded(cursor.getInt(22) > 0);
            // The value is SUM(size) over the thread's rows in c, read as an int.
            item.setSize(cursor.getInt(23));
            item.setReceivedSpf(cursor.getString(24));
            item.setReceivedDateFromHeader(cursor.getLong(25));
            item.setAttachmentCount(cursor.getInt(26));
            // The thread, flag and seen counts cover rows that passed the inner where. The totals
            // at 31 and 32 come from d and cover the whole thread.
            item.setThreadCount(cursor.getInt(27));
            item.setFlagCount(cursor.getInt(28));
            item.setSeenCount(cursor.getInt(29));
            // column 30 is the thread_id of the per-thread summary subquery
            item.setTotalThreadCount(cursor.getInt(31));
            item.setTotalSeenCount(cursor.getInt(32));
            // group_concat joins every from_list and every to_list of the thread with commas.
            item.setThreadFrom(cursor.getString(33));
            item.setThreadTo(cursor.getString(34));
        }catch(Throwable t){
            LogUtils.exception(logTag, "Error", t);
        }

        return item;
    }

    /**
     * Performs the same mapping for the 34-column folder lists and also builds an SFolder from the
     * row. SFolderFactory picks the instance by the type in column 28, and the account id and
     * folder id are copied from the message so the folder matches it. The folder's counts come
     * from the folder table, not from the message rows. Errors are logged and the partial item
     * returned, as in readThreadMessage.
     */
    private static SMessage readThreadMessageWithFolder(Cursor cursor) {

        ThreadMessage item = new ThreadMessage();

        try{
            item.setId(cursor.getLong(0));
            item.setAccountId(cursor.getLong(1));
            item.setFolderId(cursor.getLong(2));
            item.setUid(cursor.getLong(3));
            item.setPop3Uid(cursor.getString(4));
            item.setMailId(cursor.getString(5));
            item.setThreadId(cursor.getLong(6));
            item.setMsgId(cursor.getString(7));
            item.setInReplyTo(cursor.getString(8));
            item.setReferences(cursor.getString(9));
            item.setSubject(cursor.getString(10));
            item.setSentDate(cursor.getLong(11));
            item.setReceivedDate(cursor.getLong(12));
            item.setFrom(cursor.getString(13));
            item.setTo(cursor.getString(14));
            item.setCc(cursor.getString(15));
            item.setBcc(cursor.getString(16));
            item.setReplyTo(cursor.getString(17));
            item.setFlag(cursor.getString(18));
            item.setSeen(cursor.getInt(19) > 0);
            item.setPreviewText(cursor.getString(20));
            item.setDownloaded(cursor.getInt(21) > 0);
            item.setFullDownloaded(cursor.getInt(22) > 0);
            item.setSize(cursor.getInt(23));
            item.setReceivedSpf(cursor.getString(24));
            item.setReceivedDateFromHeader(cursor.getLong(25));
            item.setAttachmentCount(cursor.getInt(26));
            long accountId = item.getAccountId();
            String folderName = cursor.getString(27);
            SFolder folder = SFolderFactory.getNewFolderInstance(cursor.getInt(28));
            folder.setAccountId(accountId);
            folder.setName(folderName);
            folder.setId(item.getFolderId());
            folder.setTotalCount(cursor.getInt(29));
            folder.setUnreadCount(cursor.getInt(30));
            item.setFolder(folder);
            // From here on every index is four higher than in readThreadMessage because of the
            // folder columns at 27 to 30.
            item.setThreadCount(cursor.getInt(31));
            item.setFlagCount(cursor.getInt(32));
            item.setSeenCount(cursor.getInt(33));
            // column 34 is the thread_id of the per-thread summary subquery
            item.setTotalThreadCount(cursor.getInt(35));
            item.setTotalSeenCount(cursor.getInt(36));
            item.setThreadFrom(cursor.getString(37));
            item.setThreadTo(cursor.getString(38));
        }catch(Throwable t){
            LogUtils.exception(logTag, "Error", t);
        }

        return item;
    }

    /**
     * Writes every column produced by toContentValues to the row with the message's _id, using a
     * writable handle.
     */
    public void update(Context context, SMessage message) {
        long id = message.getId();
        ContentValues values = toContentValues(message);
        SQLiteDatabase db = getWritableDatabase(context);
        updateRowById(db, id, values);
    }

    /**
     * Same full-row update on a handle the caller supplies.
     */
    public void update(SQLiteDatabase db, SMessage message) {
        updateRowById(db, message.getId(), toContentValues(message));
    }

    /**
     * Writes only the flags column, leaving the rest of the row unchanged.
     */
    @Override
    public void updateFlag(SQLiteDatabase db, SMessage item) {
        long id = item.getId();
        ContentValues values = new ContentValues();
        values.put("flags", item.getFlag());
        updateRowById(db, id, values);
    }

    /**
     * Writes only seen, from a boolean that the readers in this class test as getInt(...) > 0.
     */
    @Override
    public void updateSeen(SQLiteDatabase db, SMessage item) {
        long id = item.getId();
        ContentValues values = new ContentValues();
        values.put("seen", item.isSeen());
        updateRowById(db, id, values);
    }

    /**
     * All updates in this class go through here, keyed on _id.
     */
    private void updateRowById(SQLiteDatabase db, long id, ContentValues values) {
        update(db, "MESSAGE", values, "_id=?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Columns missing here keep their stored values on update: mailid, preview_text, downloaded,
     * full_downloaded, size, received_spf and received_date_header. From, to, cc and bcc pass
     * through SStringUtils.parseAddress and addressesToUnicodeString before storage, while
     * reply_to is stored as given.
     */
    private static ContentValues toContentValues(SMessage item) {
        ContentValues values = new ContentValues();

        values.put("account_id", item.getAccountId());
        values.put("folder_id", item.getFolderId());
        values.put("uid", item.getUid());
        values.put("pop3_uid", item.getPop3Uid());
        values.put("thread_id", item.getThreadId());
        values.put("msg_id", item.getMsgId());
        values.put("in_reply_to", item.getInReplyTo());
        values.put("message_references", item.getReferences());
        values.put("subject", item.getSubject());
        values.put("sent_date", item.getSentDate());
        values.put("received_date", item.getReceivedDate());
        values.put("from_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(item.getFrom())));
        values.put("to_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(item.getTo())));
        values.put("cc_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(item.getCc())));
        values.put("bcc_list", SStringUtils.addressesToUnicodeString(SStringUtils.parseAddress(item.getBcc())));
        values.put("reply_to_list", item.getReplyTo());
        values.put("seen", item.isSeen());
        values.put("flags", item.getFlag());
        values.put("attachment_count", item.getAttachmentCount());

        return values;
    }

    /**
     * Returns every attachment row in the table, across all accounts and messages, highest _id
     * first.
     */
    @Override
    public List<DAttachment> getAttachments(Context context) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<DAttachment> list = new ArrayList<DAttachment>();
        Cursor cursor = null;
        try {
            cursor = query(db, "ATTACHMENT", attachmentColumns, null, null, null, null, attachmentColumns[0] + " DESC");

            if (cursor.moveToFirst()) {
                do {
                    list.add(readAttachment(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the attachments of one message, matched on message_id, in the order the database
     * gives them.
     */
    public List<DAttachment> getAttachments(Context context, SMessage message) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<DAttachment> list = new ArrayList<DAttachment>();
        Cursor cursor = null;
        try {
            cursor = query(db, "ATTACHMENT", attachmentColumns, "message_id=?",
                    new String[] { String.valueOf(message.getId()) }, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(readAttachment(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Reads by position in attachmentColumns order. Ids and size are read with getInt, and
     * downloaded is true for a positive value.
     */
    private static DAttachment readAttachment(Cursor cursor) {
        DAttachment item = new DAttachment();
        item.setId(cursor.getInt(0));
        item.setAccountId(cursor.getInt(1));
        item.setMessageId(cursor.getInt(2));
        item.setSeq(cursor.getInt(3));
        item.setFilename(cursor.getString(4));
        item.setContentType(cursor.getString(5));
        item.setContentId(cursor.getString(6));
        item.setSize(cursor.getInt(7));
        item.setDisposition(cursor.getString(8));
        item.setSectionId(cursor.getString(9));
        item.setDownloaded(cursor.getInt(10) > 0);
        item.setSavedPath(cursor.getString(11));
        return item;
    }

    /**
     * Matches by folder type, not folder id. A combined folder takes that type across all
     * accounts; any other folder takes it within its own account. Rows are read without folder
     * data.
     */
    @Override
    public List<SMessage> getMessages(Context context, SFolder folder, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            cursor = folder.isCombined() ? rawQuery(db,
                            "select * from (select " + TextUtils.join(", ", aliasedMessageColumns)
                                    + " from message a, folder b  where a.account_id = b.account_id"
                                    + " and a.folder_id = b._id and b.type=?  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc "
                                    + " limit " + offset + ", " + limit,
                            new String[] { String.valueOf(SFolderFactory.getFolderType(folder)) })
					: rawQuery(db,
							"select * from (select " + TextUtils.join(", ", aliasedMessageColumns)
                                    + " from message a, folder b  where a.account_id=? and a.account_id=b.account_id"
                                    + " and a.folder_id = b._id and b.type=?  group by thread_id ) c,"
                                    + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                                    + " group_concat(to_list, ',') from message group by thread_id) d"
                                    + " where c.thread_id = d.thread_id order by c.received_date desc "
                                    + " limit " + offset + ", " + limit,
							new String[] { String.valueOf(folder.getAccountId()), String.valueOf(SFolderFactory.getFolderType(folder)) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Same as the per-account branch above, except the caller chooses the account, so a folder's
     * type can be listed for any account id.
     */
    public List<SMessage> getMessages(Context context, SFolder folder, long accountId, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedMessageColumns)
                            + " from message a, folder b  where a.account_id=? and a.account_id=b.account_id"
                            + " and a.folder_id = b._id and b.type=?  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id order by c.received_date desc "
                            + " limit " + offset + ", " + limit,
                    new String[] { String.valueOf(accountId), String.valueOf(SFolderFactory.getFolderType(folder)) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns threads across all accounts in folders whose type is either the given folder's type
     * or the type of the sent-folder class, newest first and paged.
     */
    @Override
    public List<SMessage> getCombinedSentMessages(Context context, SFolder folder, int offset, int limit) {
        SQLiteDatabase db = getReadableDatabase(context);
        int folderType = SFolderFactory.getFolderType(folder);
        int sentFolderType = SFolderFactory.getFolderType(DaumSentFolder.class);
        List<SMessage> list = new ArrayList<SMessage>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(db,
                    "select * from (select " + TextUtils.join(", ", aliasedMessageColumns)
                            + " from message a, folder b  where a.account_id=b.account_id"
                            + " and a.folder_id = b._id and b.type in (?,?)  group by thread_id ) c,"
                            + " (select thread_id, count(thread_id), sum(seen), group_concat(from_list, ','),"
                            + " group_concat(to_list, ',') from message group by thread_id) d"
                            + " where c.thread_id = d.thread_id order by c.received_date desc "
                            + " limit " + offset + ", " + limit,
                    new String[] { String.valueOf(folderType), String.valueOf(sentFolderType) });

            if (cursor.moveToFirst()) {
                do {
                    list.add(readThreadMessage(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Totals the messages a list represents: a ThreadMessage adds its threadCount, any other
     * SMessage adds 1, and a null list gives 0. For example, a ThreadMessage with threadCount 3
     * plus one plain SMessage gives 4.
     */
    public static int getThreadCount(List<SMessage> list){
        if(list==null){
            return 0;
        }else{
            int cnt = 0;
            for(SMessage message : list){
                if(message instanceof ThreadMessage){
                    cnt += ((ThreadMessage)message).getThreadCount();
                }else{
                    cnt++;
                }
            }
            return cnt;
        }
    }

}
