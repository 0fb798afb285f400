/*
 * Top-level migration steps, each upgrading one part of the app's SQLite database: account token
 * encryption and column renames, account color remapping, message cleanup and full MESSAGE table
 * rebuilds, and moving recent contacts into a new table. The caller passes in an open database,
 * and each function runs its own SQL directly against it. The logged version numbers (106 to 137)
 * tie each step to a schema version. The functions share no state. Some wrap their writes in a
 * transaction. The table rebuilds instead rename the old table, create the new one and copy rows
 * across in pages of 500.
 */
package db.migration

import app.migration.CursorMigrationAction
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import android.util.Log
import app.device.CipherManager
import app.view.animation.forEachRow
import app.folder.AppUtils
import app.ui.Logger2
import app.mail.util2.MailUtils
import net.daum.android.mail.R

/**
 * Runs an SQL script bundled as an asset, named by the version: version 110 loads
 * "db/migrate_to_110.sql". Any failure, including a missing asset, is logged and swallowed, so the
 * caller goes on to later steps either way.
 */
fun executeAssetMigration(context: Context, db: SQLiteDatabase, version: Int) {
    try {
        val stream = context.assets.open("db/migrate_to_$version.sql")
        MailUtils.executeSqlScript(db, stream)
        Logger2.info("DatabaseUtil", "$version migration(from asset) success")
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }
}

fun encryptAccountTokens(db: SQLiteDatabase) {
    // Existing rows get NULL here. getInt reads NULL as 0, so every row starts as unencrypted.
    // A column already added (a database at 105) is kept, and the later steps still run.
    try {
        db.execSQL("alter table ACCOUNT add column encrypted INTEGER;")
    } catch (e: SQLiteException) {
        if (e.message?.startsWith("duplicate column name") != true) throw e
    }
    val cursor = db.query(
        "ACCOUNT",
        arrayOf("_id", "email", "token", "encrypted"),
        null,
        null,
        null,
        null,
        null,
        null
    )
    // Only rows with a zero flag and a non-empty token are encrypted and then marked 2. Running
    // this again skips rows already converted.
    cursor.use {
        if (it.moveToFirst()) {
            do {
                // A failure on one row is logged, and the loop moves on to the next row.
                try {
                    // _id, token
                    val accountId = it.getString(it.getColumnIndexOrThrow("_id"))
                    val token = it.getString(it.getColumnIndexOrThrow("token"))

                    // encrypted
                    val encrypted = it.getInt(it.getColumnIndexOrThrow("encrypted"))

                    if (encrypted == 0 && !TextUtils.isEmpty(token)) {
                        val encryptToken = (CipherManager.lazyInstance.value as CipherManager).encrypt(token)

                        val cv = ContentValues()
                        //토큰
                        cv.put("token", encryptToken)
                        //encrpted
                        cv.put("encrypted", 2)
                        val where = "_id=$accountId"
                        db.update("ACCOUNT", cv, where, null)
                    }
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            } while (it.moveToNext())

            // The success message is logged only when the table has at least one row.
            Logger2.printLog(Log.INFO, "DatabaseUtil", "106 migration success")
        }
    }
}

/**
 * Remaps account colors from one resource palette to another by position. The new array must be at
 * least as long as the old one, or indexing colors fails. For example, 8 old and 12 new colors
 * give 8 updates and 4 inserts.
 */
fun updateAccountColors(context: Context, db: SQLiteDatabase) {
    val colors = context.resources.getStringArray(R.array.account_colors_db_135)
    val oldColors = context.resources.getStringArray(R.array.account_colors_db_108)

    db.beginTransaction()
    try {
        var colorIndex = 0

        // Replace the old colors with the new ones at the same position
        repeat(oldColors.size) {
            val cv = ContentValues()
            cv.put("color", colors[colorIndex])
            // The same position swap is applied to the color table and to every account using that
            // old color, so the two stay consistent.
            db.update("color", cv, "color='" + oldColors[colorIndex] + "'", null)
            db.update("account", cv, "color='" + oldColors[colorIndex] + "'", null)
            ++colorIndex
        }

        // Add the remaining new colors
        while (colorIndex < colors.size) {
            val cv = ContentValues()
            cv.put("color", colors[colorIndex])
            // Extra palette entries are inserted as color rows with account_id "0", not tied to
            // any account.
            cv.put("account_id", "0")
            db.insert("color", null, cv)
            ++colorIndex
        }
        Logger2.info("DatabaseUtil", "108 migration success")
        // The commit is marked only after all updates and inserts succeed. Any exception rolls
        // back the whole remap in endTransaction.
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
}

/**
 * Removes synced messages whose address lists contain an "undefined" local part at one of the
 * listed domains.
 */
fun deleteUndefinedAddressMessages(db: SQLiteDatabase) {
    db.beginTransaction()
    try {
        // dc sums the rows removed by each delete, across 5 domain patterns for the single name.
        var dc = 0

        // Deletes server messages whose address lists contain "undefined@<domain>"
        arrayOf("@hanmail", "@daum", "@tistory", "@paran", "@kakaocorp").let { dl ->
            arrayOf("undefined").forEach { dn ->
                dl.forEach { d ->
                    dc += db.delete(
                        "MESSAGE",
                        "mailid IS NOT NULL and mailid <> '' and " +
                            "(from_list like ? OR to_list like ? OR cc_list like ? OR bcc_list like ?)",
                        arrayOf("%$dn$d%", "%$dn$d%", "%$dn$d%", "%$dn$d%")
                    )
                }
            }
        }

        Logger2.info("DatabaseUtil", "119 migration success updated count=$dc")
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
}

fun deleteMessagesById(db: SQLiteDatabase) {
    db.beginTransaction()
    try {
        var dc = 0

        // Deletes exactly these three mailid values. dc totals the rows removed, which may be zero
        // if none are present.
        arrayOf("0000000000002dh", "0000000000002di", "0000000000002dj").forEach { id ->
            dc += db.delete("MESSAGE", "mailid=?", arrayOf(id))
        }

        Logger2.info("DatabaseUtil", "120 migration success updated count=$dc")
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
}

/**
 * Moves accounts whose incoming_imap is 1 and whose service matches the given value over to
 * incoming_imap 2. All other accounts are left unchanged.
 */
fun updateImapIncomingType(db: SQLiteDatabase) {
    db.beginTransaction()
    try {
        val cv =
            ContentValues().apply { put("incoming_imap", 2) }

        val dc = db.update(
            "ACCOUNT",
            cv,
            "incoming_imap=? and service=?",
            arrayOf("1", "DAUM")
        )

        Logger2.info("DatabaseUtil", "121 migration success updated count=$dc")
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
}

fun rebuildMessageTable(db: SQLiteDatabase) {
    // After the rename, the old indexes keep their names on MESSAGE_OLD. They must be dropped
    // before indexes with the same names can be created on the new table.
    db.execSQL("alter table MESSAGE RENAME to MESSAGE_OLD")
    db.execSQL("drop INDEX message_thread")
    db.execSQL("drop INDEX message_msg_id")
    db.execSQL("drop INDEX message_received_date")

    // The unique key spans account, folder, mailid, uid and pop3_uid. Rows are copied using the
    // LEGACY mapping.
    db.execSQL("create table if not exists MESSAGE ( _id integer primary key autoincrement, account_id integer, folder_id integer, uid integer, pop3_uid text, mailid text, thread_id integer, msg_id text, in_reply_to text, message_references text, subject text, sent_date integer, received_date integer, received_date_header integer, flags text, from_list text, to_list text, cc_list text, bcc_list text, reply_to_list text, seen boolean, status text, preview_text text, attachment_count integer, downloaded boolean default 0, full_downloaded boolean default 0, originCode text, whySpam text, size integer, received_spf text, CONSTRAINT message_uk unique(account_id, folder_id, mailid, uid, pop3_uid));")
    db.execSQL("CREATE INDEX message_thread ON MESSAGE(thread_id ASC)")
    db.execSQL("CREATE INDEX message_msg_id ON MESSAGE(msg_id ASC)")
    db.execSQL("CREATE INDEX message_received_date ON MESSAGE(received_date)")

    val limit = 500
    var offset = 0

    // Copy the old rows page by page until a page comes back short
    try {
        // Pages are read newest _id first. A full page of 500 asks for another, so exactly 1000
        // rows take three queries, the last returning 0.
        while (true) {
            val cursor = db.rawQuery(
                "select * from MESSAGE_OLD order by _id desc limit $limit offset $offset",
                null
            )
            cursor?.use {
                Logger2.printLog(
                    Log.INFO,
                    "DatabaseUtil",
                    "migrate limit=$limit offset=$offset cursorCount=${it.count}"
                )
                AppUtils.insertAllInTransaction(db, it, MessageMigration.LEGACY)
            }
            offset += limit

            // A short or null page ends the loop. The cursor count is read here, after use has
            // closed the cursor.
            if (cursor != null && cursor.count >= limit)
                continue

            Logger2.printLog(Log.INFO, "DatabaseUtil", "126 migration success")
            break
        }
    } catch (e: Exception) {
        Logger2.error("DBMigration", "at126", e)
    } finally {
        // MESSAGE_OLD is dropped whether or not the copy finished. Rows not yet copied when an
        // exception is caught are not kept.
        db.execSQL("DROP TABLE IF EXISTS MESSAGE_OLD")
    }
}

fun rebuildMessageTableV2(db: SQLiteDatabase) {
    db.execSQL("alter table MESSAGE RENAME to MESSAGE_OLD")
    db.execSQL("drop INDEX message_thread")
    db.execSQL("drop INDEX message_msg_id")
    db.execSQL("drop INDEX message_received_date")

    // Compared with the earlier rebuild, this schema drops flags, seen and status. It adds
    // mail_status and is_pretend, and removes folder_id from the unique key.
    db.execSQL(
        "create table if not exists MESSAGE (\n" +
            "\t_id integer primary key autoincrement,\n" +
            "\taccount_id integer,\n" +
            "\tfolder_id integer,\n" +
            "\tuid integer,\n" +
            "\tpop3_uid text,\n" +
            "\tmailid text,\n" +
            "\tthread_id integer,\n" +
            "\tmsg_id text,\n" +
            "\tin_reply_to text,\n" +
            "\tmessage_references text,\n" +
            "\tsubject text,\n" +
            "\tsent_date integer,\n" +
            "\treceived_date integer,\n" +
            "\treceived_date_header integer,\n" +
            "\tfrom_list text,\n" +
            "\tto_list text,\n" +
            "\tcc_list text,\n" +
            "\tbcc_list text,\n" +
            "\treply_to_list text,\n" +
            "\tmail_status integer default 0,\n" +
            "\tpreview_text text,\n" +
            "\tattachment_count integer,\n" +
            "\tdownloaded boolean default 0,\n" +
            "\tfull_downloaded boolean default 0,\n" +
            "\toriginCode text,\n" +
            "\twhySpam text,\n" +
            "\tsize integer,\n" +
            "\treceived_spf text,\n" +
            "\tis_pretend boolean default 0,\n" +
            "\tCONSTRAINT message_uk unique(account_id, mailid, uid, pop3_uid)\n" +
            ");"
    )
    db.execSQL("CREATE INDEX message_thread ON MESSAGE(thread_id ASC)")
    db.execSQL("CREATE INDEX message_msg_id ON MESSAGE(msg_id ASC)")
    db.execSQL("CREATE INDEX message_received_date ON MESSAGE(received_date)")

    val limit = 500
    var offset = 0

    // copied turns true only after the final short page. This decides whether the old table is
    // dropped.
    var copied = false

    // Copy the old rows page by page until a page comes back short
    try {
        while (true) {
            val cursor = db.rawQuery(
                "select * from MESSAGE_OLD order by _id desc limit $limit offset $offset",
                null
            )
            cursor?.use {
                Logger2.printLog(
                    Log.INFO,
                    "DatabaseUtil",
                    "migrate limit=$limit offset=$offset cursorCount=${it.count}"
                )
                AppUtils.insertAllInTransaction(db, it, MessageMigration.CURRENT)
            }
            offset += limit

            if (cursor != null && cursor.count >= limit)
                continue

            Logger2.printLog(Log.INFO, "DatabaseUtil", "131 migration success")
            copied = true
            break
        }
    } catch (e: Exception) {
        Logger2.error("DBMigration", "at131", e)
    } finally {
        try {
            // If copying fails, MESSAGE_OLD is left in place. A failure while dropping is logged,
            // not thrown.
            if (copied) db.execSQL("DROP TABLE IF EXISTS MESSAGE_OLD")
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
    }
}

/**
 * Renames two ACCOUNT columns and then runs a row action over each account. RENAME COLUMN needs
 * SQLite 3.25 or later. On older engines, the catch adds the new columns instead.
 */
fun renameAccountColumns(db: SQLiteDatabase) {
    try {
        db.execSQL("alter table ACCOUNT RENAME COLUMN incoming_imap TO incoming_type")
        db.execSQL("alter table ACCOUNT RENAME COLUMN service TO account_type")

        val cursor = db.query(
            "ACCOUNT",
            arrayOf("_id", "email", "incoming_type", "incoming_userid"),
            null,
            null,
            null,
            null,
            null,
            null
        ) ?: return

        cursor.use { it.forEachRow(CursorMigrationAction(db, 2)) }
    } catch (t: Throwable) {
        Logger2.error("DatabaseUtil", "[SQL] rename to fail", t)

        // Fall back to adding the new columns when renaming is not supported
        db.run {
            // These statements are outside any try. A failure here propagates to the caller.
            execSQL("alter table ACCOUNT add column incoming_type INTEGER default 0")
            execSQL("alter table ACCOUNT add column account_type TEXT")

            // The fallback reads incoming_imap, because the renamed column never came into being
            // and the old name is still present.
            val cursor = query(
                "ACCOUNT",
                arrayOf("_id", "email", "incoming_imap", "incoming_userid"),
                null,
                null,
                null,
                null,
                null,
                null
            )

            cursor?.use { it.forEachRow(CursorMigrationAction(db, 3)) }
        }
    }
}

fun addAccountColorIndex(context: Context, db: SQLiteDatabase) {
    db.run {
        // Both columns are added without a duplicate check, so running this on a database that
        // already has them throws.
        execSQL("alter table ACCOUNT add column color_index integer default -1")
        execSQL("alter table ACCOUNT add column kakao_account_id TEXT")

        val colorList =
            context.resources.getStringArray(R.array.account_colors_db_135).toList()

        val cursor = db.query("ACCOUNT", arrayOf("_id", "color"), null, null, null, null, null, null)
        // Each account's old color becomes its position in the color list (-1 when not listed).
        cursor?.use {
            it.forEachRow { row ->
                val values = ContentValues()
                // Column indexes 0 and 1 follow the projection order, _id then color.
                values.put("color_index", colorList.indexOf(row.getString(1)))
                db.update("ACCOUNT", values, "_id=?", arrayOf(row.getLong(0).toString()))
            }
        }
    }
}

/**
 * Creates RECENT_CONTACT, copies rows from SOLADDRESS_RECENT into it, then drops the source table.
 */
fun createRecentContactTable(db: SQLiteDatabase) {
    db.run {
        // "if not exists" lets the create succeed when the table is already there. The unique key
        // on account_id, name and email rejects duplicate contacts per account.
        execSQL(
            "create table if not exists RECENT_CONTACT (\n" +
                "\t_id integer primary key autoincrement,\n" +
                "\taddress_id integer default 0,\n" +
                "\taccount_id integer default 0,\n" +
                "\tname text,\n" +
                "\tjaso text,\n" +
                "\temail text,\n" +
                "\tregdate integer,\n" +
                "\tunique(account_id, name, email)\n" +
                ");",
        )

        // The source projection has no account_id, so copied rows rely on the column default of 0
        // unless the processing sets one.
        val cursor = db.query(
            "SOLADDRESS_RECENT",
            arrayOf("_id", "name", "email", "jaso", "regdate"),
            null,
            null,
            null,
            null,
            null,
            null
        )

        cursor?.use { AppUtils.processRecentContacts(db, it, ContactMigration.INSTANCE) }

        try {
            // A failed drop is logged and ignored. The completion message below is still printed.
            execSQL("DROP TABLE IF EXISTS SOLADDRESS_RECENT")
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
    }

    Logger2.printLog(Log.INFO, "DatabaseUtil", "[SQL] 137 migration done")
}
