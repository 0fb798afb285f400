/*
 * Persists mail messages and their attachment records in SQLite, reading and writing the MESSAGE,
 * ATTACHMENT and BIG_ATTACHMENT tables and joining FOLDER wherever a list must be limited to
 * folder types or must carry folder details. Most reads build a selection with ? placeholders
 * whose arguments are added in the same left-to-right order, run it through an inherited query
 * helper and turn each cursor row into an SMessage or ReadOnlyMessage with one of the four
 * cursorTo converters, each of which needs its matching column array from the companion object. An
 * accountId of -1 widens most list queries to every account by joining on account_id instead of
 * binding one. Writes follow an order: insertMessage stores the new row id on the message,
 * saveAttachments and the update methods then key their rows on that id, and the deletes remove
 * the MESSAGE row before its ATTACHMENT and BIG_ATTACHMENT rows.
 */
package app.dao

import android.util.Log
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.attachment.Attachment
import app.folder.FileUtil
import app.folder.MailTextUtils
import app.folder2.SFolderFactory
import app.mail.sync3.SelectionArgs
import app.move.ReadOnlyMessage
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.MessageUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import java.io.File
import java.util.ArrayList

/**
 * Message data access built on AttachmentDAO, whose insert, update, delete, query and rawQuery2
 * helpers and database getters the methods here go through; it also overrides the list-lookup
 * methods AttachmentDAO declares under attachment names, and callers share the companion's
 * instance.
 */
class MessageDao : AttachmentDAO() {

    /**
     * Adds up the bytes a message may occupy on disk: eight candidate body and notice files under
     * two prefixes of the account's internal mail data directory, plus the attachment directory of
     * each attachment whose downloaded flag is set. The first prefix uses the row-id form of the
     * download prefix, the second the plain form, so a file saved under either naming is counted.
     * Attachments are read from ATTACHMENT through getAttachments, so their rows must still exist
     * when this runs.
     */
    fun getStorageSize(context: Context, message: SMessage): Long {
        val accountId = message.accountId
        val internalDir = MessageUtils.getInternalMailDataDir(context, accountId)
        // Example: with directory D, row-id prefix P and plain prefix Q, the files checked are
        // D/Pmessage, D/Pmessage.enc, D/Pmessage.gz.enc, D/Pfiltered.gz.enc, D/Psentnoti and
        // D/Qmessage.gz.enc, D/Qfiltered.gz.enc, D/Qsentnoti; the prefix and the file name are
        // joined with no separator between them.
        val internalMsgDir = internalDir + File.separator + message.downloadFilePrefixWithRowId
        val externalDir = internalDir + File.separator + message.downloadFilePrefix

        var size = 0L
        size += FileUtil.fileSizeByPath(internalMsgDir + "message")
        size += FileUtil.fileSizeByPath("${internalMsgDir}message.enc")
        size += FileUtil.fileSizeByPath("${internalMsgDir}message.gz.enc")
        size += FileUtil.fileSizeByPath("${externalDir}message.gz.enc")
        size += FileUtil.fileSizeByPath("${internalMsgDir}filtered.gz.enc")
        size += FileUtil.fileSizeByPath("${externalDir}filtered.gz.enc")
        size += FileUtil.fileSizeByPath("${internalMsgDir}sentnoti")
        size += FileUtil.fileSizeByPath("${externalDir}sentnoti")

        for (att in getAttachments(context, message)) {
            if (att.downloaded) {
                size += FileUtil.fileSizeByPath(att.getAttachDir(context))
            }
        }

        return size
    }

    /**
     * Inserts a new MESSAGE row from every column toFullContentValues fills, including account_id,
     * folder_id and thread_id, and writes the new row id back onto the message. That write-back is
     * needed because saveAttachments, the update methods and deleteMessage key their rows on
     * message.id. The returned id is whatever the inherited insert helper reports for the row.
     */
    fun insertMessage(db: SQLiteDatabase, message: SMessage): Long {
        val values = toFullContentValues(message)
        val id = insert(db, "MESSAGE", values)
        message.id = id
        return id
    }

    /**
     * Removes one message's database rows: the MESSAGE row first, then its ATTACHMENT and
     * BIG_ATTACHMENT rows by message id. Any exception along the way is caught and logged rather
     * than rethrown, so a failure after the first delete can leave the attachment rows in place
     * while the caller sees a normal return.
     */
    fun deleteMessage(context: Context, db: SQLiteDatabase, message: SMessage) {
        try {
            // The subject is masked by Logger2 before it reaches the log; the mail id is written
            // as it is.
            Logger2.info(TAG, "delete message with file message:" + Logger2.maskString(message.subject) + " mailID:" + message.mailId)
            deleteMessageRow(message.id, db)
            getStorageSize(context, message)
            deleteBigAttachments(message.id, db)
        } catch (e: Exception) {
            Logger2.error(TAG, "Delete error : " + e.javaClass.name + "(" + e.message + ")")
        }
    }

    /**
     * Returns the account's messages that share the given message's thread_id, oldest received
     * first, which includes the given message when its stored row carries that thread id. The
     * FOLDER join supplies the folder columns cursorToMessageWithFolder reads, and a message whose
     * folder_id has no FOLDER row drops out of the result. An empty list comes back when nothing
     * matches.
     */
    fun getThreadMessages(context: Context, message: SMessage): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<SMessage>()
        query(db, "MESSAGE a, FOLDER b", aliasedMessageFolderColumns,
                "a.account_id=? and a.folder_id = b._id and a.thread_id=?",
                arrayOf(message.accountId.toString(), message.getThreadId().toString()),
                "received_date asc").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessageWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Clears the account's MESSAGE and ATTACHMENT rows, then its BIG_ATTACHMENT rows through
     * MailDao.SECOND_INSTANCE. Only the last delete is guarded: its failure is logged and
     * swallowed, while a failure in the first two reaches the caller. FOLDER rows and files on
     * disk are not touched here.
     */
    fun deleteByAccount(db: SQLiteDatabase, account: Account) {
        delete(db, "MESSAGE", "account_id in (?)", arrayOf(account.getId().toString()))
        delete(db, "ATTACHMENT", "account_id in (?)", arrayOf(account.getId().toString()))
        try {
            MailDao.SECOND_INSTANCE.delete(db, "BIG_ATTACHMENT", "account_id in (?)", arrayOf(account.getId().toString()))
        } catch (e: Exception) {
            Logger2.error("BIG_ATTACHMENT", "deleteByAccount", e)
        }
    }

    /**
     * The same three deletes for several accounts. ids is pasted into the in-list as written and
     * args is bound to it, so the number of ? marks in ids must equal args.size; for example ids
     * "?,?" with args ["3","7"] removes the rows of accounts 3 and 7.
     */
    fun deleteByAccounts(db: SQLiteDatabase, ids: String, args: Array<String>) {
        delete(db, "MESSAGE", "account_id in ($ids)", args)
        delete(db, "ATTACHMENT", "account_id in ($ids)", args)
        try {
            MailDao.SECOND_INSTANCE.delete(db, "BIG_ATTACHMENT", "account_id in ($ids)", args)
        } catch (e: Exception) {
            Logger2.error("BIG_ATTACHMENT", "deleteByAccounts", e)
        }
    }

    /**
     * The on-device search. flags is a bit set: 1 from, 2 to, 4 subject, 8 preview text (OR'ed
     * like terms on "%keyword%"), 16 attachment file name (searchMessagesWithAttachments, appended
     * after the text hits). accountId -1 searches every account, folderId 0 every folder. Each
     * message is listed once, newest first, at most maxResults text hits.
     */
    fun searchMessages(db: SQLiteDatabase, accountId: Long, folderId: Long, keyword: String, flags: Int, maxResults: Int): ArrayList<SMessage> {
        // Results of both searches collect here in the order they are added; seen holds the row
        // ids already added, so a message found by both the text query and the attachment query
        // appears once.
        val messages = ArrayList<SMessage>()
        var attachmentHits: List<SMessage> = ArrayList()
        val seen = ArrayList<Long>()
        // args must follow the placeholder order of the final selection: account id when bound,
        // folder id when bound, then one value per text term in the order the terms are added
        // below.
        val args = ArrayList<String>()
        // Example: keyword "abc" gives "%abc%", which matches any value containing abc; the
        // keyword is inserted unescaped, so a % or _ in it acts as a like wildcard.
        val pattern = "%$keyword%"
        val builder = StringBuilder()
        val terms = ArrayList<String>()

        // With accountId -1 the account columns of both tables are joined instead of bound, so the
        // query spans every account; otherwise the account id becomes the first argument.
        if (accountId == -1L) {
            builder.append("a.account_id = b.account_id and a.folder_id = b._id ")
        } else {
            builder.append("a.account_id=? and a.folder_id = b._id ")
            args.add(accountId.toString())
        }
        // folderId 0 means no folder condition; any other value is bound as the next argument.
        if (folderId != 0L) {
            builder.append(" and a.folder_id=?")
            args.add(folderId.toString())
        }
        // Each set bit adds one like term; flags 5 (1 + 4) gives the from_list and subject terms,
        // which are OR'ed together further down.
        if (flags and 1 == 1) terms.add("a.from_list like ?")
        if (flags and 2 == 2) terms.add("a.to_list like ?")
        if (flags and 4 == 4) terms.add("a.subject like ?")
        if (flags and 8 == 8) terms.add("a.preview_text like ?")
        // preview_text is stored hex-encoded by the two content-value builders, so that term is
        // matched against the hex form of the keyword wrapped in %, while the other terms use the
        // plain pattern. One argument is added per term, keeping the argument count equal to the ?
        // marks the terms bring.
        terms.forEach { args.add(if (it == "a.preview_text like ?") "%${MailTextUtils.toHexString(keyword)}%" else pattern) }
        // A failure of the attachment search is only logged; the text hits are still returned.
        if (flags and 16 == 16) {
            // The attachment search runs before the text query, yet its results are appended only
            // after the text hits below.
            try {
                attachmentHits = searchMessagesWithAttachments(db, accountId, folderId, keyword, flags, maxResults)
            } catch (e: Exception) {
                Logger2.debug("MessageDAO", "searchAttachFiles  ERROR  : " + e.message)
            }
        }

        // With no text bit set, no text query runs: flags 16 alone returns only attachment hits,
        // and flags 0 returns an empty list.
        if (terms.isNotEmpty()) {
            // The parentheses keep the OR among the terms; without them, SQL precedence would let
            // an OR escape the account and folder conditions joined by and.
            builder.append(" and (").append(terms.joinToString(" or ")).append(")")
            // SQLite reads limit 0,N as offset 0 and at most N rows, so maxResults 50 yields at
            // most 50 text hits, newest received first.
            query(db, "MESSAGE a, FOLDER b", aliasedMessageFolderColumns,
                    builder.toString(), args.toTypedArray(),
                    "received_date desc limit 0,$maxResults").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val msg = cursorToMessageWithFolder(cursor)
                        // A row id already in seen is skipped, so the first copy of a message
                        // keeps its place in the list.
                        if (!seen.contains(msg.id)) {
                            seen.add(msg.id)
                            messages.add(msg)
                        }
                    } while (cursor.moveToNext())
                }
            }
        }

        // Attachment hits the text query did not already find are appended after the text hits, so
        // the list can exceed maxResults: if each query returns 50 messages and 10 appear in both,
        // 90 entries come back.
        for (msg in attachmentHits) {
            if (!seen.contains(msg.id)) {
                seen.add(msg.id)
                messages.add(msg)
            }
        }
        return messages
    }

    /**
     * Finds messages of the account (every account for -1) and folder (every folder for 0) that
     * have an ATTACHMENT row whose filename contains the keyword, newest received first. The three
     * tables are named without aliases, so every column and condition is qualified with its table
     * name, and the select list is qualifiedMessageAttachmentColumns, whose renamed folder columns
     * let cursorToMessageWithFolder read each row. searchMessages calls it only with bit 16 set in
     * flags.
     */
    fun searchMessagesWithAttachments(db: SQLiteDatabase, accountId: Long, folderId: Long, keyword: String, flags: Int, maxResults: Int): ArrayList<SMessage> {
        val messages = ArrayList<SMessage>()
        val seen = ArrayList<Long>()
        val args = ArrayList<String>()
        val pattern = "%$keyword%"
        val builder = StringBuilder()

        // MESSAGE._id = ATTACHMENT.message_id makes the join yield one row per attachment of each
        // message; the account branch mirrors searchMessages, joining on account_id for -1 and
        // binding it otherwise.
        if (accountId == -1L) {
            builder.append("MESSAGE.account_id = FOLDER.account_id and MESSAGE.folder_id = FOLDER._id and MESSAGE._id = ATTACHMENT.message_id ")
        } else {
            builder.append("MESSAGE.account_id=? and MESSAGE.folder_id = FOLDER._id and MESSAGE._id = ATTACHMENT.message_id ")
            args.add(accountId.toString())
        }

        // As in searchMessages, folder 0 skips the folder condition and any other value is bound
        // next.
        if (folderId != 0L) {
            builder.append(" and MESSAGE.folder_id=?")
            args.add(folderId.toString())
        }

        if (flags != 0) {
            builder.append(" and (")
            // 0x10 selects a search on attachment file names
            if (flags and 0x10 == 16) {
                builder.append(" ATTACHMENT.filename like ?")
                // The pattern is bound after the account and folder values, matching where its ?
                // sits in the selection.
                args.add(pattern)
            }
            builder.append(")")
        }

        // The limit counts joined rows, not messages: with maxResults 20 and one message carrying
        // three matching attachments, those three rows use three of the 20 slots while the message
        // is listed once.
        query(db, "MESSAGE, FOLDER, ATTACHMENT", qualifiedMessageAttachmentColumns,
                builder.toString(), args.toTypedArray(),
                "received_date desc limit 0,$maxResults").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val msg = cursorToMessageWithFolder(cursor)
                    // a message joins once per attachment row, keep only its first row
                    if (!seen.contains(msg.id)) {
                        seen.add(msg.id)
                        messages.add(msg)
                    }
                } while (cursor.moveToNext())
            }
        }

        return messages
    }

    /**
     * Removes every message of one account folder: it reads all matching rows into a list and
     * closes the cursor, then deletes each message's MESSAGE row followed by its ATTACHMENT and
     * BIG_ATTACHMENT rows. Since the cursor is closed before the loop, the deletes never run
     * against an open cursor over the same rows. Nothing is caught here, unlike deleteMessage, so
     * an exception from the MESSAGE or ATTACHMENT delete stops the loop and leaves the later
     * messages in place.
     */
    fun deleteMessagesInFolder(db: SQLiteDatabase, context: Context, accountId: Long, folderId: Long) {
        val messages = ArrayList<SMessage>()
        query(db, "MESSAGE", messageColumns, "account_id=? and folder_id=?",
                arrayOf(accountId.toString(), folderId.toString()),
                "received_date desc").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }

        for (msg in messages) {
            deleteMessageRow(msg.id, db)
            getStorageSize(context, msg)
            deleteBigAttachments(msg.id, db)
        }
    }

    /**
     * Calls updateSeen(true) on each message of the folder whose mail_status has the 1 bit, stores
     * the resulting mask and returns how many rows were updated. The test is a bitwise and: a mask
     * of 5 gives 5 & 1 = 1 and matches, a mask of 4 gives 0 and does not. When nothing matches, 0
     * is returned without opening a transaction.
     */
    fun markAllSeen(app: MailApplication, accountId: Long, folderId: Long): Int {
        var count = 0
        // bit 1 of mail_status is set on messages not yet seen
        query(getWritableDatabase(app), "MESSAGE", messageColumns,
                "account_id=? and folder_id=? and (mail_status & ?)",
                arrayOf(accountId.toString(), folderId.toString(), 1L.toString()),
                null).use { cursor ->
            if (cursor.moveToFirst()) {
                val rw = getReadableDatabase(app)
                rw.beginTransaction()
                try {
                    do {
                        val msg = cursorToMessage(cursor)
                        // The new mask is whatever updateSeen leaves in mailStatusMask after the
                        // stored mask was loaded by cursorToMessage.
                        msg.updateSeen(true)
                        val cv = ContentValues()
                        cv.put("mail_status", msg.mailStatusMask)
                        // Each update targets one row by _id within the same account and folder,
                        // and its changed-row count is added, so count ends as the number of rows
                        // actually written.
                        count += update(rw, "MESSAGE", cv,
                                "account_id=? and folder_id=? and _id = ?",
                                arrayOf(accountId.toString(), folderId.toString(), msg.id.toString()))
                    } while (cursor.moveToNext())
                    // Success is marked only after the last row; if any update throws, finally
                    // reaches endTransaction without it and every update in the batch is rolled
                    // back.
                    rw.setTransactionSuccessful()
                } finally {
                    rw.endTransaction()
                }
            }
        }
        return count
    }

    /**
     * Returns every message whose account is not in ids. No arguments are bound, so ids must be a
     * literal list such as "3,7"; ? marks in it would have nothing to bind to. No order is given,
     * so rows come in the order SQLite chooses.
     */
    fun getMessagesExcludingAccounts(db: SQLiteDatabase, ids: String): ArrayList<SMessage> {
        val messages = ArrayList<SMessage>()
        query(db, "MESSAGE", messageColumns, "account_id not in ($ids)", null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Counts messages joined with their FOLDER row, narrowed by the condition
     * AttachmentDAO.buildTypeFilter returns for args. The account id is written into the SQL as a
     * number rather than bound, and -1 drops the account condition. The filter text is appended
     * right after b._id in both branches, so a non-empty filter must start with its own space and
     * connector.
     */
    fun countMessages(context: Context, accountId: Long, args: ArrayList<Any>): Int {
        val db = getWritableDatabase(context)
        val cursor: Cursor
        cursor = if (accountId == -1L) {
            rawQuery2(db,
                    "select count(*) from MESSAGE a, FOLDER b where a.account_id = b.account_id and a.folder_id = b._id" + AttachmentDAO.buildTypeFilter(args),
                    null)
        } else {
            rawQuery2(db,
                    "select count(*) from MESSAGE a, FOLDER b where a.account_id=$accountId and a.account_id=b.account_id and a.folder_id = b._id${AttachmentDAO.buildTypeFilter(args)}",
                    null)
        }
        // use closes the cursor even on the early return; count(*) without grouping yields one
        // row, so the 0 below covers only a cursor that has no rows.
        cursor.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return 0
    }

    /**
     * Deletes one message's ATTACHMENT rows and then its BIG_ATTACHMENT rows. The first delete
     * goes through the inherited helper and any exception from it reaches the caller; the second
     * runs directly on db with the id written into the clause and is guarded, so its failure is
     * only logged.
     */
    fun deleteBigAttachments(messageId: Long, db: SQLiteDatabase) {
        delete(db, "ATTACHMENT", "message_id=?", arrayOf(messageId.toString()))
        try {
            db.delete("BIG_ATTACHMENT", "message_id=$messageId", null)
        } catch (e: Exception) {
            Logger2.error("BIG_ATTACHMENT", "deleteByMessage", e)
        }
    }

    /**
     * Deletes only the MESSAGE row; callers pair it with deleteBigAttachments to clear the
     * attachment rows.
     */
    fun deleteMessageRow(messageId: Long, db: SQLiteDatabase) {
        delete(db, "MESSAGE", "_id=?", arrayOf(messageId.toString()))
    }

    /**
     * Looks a message up by its numeric uid within one account folder and returns the first
     * matching row, or null when none matches.
     */
    fun getMessageByUid(context: Context, accountId: Long, folderId: Long, uid: Long): SMessage? {
        val db = getWritableDatabase(context)
        query(db, "MESSAGE", messageColumns,
                "account_id=? and folder_id=? and uid=?",
                arrayOf(accountId.toString(), folderId.toString(), uid.toString()),
                null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursorToMessage(cursor)
            }
        }
        return null
    }

    /**
     * Returns the message with row id messageId, or null; plain messageColumns suffice because no
     * folder columns are read.
     */
    fun queryMessageById(messageId: Long, db: SQLiteDatabase): SMessage? {
        query(db, "MESSAGE", messageColumns, "_id=?", arrayOf(messageId.toString()), null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursorToMessage(cursor)
            }
        }
        return null
    }

    /**
     * Context form of queryMessageById that opens the writable database itself.
     */
    fun getMessageById(context: Context, messageId: Long): SMessage? {
        val db = getWritableDatabase(context)
        return queryMessageById(messageId, db)
    }

    /**
     * Counts messages whose mail_status has the 1 bit and whose folder type is among
     * SelectionArgs.unreadFolderTypes(). For a combined account the account condition becomes a
     * join, so the count spans every account; otherwise the account id is bound first. Arguments
     * go account id, then the folder types, then the mask, matching the ? marks of the selection
     * from left to right.
     */
    fun countUnread(context: Context, account: Account): Int {
        val db = getWritableDatabase(context)
        var selection: String
        var selectionArgs: Array<String>

        if (account.isCombined()) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.unreadFolderTypes())
            builder.addLong(1L)
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addLong(account.getId())
            builder.addAll(SelectionArgs.unreadFolderTypes())
            builder.addLong(1L)
            selectionArgs = builder.toArray()
        }

        // countColumns selects count(1), so the single result row carries the total in column 0.
        query(db, "MESSAGE a, FOLDER b", countColumns, selection, selectionArgs, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        }
        return 0
    }

    /**
     * Same counting as countUnread, but over the flaggedFolderTypes() folders and the 2 bit of
     * mail_status; a mask of 3 gives 3 & 2 = 2 and counts here as well as in countUnread when the
     * folder types allow.
     */
    fun countFlagged(context: Context, account: Account): Int {
        val db = getWritableDatabase(context)
        var selection: String
        var selectionArgs: Array<String>

        if (account.isCombined()) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.flaggedFolderTypes())
            builder.addLong(2L)
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addLong(account.getId())
            builder.addAll(SelectionArgs.flaggedFolderTypes())
            builder.addLong(2L)
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", countColumns, selection, selectionArgs, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        }
        return 0
    }

    /**
     * Counts messages with attachment_count above 0 in folders of the attachmentFolderTypes()
     * types, across every account for a combined account or for the one bound account otherwise.
     * No mask argument is added because the condition uses a literal 0.
     */
    fun countMessagesWithAttachments(context: Context, account: Account): Int {
        val db = getWritableDatabase(context)
        var selection: String
        var selectionArgs: Array<String>

        if (account.isCombined()) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addLong(account.getId())
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", countColumns, selection, selectionArgs, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        }
        return 0
    }

    /**
     * Lists, newest received first and without paging, the messages countMessagesWithAttachments
     * would count, using -1 rather than isCombined to span all accounts. aliasedMessageColumns
     * carries no folder columns, so rows go through cursorToMessage and come back without a folder
     * object.
     */
    fun getAllMessagesWithAttachments(accountId: Long, db: SQLiteDatabase): ArrayList<SMessage> {
        val messages = ArrayList<SMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addLong(accountId)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns, selection, selectionArgs,
                "received_date desc").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Pages the same attachment-bearing messages as light ReadOnlyMessage summaries with their
     * folder. orderBy, offset and limit are written into the clause as text: orderBy
     * "a.received_date desc", offset 40 and limit 20 give the tail "a.received_date desc limit 40,
     * 20", rows 41 to 60. orderBy must therefore be a valid order expression over the aliased
     * tables.
     */
    fun getAttachmentSummaries(context: Context, accountId: Long, offset: Int, limit: Int, orderBy: String): ArrayList<ReadOnlyMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<ReadOnlyMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addLong(accountId)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedSummaryColumns, selection, selectionArgs,
                "$orderBy limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToSummaryWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Pages summaries of messages in flaggedFolderTypes() folders whose mail_status has the 2 bit,
     * with the same text-built order and limit tail as getAttachmentSummaries.
     */
    fun getFlaggedSummaries(context: Context, accountId: Long, offset: Int, limit: Int, orderBy: String): ArrayList<ReadOnlyMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<ReadOnlyMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.flaggedFolderTypes())
            builder.addLong(2L)
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addLong(accountId)
            builder.addAll(SelectionArgs.flaggedFolderTypes())
            builder.addLong(2L)
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedSummaryColumns, selection, selectionArgs,
                "$orderBy limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToSummaryWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Pages summaries of messages in unreadFolderTypes() folders with the 1 bit of mail_status.
     * Here the account id and the mask go in as strings through add instead of addLong, in the
     * same positions the selection expects.
     */
    fun getUnreadSummaries(context: Context, accountId: Long, offset: Int, limit: Int, orderBy: String): ArrayList<ReadOnlyMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<ReadOnlyMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.unreadFolderTypes())
            builder.add(1L.toString())
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.add(accountId.toString())
            builder.addAll(SelectionArgs.unreadFolderTypes())
            builder.add(1L.toString())
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedSummaryColumns, selection, selectionArgs,
                "$orderBy limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToSummaryWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Full-message form of getAttachmentSummaries: same selection, but each row carries every
     * message column plus the folder, the order is fixed to newest received first, and offset and
     * limit select the page.
     */
    fun getMessagesWithAttachments(context: Context, accountId: Long, offset: Int, limit: Int): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<SMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.attachmentFolderTypes())} and a.attachment_count>0"
            val builder = SelectionArgs(1)
            builder.addLong(accountId)
            builder.addAll(SelectionArgs.attachmentFolderTypes())
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedMessageFolderColumns, selection, selectionArgs,
                "received_date desc limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessageWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Full-message page of the flagged selection, newest received first; findDownloadedAttachments
     * forwards here.
     */
    fun getFlaggedMessages(context: Context, accountId: Long, offset: Int, limit: Int): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<SMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.flaggedFolderTypes())
            builder.addLong(2L)
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.flaggedFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addLong(accountId)
            builder.addAll(SelectionArgs.flaggedFolderTypes())
            builder.addLong(2L)
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedMessageFolderColumns, selection, selectionArgs,
                "received_date desc limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessageWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Full-message page of the unread selection, newest received first;
     * findUndownloadedAttachments forwards here.
     */
    fun getUnreadMessages(context: Context, accountId: Long, offset: Int, limit: Int): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<SMessage>()
        var selection: String
        var selectionArgs: Array<String>

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.addAll(SelectionArgs.unreadFolderTypes())
            builder.add(1L.toString())
            selectionArgs = builder.toArray()
        } else {
            selection = "a.account_id=? and a.folder_id = b._id and b.type in ${SelectionArgs.placeholders(SelectionArgs.unreadFolderTypes())} and (a.mail_status & ?)"
            val builder = SelectionArgs(1)
            builder.add(accountId.toString())
            builder.addAll(SelectionArgs.unreadFolderTypes())
            builder.add(1L.toString())
            selectionArgs = builder.toArray()
        }

        query(db, "MESSAGE a, FOLDER b", aliasedMessageFolderColumns, selection, selectionArgs,
                "received_date desc limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessageWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Pages full messages under the condition buildTypeFilter builds from args, newest received
     * first. Only the account id is bound, so the filter must carry its own values inline;
     * selectionArgs stays null for -1, where the selection has no ? of its own.
     */
    fun getFilteredMessages(context: Context, accountId: Long, args: ArrayList<*>, offset: Int, limit: Int): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<SMessage>()
        var selection: String
        var selectionArgs: Array<String>? = null

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id ${AttachmentDAO.buildTypeFilter(args)}"
        } else {
            selection = "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id${AttachmentDAO.buildTypeFilter(args)}"
            selectionArgs = arrayOf(accountId.toString())
        }

        query(db, "MESSAGE a, FOLDER b", aliasedMessageFolderColumns,
                selection, selectionArgs,
                "received_date desc limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessageWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Pages one account folder through getMessagesPage. The cast holds because getMessagesPage
     * builds its result as an ArrayList; giving that method another list type would make this cast
     * throw.
     */
    fun getFolderMessages(context: Context, accountId: Long, folderId: Long, offset: Int, limit: Int): ArrayList<SMessage> {
        return getMessagesPage(getWritableDatabase(context), accountId, folderId, offset, limit) as ArrayList<SMessage>
    }

    /**
     * Pages messages whose folder has the same type as the given folder, using the type id
     * SFolderFactory maps its class to. A combined folder spans every account; otherwise the
     * folder's account id is bound. Rows are read with cursorToMessage, so no folder object is
     * attached.
     */
    fun getMessagesByFolderType(context: Context, folder: SFolder, offset: Int, limit: Int): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val types = ArrayList<Int>()
        // A one-element list, so the buildTypeFilter condition selects only this folder's type.
        types.add(SFolderFactory.idOf(folder.javaClass))
        val messages = ArrayList<SMessage>()
        if (folder.isCombined()) {
            query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns,
                    "a.account_id = b.account_id and a.folder_id = b._id " + AttachmentDAO.buildTypeFilter(types), null,
                    "a.received_date desc limit $offset, $limit").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        messages.add(cursorToMessage(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } else {
            val accountId = folder.getAccountId()
            query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns,
                    "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id" + AttachmentDAO.buildTypeFilter(types),
                    arrayOf(accountId.toString()),
                    "a.received_date desc limit $offset, $limit").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        messages.add(cursorToMessage(cursor))
                    } while (cursor.moveToNext())
                }
            }
        }
        return messages
    }

    /**
     * Returns the ATTACHMENT row with the given row id, mapped by AttachmentDAO.fromCursor, or
     * null when no such row exists.
     */
    fun getAttachment(context: Context, attachmentId: Long): Attachment? {
        query(getWritableDatabase(context), "ATTACHMENT", AttachmentDAO.ATTACHMENT_COLUMNS,
                "_id=?", arrayOf(attachmentId.toString()), null).use { cursor ->
            if (cursor.moveToFirst()) {
                return AttachmentDAO.fromCursor(cursor)
            }
        }
        return null
    }

    /**
     * Returns every ATTACHMENT row of the message in the order SQLite returns them, since no order
     * is given; a null message yields an empty list without any query. getStorageSize reads the
     * downloaded flag of these rows.
     */
    fun getAttachments(context: Context, message: SMessage?): ArrayList<Attachment> {
        val db = getWritableDatabase(context)
        val attachments = ArrayList<Attachment>()
        if (message != null) {
            query(db, "ATTACHMENT", AttachmentDAO.ATTACHMENT_COLUMNS, "message_id=?",
                    arrayOf(message.id.toString()), null).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        attachments.add(AttachmentDAO.fromCursor(cursor))
                    } while (cursor.moveToNext())
                }
            }
        }
        return attachments
    }

    /**
     * Same lookup as getAttachments, but inline attachments are dropped in Kotlin after each row
     * is read rather than in SQL; the message must not be null here.
     */
    fun getNonInlineAttachments(context: Context, message: SMessage): ArrayList<Attachment> {
        val db = getWritableDatabase(context)
        val attachments = ArrayList<Attachment>()
        query(db, "ATTACHMENT", AttachmentDAO.ATTACHMENT_COLUMNS, "message_id=?",
                arrayOf(message.id.toString()), null).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val attachment = AttachmentDAO.fromCursor(cursor)
                    if (!attachment.isInline) {
                        attachments.add(attachment)
                    }
                } while (cursor.moveToNext())
            }
        }
        return attachments
    }

    /**
     * Sets downloaded and save_path on the single ATTACHMENT row keyed by the message id and seq;
     * a null savePath is stored as NULL. Nothing is inserted when that row is missing, the update
     * simply changes zero rows.
     */
    fun markAttachmentDownloaded(context: Context, message: SMessage, seq: Int, savePath: String?) {
        val cv = ContentValues()
        cv.put("downloaded", true)
        cv.put("save_path", savePath)
        updateAttachment(getReadableDatabase(context), message, seq, cv)
    }

    /**
     * Pages every message of the account in blocks of 200, highest row id first: offset 400
     * returns positions 401 to 600. A page with fewer than 200 messages is the last one.
     */
    fun getAccountMessagesPage(db: SQLiteDatabase, account: Account, offset: Int): ArrayList<SMessage> {
        val messages = ArrayList<SMessage>()
        query(db, "MESSAGE", messageColumns,
                "account_id=?",
                arrayOf(account.getId().toString()),
                "_id desc limit $offset, 200").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Returns the newest received message of the account outside its trash folder, or null. The
     * trash folder's id comes from MailDao; any failure there, including a null result meeting !!,
     * leaves trashFolderId at -1, which is then what folder_id is compared against. A failure of
     * the query itself is written as a crash report and null is returned.
     */
    fun getLatestNonTrashMessage(context: Context, accountId: Long): SMessage? {
        val db = getWritableDatabase(context)
        var trashFolderId = -1L
        try {
            trashFolderId = MailDao.instance.queryFolderByType(db, accountId, TrashFolder::class.java)!!.getId()
        } catch (e: Exception) {
        }

        try {
            // limit 0, 1 keeps only the first row of the descending order, the newest one.
            query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns,
                    "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id and a.folder_id != ?",
                    arrayOf(accountId.toString(), trashFolderId.toString()),
                    "a.received_date desc limit 0, 1").use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursorToMessage(cursor)
                }
            }
        } catch (e: Throwable) {
            Logger2.writeCrashReport(TAG, "Failed to get new message", e)
        }
        return null
    }

    /**
     * Returns every message of the account received at or before timestamp, newest first;
     * timestamp has to be in the same units received_date is stored in.
     */
    fun getMessagesReceivedUntil(context: Context, accountId: Long, timestamp: Long): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<SMessage>()
        query(db, "MESSAGE", messageColumns,
                "account_id=? and received_date<=?",
                arrayOf(accountId.toString(), timestamp.toString()),
                "received_date desc").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Returns the first message in the folder whose mailid equals mailId, or null.
     * mailId.toString() on a null value gives the text "null", so a null mailId searches for that
     * text rather than for a NULL column.
     */
    fun findByFolderMailId(accountId: Long, folderId: Long, context: Context, mailId: String?): SMessage? {
        val db = getWritableDatabase(context)
        query(db, "MESSAGE", messageColumns,
                "account_id=? and folder_id=? and mailid=?",
                arrayOf(accountId.toString(), folderId.toString(), mailId.toString()),
                null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursorToMessage(cursor)
            }
        }
        return null
    }

    /**
     * Account-wide form of findByFolderMailId: the first message in any folder of the account with
     * that mailid, or null.
     */
    fun findByAccountMailId(context: Context, mailId: String, accountId: Long): SMessage? {
        query(getWritableDatabase(context), "MESSAGE", messageColumns,
                "account_id=? and mailid=?",
                arrayOf(accountId.toString(), mailId),
                null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursorToMessage(cursor)
            }
        }
        return null
    }

    /**
     * Summary form of getFilteredMessages, with the caller's orderBy in place of the fixed
     * received-date order and the same text-built limit tail.
     */
    fun getFilteredSummaries(context: Context, accountId: Long, args: ArrayList<Any>, offset: Int, limit: Int, orderBy: String): ArrayList<ReadOnlyMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<ReadOnlyMessage>()
        var selection: String
        var selectionArgs: Array<String>? = null

        if (accountId == -1L) {
            selection = "a.account_id = b.account_id and a.folder_id = b._id ${AttachmentDAO.buildTypeFilter(args)}"
        } else {
            selection = "a.account_id=? and a.account_id=b.account_id and a.folder_id = b._id${AttachmentDAO.buildTypeFilter(args)}"
            selectionArgs = arrayOf(accountId.toString())
        }

        query(db, "MESSAGE a, FOLDER b", aliasedSummaryColumns,
                selection, selectionArgs,
                "$orderBy limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToSummaryWithFolder(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Returns the first message in the account folder whose pop3_uid text equals uid, or null.
     */
    fun getMessageByPop3Uid(db: SQLiteDatabase, accountId: Long, folderId: Long, uid: String): SMessage? {
        query(db, "MESSAGE", messageColumns,
                "account_id=? and folder_id=? and pop3_uid=?",
                arrayOf(accountId.toString(), folderId.toString(), uid),
                null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursorToMessage(cursor)
            }
        }
        return null
    }

    /**
     * Moves into newFolderId every message of the account folder whose from_list contains
     * senderEmail anywhere and returns the number of rows changed. The match is a substring like,
     * so any from_list whose text includes the address matches. Only folder_id is written.
     */
    fun moveMessagesBySender(db: SQLiteDatabase, accountId: Long, folderId: Long, newFolderId: Long, senderEmail: String): Int {
        val cv = ContentValues()
        cv.put("folder_id", newFolderId)
        return update(db, "MESSAGE", cv,
                "account_id=? and folder_id=? and from_list like ?",
                arrayOf(accountId.toString(), folderId.toString(), "%${senderEmail}%"))
    }

    /**
     * Counts the account folder's MESSAGE rows with count(_id), which gives 0 for an empty folder.
     */
    fun countInFolder(context: Context, accountId: Long, folderId: Long): Int {
        val db = getWritableDatabase(context)
        query(db, "MESSAGE", arrayOf("count(_id)"),
                "account_id=? and folder_id=?",
                arrayOf(accountId.toString(), folderId.toString()),
                null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        }
        return 0
    }

    /**
     * Pages summaries of one account folder without a FOLDER join, so the rows use the unaliased
     * summaryColumns and cursorToSummary and carry no folder object. orderBy is written into the
     * clause as text before the limit.
     */
    fun getSummariesInFolder(offset: Int, limit: Int, folderId: Long, context: Context, orderBy: String, account: Account): ArrayList<ReadOnlyMessage> {
        val db = getWritableDatabase(context)
        val messages = ArrayList<ReadOnlyMessage>()
        query(db, "MESSAGE", summaryColumns,
                "account_id=? and folder_id=?",
                arrayOf(account.getId().toString(), folderId.toString()),
                "$orderBy limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToSummary(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Pages one account folder newest received first: offset 0 with pageSize 30 returns the 30
     * newest, offset 30 the next 30. The result is built as an ArrayList, which getFolderMessages
     * relies on.
     */
    fun getMessagesPage(db: SQLiteDatabase, accountId: Long, folderId: Long, offset: Int, pageSize: Int): List<SMessage> {
        val messages = ArrayList<SMessage>()
        query(db, "MESSAGE", messageColumns,
                "account_id=? and folder_id=?",
                arrayOf(accountId.toString(), folderId.toString()),
                "received_date desc limit $offset, $pageSize").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }
        return messages
    }

    /**
     * Updates only the columns present in values on the row with this id and returns the number of
     * rows changed, 0 when the id does not exist; the single-message update methods below all go
     * through here.
     */
    fun updateMessageById(db: SQLiteDatabase, messageId: Long, values: ContentValues): Int {
        return update(db, "MESSAGE", values, "_id=?", arrayOf(messageId.toString()))
    }

    /**
     * Pages messages whose folder type is either the given folder's type or the type
     * SFolderFactory maps DaumSentFolder to, across every account because no account condition is
     * added. When the given folder is itself of that sent type, both ? marks carry the same value.
     */
    override fun findAttachmentsByFolder(context: Context, folder: SFolder, offset: Int, limit: Int): ArrayList<SMessage> {
        val db = getWritableDatabase(context)
        val folderTypeId = SFolderFactory.idOf(folder.javaClass)
        val folderType = SFolderFactory.idOf(DaumSentFolder::class.java)
        val folders = ArrayList<SMessage>()
        query(db, "MESSAGE a, FOLDER b", aliasedMessageColumns,
                "a.account_id = b.account_id and a.folder_id = b._id and b.type in (?,?)",
                arrayOf(folderTypeId.toString(), folderType.toString()),
                "a.received_date desc limit $offset, $limit").use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    folders.add(cursorToMessage(cursor))
                } while (cursor.moveToNext())
            }
        }
        return folders
    }

    // The message-list queries under the names of the list DAO that UISyncManager reads through.
    override fun findUndownloadedAttachments(context: Context, accountId: Long, offset: Int, count: Int): ArrayList<SMessage> =
        getUnreadMessages(context, accountId, offset, count)

    override fun findDownloadedAttachments(context: Context, accountId: Long, offset: Int, count: Int): ArrayList<SMessage> =
        getFlaggedMessages(context, accountId, offset, count)

    override fun findAttachmentsByMessage(context: Context, accountId: Long, messageId: Long, offset: Int, count: Int): ArrayList<SMessage> =
        getFolderMessages(context, accountId, messageId, offset, count)

    /**
     * Forwards to getMessagesByFolderType, so the folder's isCombined decides whether one account
     * or all accounts are paged.
     */
    override fun findFolderAttachments(context: Context, folder: SFolder, offset: Int, count: Int): ArrayList<SMessage> =
        getMessagesByFolderType(context, folder, offset, count)

    override fun findAttachmentsByAccount(context: Context, accountId: Long, offset: Int, count: Int): ArrayList<SMessage> =
        getMessagesWithAttachments(context, accountId, offset, count)

    /**
     * messageIds reaches getFilteredMessages as the args of buildTypeFilter, which turns them into
     * the extra condition.
     */
    override fun findAttachmentsByMessageIds(context: Context, accountId: Long, messageIds: ArrayList<*>, offset: Int, count: Int): ArrayList<SMessage> =
        getFilteredMessages(context, accountId, messageIds, offset, count)

    companion object {
        private const val TAG = "MessageDAO"

        // Unqualified MESSAGE columns for single-table queries; each name is one cursorToMessage
        // reads, so removing one makes getColumnIndexOrThrow throw.
        @JvmField
        val messageColumns = arrayOf("_id", "account_id", "folder_id", "uid", "pop3_uid", "mailid", "thread_id", "msg_id", "in_reply_to", "message_references", "subject", "sent_date", "received_date", "from_list", "to_list", "cc_list", "bcc_list", "reply_to_list", "preview_text", "downloaded", "full_downloaded", "attachment_count", "mail_status", "originCode", "whySpam", "spam_link_hashcode", "size", "received_spf", "received_date_header", "is_pretend")
        // The same columns with the a alias, for joins with FOLDER b, where names such as _id and
        // account_id exist in both tables and would otherwise be ambiguous.
        @JvmField
        val aliasedMessageColumns = arrayOf("a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject", "a.sent_date", "a.received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.preview_text", "a.downloaded", "a.full_downloaded", "a.attachment_count", "a.mail_status", "a.originCode", "a.whySpam", "a.spam_link_hashcode", "a.size", "a.received_spf", "a.received_date_header", "is_pretend")
        // The aliased message columns plus folder columns renamed to the names
        // cursorToMessageWithFolder reads; b.folder_id becomes folder_id2 so it does not collide
        // with the message's folder_id. The last entry holds four column expressions in one
        // string, relying on the entries being joined into the select list with commas.
        @JvmField
        val aliasedMessageFolderColumns = arrayOf("a._id", "a.account_id", "a.folder_id", "a.uid", "a.pop3_uid", "a.mailid", "a.thread_id", "a.msg_id", "a.in_reply_to", "a.message_references", "a.subject", "a.sent_date", "a.received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.preview_text", "a.downloaded", "a.full_downloaded", "a.attachment_count", "a.mail_status", "a.originCode", "a.whySpam", "a.spam_link_hashcode", "a.size", "a.received_spf", "a.received_date_header", "is_pretend", "b.name folder_name", "b.type folder_type, b.total_count total_count, b.unread_count unread_count, b.folder_id folder_id2")
        // Table-qualified form for the three-table join in searchMessagesWithAttachments; it
        // carries the same renamed folder columns, so cursorToMessageWithFolder can read it, plus
        // two ATTACHMENT columns that no converter here reads.
        @JvmField
        val qualifiedMessageAttachmentColumns = arrayOf("MESSAGE._id", "MESSAGE.account_id", "MESSAGE.folder_id", "MESSAGE.uid", "MESSAGE.pop3_uid", "MESSAGE.mailid", "MESSAGE.thread_id", "MESSAGE.msg_id", "MESSAGE.in_reply_to", "MESSAGE.message_references", "MESSAGE.subject", "MESSAGE.sent_date", "MESSAGE.received_date", "MESSAGE.from_list", "MESSAGE.to_list", "MESSAGE.cc_list", "MESSAGE.bcc_list", "MESSAGE.reply_to_list", "MESSAGE.preview_text", "MESSAGE.downloaded", "MESSAGE.full_downloaded", "MESSAGE.attachment_count", "MESSAGE.mail_status", "MESSAGE.originCode", "MESSAGE.whySpam", "MESSAGE.spam_link_hashcode", "MESSAGE.size", "MESSAGE.received_spf", "MESSAGE.received_date_header", "MESSAGE.is_pretend", "FOLDER.name folder_name", "FOLDER.type folder_type, FOLDER.total_count total_count, FOLDER.unread_count unread_count", "FOLDER.folder_id folder_id2", "ATTACHMENT.message_id", "ATTACHMENT.filename")
        // Exactly the MESSAGE columns cursorToSummary reads; preview_text, thread_id,
        // attachment_count and the reply and reference headers are left out of summaries.
        @JvmField
        val summaryColumns = arrayOf("_id", "account_id", "folder_id", "uid", "mailid", "msg_id", "subject", "received_date", "from_list", "to_list", "cc_list", "bcc_list", "reply_to_list", "downloaded", "full_downloaded", "mail_status", "originCode", "whySpam", "size")
        // Aliased summary columns plus the same renamed folder columns, for
        // cursorToSummaryWithFolder.
        @JvmField
        val aliasedSummaryColumns = arrayOf("a._id", "a.account_id", "a.folder_id", "a.uid", "a.mailid", "a.msg_id", "a.subject", "a.received_date", "a.from_list", "a.to_list", "a.cc_list", "a.bcc_list", "a.reply_to_list", "a.downloaded", "a.full_downloaded", "a.mail_status", "a.originCode", "a.whySpam", "a.size", "b.name folder_name", "b.type folder_type, b.total_count total_count, b.unread_count unread_count, b.folder_id folder_id2")
        @JvmField
        val countColumns = arrayOf("count(1)")

        // The one MessageDao the companion builds; INSTANCE and getInstance() hand out this same
        // object.
        @JvmField
        val instance = MessageDao()

        /** The other names the callers use for the shared instance. */
        @JvmField
        val INSTANCE = instance

        @JvmStatic
        fun getInstance(): MessageDao = instance

        // Builds column values for rewriting a message's stored headers and state. It leaves out
        // account_id, folder_id, pop3_uid, thread_id, originCode and whySpam, so an update from it
        // keeps the row's account, folder and thread. The four address lists are parsed and
        // rejoined by MailStringUtils rather than stored as given, while reply_to_list is stored
        // as given.
        @JvmStatic
        fun toContentValues(message: SMessage): ContentValues {
            val values = ContentValues()
            values.put("subject", message.subject)
            values.put("sent_date", message.sentDate)
            values.put("received_date", message.getReceivedDate())
            values.put("from_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.from)))
            values.put("to_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.to)))
            values.put("cc_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.cc)))
            values.put("bcc_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.bcc)))
            values.put("reply_to_list", message.replyTo)
            values.put("attachment_count", message.attachmentCount)
            values.put("in_reply_to", message.inReplyTo)
            values.put("message_references", message.references)
            values.put("msg_id", message.getMsgId())
            values.put("size", message.size)
            values.put("received_spf", message.getReceivedSpf())
            values.put("received_date_header", message.getReceivedDateFromHeader())
            // is_pretend is stored as 1 or 0 and read back as true for any value above 0.
            values.put("is_pretend", if (message.isPretend) 1 else 0)
            // Preview text is stored as MailTextUtils.toHexString of the long preview; the cursor
            // converters undo it with decodeHexUtf8, and searchMessages matches it in hex form.
            values.put("preview_text", MailTextUtils.toHexString(message.getPreviewTextLong()))
            values.put("downloaded", message.isDownloaded)
            values.put("full_downloaded", message.isFullDownloaded)
            values.put("mail_status", message.mailStatusMask)
            values.put("spam_link_hashcode", message.getSpamLinkHashCode())
            values.put("uid", message.getUid())
            values.put("mailid", message.mailId)
            return values
        }

        // Builds every column a new MESSAGE row needs, for insertMessage: all values of
        // toContentValues plus originCode, whySpam, account_id, folder_id, pop3_uid and thread_id.
        @JvmStatic
        fun toFullContentValues(message: SMessage): ContentValues {
            val values = ContentValues()
            values.put("subject", message.subject)
            values.put("sent_date", message.sentDate)
            values.put("received_date", message.getReceivedDate())
            values.put("from_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.from)))
            values.put("to_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.to)))
            values.put("cc_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.cc)))
            values.put("bcc_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.bcc)))
            values.put("reply_to_list", message.replyTo)
            values.put("attachment_count", message.attachmentCount)
            values.put("in_reply_to", message.inReplyTo)
            values.put("message_references", message.references)
            values.put("msg_id", message.getMsgId())
            values.put("originCode", message.originCode)
            values.put("whySpam", message.whySpam)
            values.put("size", message.size)
            values.put("received_spf", message.getReceivedSpf())
            values.put("received_date_header", message.getReceivedDateFromHeader())
            values.put("is_pretend", if (message.isPretend) 1 else 0)
            values.put("preview_text", MailTextUtils.toHexString(message.getPreviewTextLong()))
            values.put("downloaded", message.isDownloaded)
            values.put("full_downloaded", message.isFullDownloaded)
            values.put("spam_link_hashcode", message.getSpamLinkHashCode())
            values.put("account_id", message.accountId)
            values.put("folder_id", message.folderId)
            values.put("uid", message.getUid())
            values.put("pop3_uid", message.pop3Uid)
            values.put("mailid", message.mailId)
            values.put("thread_id", message.getThreadId())
            values.put("mail_status", message.mailStatusMask)
            return values
        }

        // Maps a row holding every messageColumns column plus folder_type, folder_name,
        // total_count, unread_count and folder_id2 into an SMessage with an attached folder.
        // Columns are found by name, so it fits both aliasedMessageFolderColumns and
        // qualifiedMessageAttachmentColumns; a row missing any of them makes getColumnIndexOrThrow
        // throw IllegalArgumentException.
        @JvmStatic
        fun cursorToMessageWithFolder(cursor: Cursor): SMessage {
            val message = SMessage()
            message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            message.accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"))
            message.folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"))
            message.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")))
            message.pop3Uid = cursor.getString(cursor.getColumnIndexOrThrow("pop3_uid"))
            message.mailId = cursor.getString(cursor.getColumnIndexOrThrow("mailid"))
            message.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")))
            message.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")))
            message.inReplyTo = cursor.getString(cursor.getColumnIndexOrThrow("in_reply_to"))
            message.references = cursor.getString(cursor.getColumnIndexOrThrow("message_references"))
            message.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"))
            message.sentDate = cursor.getLong(cursor.getColumnIndexOrThrow("sent_date"))
            message.setReceivedDate(cursor.getLong(cursor.getColumnIndexOrThrow("received_date")))
            message.from = cursor.getString(cursor.getColumnIndexOrThrow("from_list"))
            message.to = cursor.getString(cursor.getColumnIndexOrThrow("to_list"))
            message.cc = cursor.getString(cursor.getColumnIndexOrThrow("cc_list"))
            message.bcc = cursor.getString(cursor.getColumnIndexOrThrow("bcc_list"))
            message.replyTo = cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list"))
            message.setPreviewTextLong(MailTextUtils.decodeHexUtf8(cursor.getString(cursor.getColumnIndexOrThrow("preview_text"))))
            // downloaded and full_downloaded are read as true for any value above 0.
            message.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0)
            message.setFullDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0)
            message.attachmentCount = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_count"))
            message.mailStatusMask = cursor.getLong(cursor.getColumnIndexOrThrow("mail_status"))
            message.originCode = cursor.getString(cursor.getColumnIndexOrThrow("originCode"))
            message.whySpam = cursor.getString(cursor.getColumnIndexOrThrow("whySpam"))
            message.setSpamLinkHashCode(cursor.getString(cursor.getColumnIndexOrThrow("spam_link_hashcode")))
            message.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))
            message.setReceivedSpf(cursor.getString(cursor.getColumnIndexOrThrow("received_spf")))
            message.setReceivedDateFromHeader(cursor.getLong(cursor.getColumnIndexOrThrow("received_date_header")))
            message.isPretend = cursor.getInt(cursor.getColumnIndexOrThrow("is_pretend")) > 0

            // The folder object is built from folder_type by SFolderFactory, then given the
            // message's account and folder row ids and the folder columns of the same row.
            val folder = SFolderFactory.createFolder(cursor.getInt(cursor.getColumnIndexOrThrow("folder_type")))
            folder.setAccountId(message.accountId)
            folder.setId(message.folderId)
            folder.setName(cursor.getString(cursor.getColumnIndexOrThrow("folder_name")))
            folder.setTotalCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_count")))
            folder.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("unread_count")))
            // folder_id2 is FOLDER.folder_id, read as text and kept apart from the numeric row id
            // set just above.
            folder.setFolderId(cursor.getString(cursor.getColumnIndexOrThrow("folder_id2")))
            message.folder = folder
            return message
        }

        // Summary counterpart of cursorToMessageWithFolder: reads the aliasedSummaryColumns set
        // into a ReadOnlyMessage and attaches the folder the same way, reading no preview, thread
        // or attachment columns.
        @JvmStatic
        fun cursorToSummaryWithFolder(cursor: Cursor): ReadOnlyMessage {
            val message = ReadOnlyMessage()
            message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            message.accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"))
            message.folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"))
            message.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")))
            message.mailId = cursor.getString(cursor.getColumnIndexOrThrow("mailid"))
            message.msgId = cursor.getString(cursor.getColumnIndexOrThrow("msg_id"))
            message.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"))
            message.setReceivedDate(cursor.getLong(cursor.getColumnIndexOrThrow("received_date")))
            message.from = cursor.getString(cursor.getColumnIndexOrThrow("from_list"))
            message.to = cursor.getString(cursor.getColumnIndexOrThrow("to_list"))
            message.cc = cursor.getString(cursor.getColumnIndexOrThrow("cc_list"))
            message.bcc = cursor.getString(cursor.getColumnIndexOrThrow("bcc_list"))
            message.replyTo = cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list"))
            message.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0)
            message.setFullDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0)
            message.mailStatusMask = cursor.getLong(cursor.getColumnIndexOrThrow("mail_status"))
            message.originCode = cursor.getString(cursor.getColumnIndexOrThrow("originCode"))
            message.whySpam = cursor.getString(cursor.getColumnIndexOrThrow("whySpam"))
            message.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))

            val folder = SFolderFactory.createFolder(cursor.getInt(cursor.getColumnIndexOrThrow("folder_type")))
            folder.setAccountId(message.accountId)
            folder.setId(message.folderId)
            folder.setName(cursor.getString(cursor.getColumnIndexOrThrow("folder_name")))
            folder.setTotalCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_count")))
            folder.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("unread_count")))
            folder.setFolderId(cursor.getString(cursor.getColumnIndexOrThrow("folder_id2")))
            message.folder = folder
            return message
        }

        // Maps a row holding every messageColumns column, found by name, into an SMessage with no
        // folder attached; it is also used for rows selected with aliasedMessageColumns.
        @JvmStatic
        fun cursorToMessage(cursor: Cursor): SMessage {
            val message = SMessage()
            message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            message.accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"))
            message.folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"))
            message.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")))
            message.pop3Uid = cursor.getString(cursor.getColumnIndexOrThrow("pop3_uid"))
            message.mailId = cursor.getString(cursor.getColumnIndexOrThrow("mailid"))
            message.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")))
            message.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")))
            message.inReplyTo = cursor.getString(cursor.getColumnIndexOrThrow("in_reply_to"))
            message.references = cursor.getString(cursor.getColumnIndexOrThrow("message_references"))
            message.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"))
            message.sentDate = cursor.getLong(cursor.getColumnIndexOrThrow("sent_date"))
            message.setReceivedDate(cursor.getLong(cursor.getColumnIndexOrThrow("received_date")))
            message.from = cursor.getString(cursor.getColumnIndexOrThrow("from_list"))
            message.to = cursor.getString(cursor.getColumnIndexOrThrow("to_list"))
            message.cc = cursor.getString(cursor.getColumnIndexOrThrow("cc_list"))
            message.bcc = cursor.getString(cursor.getColumnIndexOrThrow("bcc_list"))
            message.replyTo = cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list"))
            message.setPreviewTextLong(MailTextUtils.decodeHexUtf8(cursor.getString(cursor.getColumnIndexOrThrow("preview_text"))))
            message.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0)
            message.setFullDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0)
            message.attachmentCount = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_count"))
            message.mailStatusMask = cursor.getLong(cursor.getColumnIndexOrThrow("mail_status"))
            message.originCode = cursor.getString(cursor.getColumnIndexOrThrow("originCode"))
            message.whySpam = cursor.getString(cursor.getColumnIndexOrThrow("whySpam"))
            message.setSpamLinkHashCode(cursor.getString(cursor.getColumnIndexOrThrow("spam_link_hashcode")))
            message.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))
            message.setReceivedSpf(cursor.getString(cursor.getColumnIndexOrThrow("received_spf")))
            message.setReceivedDateFromHeader(cursor.getLong(cursor.getColumnIndexOrThrow("received_date_header")))
            message.isPretend = cursor.getInt(cursor.getColumnIndexOrThrow("is_pretend")) > 0
            return message
        }

        // Maps a summaryColumns row into a ReadOnlyMessage without a folder; getSummariesInFolder
        // uses it, where no FOLDER join exists.
        @JvmStatic
        fun cursorToSummary(cursor: Cursor): ReadOnlyMessage {
            val message = ReadOnlyMessage()
            message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            message.accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"))
            message.folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"))
            message.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")))
            message.mailId = cursor.getString(cursor.getColumnIndexOrThrow("mailid"))
            message.msgId = cursor.getString(cursor.getColumnIndexOrThrow("msg_id"))
            message.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"))
            message.setReceivedDate(cursor.getLong(cursor.getColumnIndexOrThrow("received_date")))
            message.from = cursor.getString(cursor.getColumnIndexOrThrow("from_list"))
            message.to = cursor.getString(cursor.getColumnIndexOrThrow("to_list"))
            message.cc = cursor.getString(cursor.getColumnIndexOrThrow("cc_list"))
            message.bcc = cursor.getString(cursor.getColumnIndexOrThrow("bcc_list"))
            message.replyTo = cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list"))
            message.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0)
            message.setFullDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0)
            message.mailStatusMask = cursor.getLong(cursor.getColumnIndexOrThrow("mail_status"))
            message.originCode = cursor.getString(cursor.getColumnIndexOrThrow("originCode"))
            message.whySpam = cursor.getString(cursor.getColumnIndexOrThrow("whySpam"))
            message.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))
            return message
        }

        @JvmStatic
        fun deleteMessageFiles(context: Context, messageIds: LongArray) {
            // For each id, the internal and the external mail data directory MessageUtils returns
            // for it are deleted recursively; database rows are left alone.
            for (id in messageIds) {
                val internalDir = MessageUtils.getInternalMailDataDir(context, id)
                FileUtil.deleteRecursively(File(internalDir), true)
                val externalDir = MessageUtils.getExternalMailDataDir(id)
                FileUtil.deleteRecursively(File(externalDir), true)
                FileUtil.fileSizeByPath(MessageUtils.getInternalMailDataDir(context, id))
            }
        }
    }

    /**
     * Writes only mail_status from the message's current mask; the message must carry the row id
     * set by insertMessage or read from a cursor.
     */
    fun updateMailStatus(db: SQLiteDatabase, message: SMessage) {
        val messageId = message.id
        val cv = ContentValues()
        cv.put("mail_status", message.mailStatusMask)
        updateMessageById(db, messageId, cv)
    }

    /**
     * Refreshes status, subject, size, spam fields, folder and sender of an existing row and
     * clears both download flags, so the row reads as not downloaded until those flags are set
     * again. The sender goes through the same parse and join as on insert.
     */
    fun resetDownloadState(db: SQLiteDatabase, message: SMessage) {
        val messageId = message.id
        val cv = ContentValues()
        cv.put("mail_status", message.mailStatusMask)
        cv.put("subject", message.subject)
        cv.put("size", message.size)
        cv.put("originCode", message.originCode)
        cv.put("whySpam", message.whySpam)
        cv.put("folder_id", message.folderId)
        cv.put("from_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.from)))
        cv.put("downloaded", false)
        cv.put("full_downloaded", false)
        updateMessageById(db, messageId, cv)
    }

    /**
     * Writes only thread_id, so getThreadMessages groups the message under its new thread from
     * then on.
     */
    fun updateThreadId(db: SQLiteDatabase, message: SMessage) {
        val messageId = message.id
        val cv = ContentValues()
        cv.put("thread_id", message.getThreadId())
        updateMessageById(db, messageId, cv)
    }

    /**
     * Same refresh as resetDownloadState without subject and the two download flags, which keep
     * their stored values.
     */
    fun updateMessageFields(db: SQLiteDatabase, message: SMessage) {
        val messageId = message.id
        val cv = ContentValues()
        cv.put("mail_status", message.mailStatusMask)
        cv.put("size", message.size)
        cv.put("originCode", message.originCode)
        cv.put("whySpam", message.whySpam)
        cv.put("folder_id", message.folderId)
        cv.put("from_list", MailStringUtils.joinAddresses(MailStringUtils.parseAddresses(message.from)))
        updateMessageById(db, messageId, cv)
    }

    /**
     * Writes each attachment as an ATTACHMENT row keyed by the message's row id and the
     * attachment's index as seq: an existing row with that pair is updated, otherwise a new row is
     * inserted. Example: message 10 with attachments of index 0 and 1 looks up (10, 0) and (10, 1)
     * and inserts or updates each. message.id must already be set, as insertMessage does.
     */
    fun saveAttachments(db: SQLiteDatabase, message: SMessage, attachments: List<Attachment>) {
        for (attachment in attachments) {
            val filename = attachment.filename
            val sectionId = attachment.sectionId
            Logger2.printLog(Log.VERBOSE, TAG, "[cinnamon sync] update attachment:$filename aid:$sectionId")

            if (!TextUtils.isEmpty(null)) {
                val savedDir = MessageUtils.getExternalMailDataDir(message.accountId)
                attachment.setSavedDir(savedDir)
            }

            // The same values serve both the update and the insert, so an update also rewrites
            // message_id, account_id and seq with the values it is keyed on.
            val cv = ContentValues()
            cv.put("message_id", message.id)
            cv.put("account_id", message.accountId)
            val seq = attachment.index
            cv.put("seq", seq)
            cv.put("filename", attachment.filename)
            cv.put("size", attachment.size)
            cv.put("content_type", attachment.contentType)
            cv.put("content_id", attachment.contentId)
            cv.put("disposition", attachment.disposition)
            cv.put("section_id", sectionId)
            cv.put("downloaded", attachment.downloaded)
            cv.put("save_path", attachment.savedDir)

            // The lookup cursor stays open while the insert or update runs and is closed by use
            // once that call returns.
            try {
                query(db, "ATTACHMENT", AttachmentDAO.ATTACHMENT_COLUMNS,
                        "message_id=? and seq=?",
                        arrayOf(message.id.toString(), seq.toString()),
                        null).use { cursor ->
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        updateAttachment(db, message, seq, cv)
                    } else {
                        insert(db, "ATTACHMENT", cv)
                    }
                }
            } catch (e: SQLiteConstraintException) {
                // When the insert raises SQLiteConstraintException, it is logged with the
                // message's id, mail id, uid and seq, and the same values are written as an update
                // on (message_id, seq) instead.
                Logger2.error("SQLiteConstraintException occur [message " + message.id + "/" + message.mailId + "/" + message.getUid() + "] seq:" + seq)
                updateAttachment(db, message, seq, cv)
            }
        }
    }

    /**
     * Updates the ATTACHMENT row of this message with this seq, the (message_id, seq) pair that
     * saveAttachments and markAttachmentDownloaded key on. It returns nothing, so a missing row
     * goes unnoticed by the caller.
     */
    fun updateAttachment(db: SQLiteDatabase, message: SMessage, seq: Int, cv: ContentValues) {
        update(db, "ATTACHMENT", cv,
                "message_id=? and seq=?",
                arrayOf(message.id.toString(), seq.toString()))
    }
}
