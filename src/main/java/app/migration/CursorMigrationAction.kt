/*
 * Row handler that forEachRow calls once per cursor row, with kind choosing what happens to the
 * row. Kinds 0 and 1 read a MESSAGE row, log its id, subject, mail_status in hex and
 * attachment_count, then set downloaded to 0 through MessageDao. They differ only in the log label
 * and let exceptions escape. Kind 2 and any other value read an ACCOUNT row and rewrite its
 * account_type from a TokenType key, logging and swallowing errors so that one bad row does not
 * stop the loop.
 */
package app.migration

import android.util.Log
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.dao.MessageDao
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.maskEmail
import app.write.address.EmailUtils
import auth.token.TokenType

class CursorMigrationAction(
    val database: SQLiteDatabase,
    val kind: Int,
) : (Cursor) -> Unit {

    /**
     * Columns are looked up with getColumnIndexOrThrow, so a cursor lacking a column throws
     * IllegalArgumentException. In kinds 0 and 1 that exception reaches the caller's transaction.
     */
    fun migrateRow(cursor: Cursor) {
        val plainType = TokenType.PLAIN
        val daumPlainType = TokenType.DAUM_COOKIE
        val daumWebKeyHashType = TokenType.DAUM_COMBINED_COOKIE
        when (kind) {
            0 -> {
                val id: Long = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                val statusFlags = cursor.getLong(cursor.getColumnIndexOrThrow("mail_status"))
                val subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"))
                val rawAttachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachment_count"))
                val statusHex = java.lang.Long.toHexString(statusFlags)
                Logger2.verbose(
                    "[migration] Example attachment count migration 11 $id $subject mail_status=$statusHex attachment_count=$rawAttachmentCount",
                )
                val values = ContentValues().apply { put("downloaded", 0) }
                MessageDao.instance.updateMessageById(database, id, values)
            }

            1 -> {
                val id: Long = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                val statusFlags = cursor.getLong(cursor.getColumnIndexOrThrow("mail_status"))
                val subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"))
                val attachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachment_count"))
                val statusHex = java.lang.Long.toHexString(statusFlags)
                Logger2.verbose(
                    "[migration] Example attachment count migration 22 $id $subject mail_status=$statusHex attachment_count=$attachmentCount",
                )
                val values = ContentValues().apply { put("downloaded", 0) }
                MessageDao.instance.updateMessageById(database, id, values)
            }

            2 -> {
                try {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                    val email = cursor.getString(cursor.getColumnIndexOrThrow("email"))
                    val rawUserId = cursor.getString(cursor.getColumnIndexOrThrow("incoming_userid"))
                    val imapType = cursor.getInt(cursor.getColumnIndexOrThrow("incoming_type"))
                    // Example choices: incoming_type 2 with a user id that EmailUtils.isValidEmail
                    // accepts gives DAUM_COMBINED_COOKIE's key. Incoming_type 2 with a rejected
                    // id, or a check that throws, gives DAUM_COOKIE's key. Any other incoming_type
                    // gives PLAIN's key.
                    val migratedType =
                        if (imapType == 2) {
                            val isEmailLike: Boolean? =
                                try {
                                    EmailUtils.isValidEmail(rawUserId)
                                } catch (tr: Throwable) {
                                    // A NotModifiedException is logged at debug level and any
                                    // other throwable as an error. Both turn the check into null,
                                    // which counts as not an email.
                                    if (tr is NotModifiedException) {
                                        Logger2.debug("extension", "tryOrNull " + tr.localizedMessage)
                                    } else {
                                        Logger2.error("extension", "tryOrNull", tr)
                                    }
                                    null
                                }
                            if (isEmailLike == true) daumWebKeyHashType.key else daumPlainType.key
                        } else {
                            plainType.key
                        }
                    val values = ContentValues().apply { put("account_type", migratedType) }
                    // Only account_type is written here; the row is matched by the _id text read
                    // above.
                    database.update("ACCOUNT", values, "_id=$id", null)
                    Logger2.printLog(Log.INFO, "DatabaseUtil", "[SQL] 134 migration ${email.maskEmail()} to $migratedType success")
                } catch (tr: Throwable) {
                    Logger2.error("extension", "tryIgnore", tr)
                }
            }

            else -> {
                try {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                    val email = cursor.getString(cursor.getColumnIndexOrThrow("email"))
                    val rawUserId = cursor.getString(cursor.getColumnIndexOrThrow("incoming_userid"))
                    val incomingImap = cursor.getInt(cursor.getColumnIndexOrThrow("incoming_imap"))
                    val accountType =
                        if (incomingImap == 2) {
                            val isEmailLike: Boolean? =
                                try {
                                    EmailUtils.isValidEmail(rawUserId)
                                } catch (tr: Throwable) {
                                    if (tr is NotModifiedException) {
                                        Logger2.debug("extension", "tryOrNull " + tr.localizedMessage)
                                    } else {
                                        Logger2.error("extension", "tryOrNull", tr)
                                    }
                                    null
                                }
                            if (isEmailLike == true) daumWebKeyHashType.key else daumPlainType.key
                        } else {
                            plainType.key
                        }
                    Logger2.printLog(Log.INFO, "DatabaseUtil", "[SQL] 134 migration incomingType:$incomingImap")
                    Logger2.printLog(Log.INFO, "DatabaseUtil", "[SQL] 134 migration accountType:$accountType")
                    // Besides account_type, the incoming_imap value is copied into incoming_type.
                    // The row then carries the column that kind 2 reads.
                    val values = ContentValues().apply {
                        put("incoming_type", incomingImap)
                        put("account_type", accountType)
                    }
                    database.update("ACCOUNT", values, "_id=$id", null)
                    Logger2.printLog(Log.INFO, "DatabaseUtil", "[SQL] 134 migration ${email.maskEmail()} to $accountType success (oldver)")
                } catch (tr: Throwable) {
                    Logger2.error("extension", "tryIgnore", tr)
                }
            }
        }
    }

    /**
     * Lets an instance be passed directly as the (Cursor) -> Unit that forEachRow takes.
     */
    override operator fun invoke(cursor: Cursor) {
        migrateRow(cursor)
    }
}
