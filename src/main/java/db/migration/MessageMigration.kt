/*
 * Copies one message row from a source cursor into the MESSAGE table of the given database, using
 * one of two column layouts chosen by variant. Both paths read the cursor's current row by column
 * name, build a ContentValues, insert it and return true. The cursor is neither moved nor closed,
 * so the caller must position it on each row. Variant 0 copies seen, flags and status as they are.
 * Every other variant leaves those three columns out, copies is_pretend, and packs seen, flags and
 * status into a single mail_status bit mask.
 */
package db.migration

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import app.ui.Logger2

import net.daum.android.mail.MailApplication

/**
 * Works as a function from a database and a positioned cursor to a Boolean, so an instance can be
 * passed wherever such a function is expected. A variant of 0 selects the legacy layout, and any
 * other value selects the current one.
 */
class MessageMigration(val variant: Int) : (SQLiteDatabase, Cursor) -> Boolean {
    companion object {
        @JvmField
        val LEGACY = MessageMigration(0)
        @JvmField
        val CURRENT = MessageMigration(1)
    }

    /**
     * Each column is read with getColumnIndexOrThrow, so a source row that lacks any listed column
     * throws IllegalArgumentException before anything is inserted.
     */
    override fun invoke(database: SQLiteDatabase, cursor: Cursor): Boolean {
        if (variant == 0) {
            val values = ContentValues()
            values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
            values.put("account_id", cursor.getLong(cursor.getColumnIndexOrThrow("account_id")))
            values.put("folder_id", cursor.getLong(cursor.getColumnIndexOrThrow("folder_id")))
            values.put("uid", cursor.getLong(cursor.getColumnIndexOrThrow("uid")))
            values.put("pop3_uid", cursor.getString(cursor.getColumnIndexOrThrow("pop3_uid")))
            values.put("mailid", cursor.getString(cursor.getColumnIndexOrThrow("mailid")))
            values.put("thread_id", cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")))
            values.put("msg_id", cursor.getString(cursor.getColumnIndexOrThrow("msg_id")))
            values.put("in_reply_to", cursor.getString(cursor.getColumnIndexOrThrow("in_reply_to")))
            values.put("message_references", cursor.getString(cursor.getColumnIndexOrThrow("message_references")))
            values.put("subject", cursor.getString(cursor.getColumnIndexOrThrow("subject")))
            values.put("sent_date", cursor.getLong(cursor.getColumnIndexOrThrow("sent_date")))
            values.put("received_date", cursor.getLong(cursor.getColumnIndexOrThrow("received_date")))
            values.put("received_date_header", cursor.getLong(cursor.getColumnIndexOrThrow("received_date_header")))
            values.put("flags", cursor.getString(cursor.getColumnIndexOrThrow("flags")))
            values.put("from_list", cursor.getString(cursor.getColumnIndexOrThrow("from_list")))
            values.put("to_list", cursor.getString(cursor.getColumnIndexOrThrow("to_list")))
            values.put("cc_list", cursor.getString(cursor.getColumnIndexOrThrow("cc_list")))
            values.put("bcc_list", cursor.getString(cursor.getColumnIndexOrThrow("bcc_list")))
            values.put("reply_to_list", cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list")))
            // Integer columns become booleans through the > 0 test, so both 0 and negative values
            // are stored as false.
            values.put("seen", cursor.getInt(cursor.getColumnIndexOrThrow("seen")) > 0)
            values.put("status", cursor.getString(cursor.getColumnIndexOrThrow("status")))
            values.put("preview_text", cursor.getString(cursor.getColumnIndexOrThrow("preview_text")))
            values.put("attachment_count", cursor.getLong(cursor.getColumnIndexOrThrow("attachment_count")))
            values.put("downloaded", cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0)
            values.put("full_downloaded", cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0)
            // originCode is kept only when it is exactly one character long. A null value, an
            // empty value or a longer one such as "AB" is stored as "", while a value such as "S"
            // is copied unchanged.
            val originCode = cursor.getString(cursor.getColumnIndexOrThrow("originCode"))
            if (originCode == null || originCode.length != 1) {
                values.put("originCode", "")
            } else {
                values.put("originCode", cursor.getString(cursor.getColumnIndexOrThrow("originCode")))
            }
            values.put("whySpam", cursor.getString(cursor.getColumnIndexOrThrow("whySpam")))
            values.put("size", cursor.getLong(cursor.getColumnIndexOrThrow("size")))
            values.put("received_spf", cursor.getString(cursor.getColumnIndexOrThrow("received_spf")))
            // insert returns the new row id, or -1 on failure. That id is used only in the log
            // line below and does not affect the true result.
            val newId = database.insert("MESSAGE", null, values)
            // This logging runs only while MailApplication.debugForceLog is true, and it reads _id
            // and subject from the cursor a second time.
            if (MailApplication.debugForceLog) {
                Logger2.printLog(Log.VERBOSE, "DatabaseUtil", "migrate ${cursor.getLong(cursor.getColumnIndexOrThrow("_id"))} to $newId s:${cursor.getString(cursor.getColumnIndexOrThrow("subject"))}")
            }
            return true
        }
        // The current layout copies the same columns as above except seen, flags and status, which
        // are folded into mail_status further down.
        val values = ContentValues()
        values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
        values.put("account_id", cursor.getLong(cursor.getColumnIndexOrThrow("account_id")))
        values.put("folder_id", cursor.getLong(cursor.getColumnIndexOrThrow("folder_id")))
        values.put("uid", cursor.getLong(cursor.getColumnIndexOrThrow("uid")))
        values.put("pop3_uid", cursor.getString(cursor.getColumnIndexOrThrow("pop3_uid")))
        values.put("mailid", cursor.getString(cursor.getColumnIndexOrThrow("mailid")))
        values.put("thread_id", cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")))
        values.put("msg_id", cursor.getString(cursor.getColumnIndexOrThrow("msg_id")))
        values.put("in_reply_to", cursor.getString(cursor.getColumnIndexOrThrow("in_reply_to")))
        values.put("message_references", cursor.getString(cursor.getColumnIndexOrThrow("message_references")))
        values.put("subject", cursor.getString(cursor.getColumnIndexOrThrow("subject")))
        values.put("sent_date", cursor.getLong(cursor.getColumnIndexOrThrow("sent_date")))
        values.put("received_date", cursor.getLong(cursor.getColumnIndexOrThrow("received_date")))
        values.put("received_date_header", cursor.getLong(cursor.getColumnIndexOrThrow("received_date_header")))
        values.put("from_list", cursor.getString(cursor.getColumnIndexOrThrow("from_list")))
        values.put("to_list", cursor.getString(cursor.getColumnIndexOrThrow("to_list")))
        values.put("cc_list", cursor.getString(cursor.getColumnIndexOrThrow("cc_list")))
        values.put("bcc_list", cursor.getString(cursor.getColumnIndexOrThrow("bcc_list")))
        values.put("reply_to_list", cursor.getString(cursor.getColumnIndexOrThrow("reply_to_list")))
        values.put("preview_text", cursor.getString(cursor.getColumnIndexOrThrow("preview_text")))
        values.put("attachment_count", cursor.getLong(cursor.getColumnIndexOrThrow("attachment_count")))
        values.put("downloaded", cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) > 0)
        values.put("full_downloaded", cursor.getInt(cursor.getColumnIndexOrThrow("full_downloaded")) > 0)
        val originCode = cursor.getString(cursor.getColumnIndexOrThrow("originCode"))
        if (originCode == null || originCode.length != 1) {
            values.put("originCode", "")
        } else {
            values.put("originCode", cursor.getString(cursor.getColumnIndexOrThrow("originCode")))
        }
        values.put("whySpam", cursor.getString(cursor.getColumnIndexOrThrow("whySpam")))
        values.put("size", cursor.getLong(cursor.getColumnIndexOrThrow("size")))
        values.put("received_spf", cursor.getString(cursor.getColumnIndexOrThrow("received_spf")))
        // Only this layout reads is_pretend, so a source without that column fails on this path
        // alone.
        values.put("is_pretend", cursor.getInt(cursor.getColumnIndexOrThrow("is_pretend")) > 0)

        // Derive mail_status bit flags from the legacy seen, flags and status columns
        val seenValue = cursor.getLong(cursor.getColumnIndexOrThrow("seen"))
        // Only a positive seen value counts as seen. This path reads the column as a long, while
        // the legacy path reads it as an int.
        val isSeen = seenValue > 0
        val flagsIndex = cursor.getColumnIndexOrThrow("flags")
        // A row counts as flagged only when flags is exactly "Y"; a null value, "y" or any other
        // text leaves it unflagged.
        val isFlagged = (if (cursor.isNull(flagsIndex)) null else cursor.getString(flagsIndex)) == "Y"
        val statusIndex = cursor.getColumnIndexOrThrow("status")
        val status = if (cursor.isNull(statusIndex)) null else cursor.getString(statusIndex)
        // A null status becomes "", which falls into the else branch of the when below and yields
        // 0.
        val statusVal = status ?: ""
        // The status code picks one base bit: EP gives 8, O gives 8192, W gives 4096, F gives
        // 16384, X gives 32768, and anything else gives 0. Bit 1 is then cleared for a seen row
        // and set for an unseen one. For example, status "O" with seen 0 gives 8192 or 1 = 8193,
        // and status "W" with seen 1 stays 4096.
        val mailStatusBits = (
                when (statusVal) { "EP" -> 8L; "O" -> 8192L; "W" -> 4096L; "F" -> 16384L; "X" -> 32768L; else -> 0L }
                ).run { if (isSeen) (1L.inv() and this) else (1L or this) }

        // Bit 2 follows isFlagged. Continuing the example, 8193 becomes 8195 when flags is "Y" and
        // stays 8193 otherwise.
        val mailStatus = (if (isFlagged) (mailStatusBits or 2L) else (mailStatusBits and 2L.inv()))

        values.put("mail_status", mailStatus)
        val newId = database.insert("MESSAGE", null, values)
        // This log line also shows the computed mail_status, read back out of values.
        if (MailApplication.debugForceLog) {
            Logger2.printLog(Log.VERBOSE, "DatabaseUtil", "migrate ${cursor.getLong(cursor.getColumnIndexOrThrow("_id"))} to $newId s:${cursor.getString(cursor.getColumnIndexOrThrow("subject"))} mailStatus:${values.get("mail_status")}")
        }
        return true
    }
}
