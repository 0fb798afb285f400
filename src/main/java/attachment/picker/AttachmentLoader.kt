/*
 * Reads every ATTACHMENT row, newest first by its first column, and keeps rows that are
 * attachments and complete on disk. Then it reads BIG_ATTACHMENT rows newest first by _id. A big
 * attachment counts as present if its content URI query returns rows or its plain file is
 * non-empty. Rows that fail this check are deleted from the database as they are filtered out. The
 * view model runs load on Dispatchers.IO, so all queries, file checks and deletes happen there.
 * Only the final list swap and the callback switch to Dispatchers.Main.
 */
package attachment.picker

import app.ui.LogHelper
import android.net.Uri
import app.attachment.Attachment
import app.dao.AttachmentDAO
import app.dao.DatabaseHelper
import app.dao.MailDao
import app.dao.MessageDao
import app.folder.AppUtils
import app.mail.sync3.SortComparator
import app.ui.Logger2
import app.ui.model.NotModifiedException
import attachment2.BigAttachment
import app.download4.isContentUri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.daum.android.mail.MailApplication

/**
 * Merges finished mail attachments with big attachments that still exist. Fills
 * viewModel.attachments and then runs block, both on the main thread.
 */
class AttachmentLoader(val viewModel: AttachmentViewModel, val block: (() -> Unit)) {
    suspend fun load() {
        val dao = MessageDao.instance
        // Three database handles are used. Attachments come from MessageDao, big attachments from
        // MailDao, and deletes go through DatabaseHelper.
        val db = dao.getWritableDatabase(viewModel.appContext)
        val rawList = mutableListOf<Attachment>().apply {
            // The final order comes from SortComparator via sortedWith, which is stable, so this
            // DESC order only decides the order of items the comparator ranks equal.
            dao.query(
                db,
                "ATTACHMENT",
                AttachmentDAO.ATTACHMENT_COLUMNS,
                null,
                null,
                "${AttachmentDAO.ATTACHMENT_COLUMNS[0]} DESC"
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // do/while after moveToFirst includes the first row, and an empty table skips
                    // the loop entirely.
                    do {
                        add(AttachmentDAO.fromCursor(cursor))
                    } while (cursor.moveToNext())
                }
            }
        }

        // Completeness is checked only for rows that already passed isAttachment, since the
        // filters run in sequence.
        val internalAttachment = rawList
            .filter { it.isAttachment }
            .filter { AppUtils.isAttachmentComplete(viewModel.appContext, it) }

        val bigDb = MailDao.instance.getWritableDatabase(viewModel.appContext)
        val bigAttachments = mutableListOf<BigAttachment>()
        // A query error or a column missing for getColumnIndexOrThrow is logged below and leaves
        // bigAttachments with the rows read so far, possibly none.
        try {
            bigDb.query("BIG_ATTACHMENT", null, null, null, null, null, "_id DESC").use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                        val accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"))
                        val messageId = cursor.getLong(cursor.getColumnIndexOrThrow("message_id"))
                        val size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))
                        // These three are typed as non-null String, so a null column value throws
                        // here. The catch below logs it, and reading stops at that row.
                        val filename: String = cursor.getString(cursor.getColumnIndexOrThrow("filename"))
                        val contentType: String = cursor.getString(cursor.getColumnIndexOrThrow("content_type"))
                        val path: String = cursor.getString(cursor.getColumnIndexOrThrow("path"))
                        val bigAttachment = BigAttachment()
                        bigAttachment.id = id
                        bigAttachment.accountId = accountId
                        bigAttachment.messageId = messageId
                        bigAttachment.size = size
                        bigAttachment.filename = filename
                        bigAttachment.contentType = contentType
                        bigAttachment.path = path
                        bigAttachments.add(bigAttachment)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            Logger2.error("BIG_ATTACHMENT", "getBigAttachments", e)
        }

        // Keeps only big attachments whose content still exists; stale rows are deleted
        val rawExternalList = bigAttachments.filter { bigAttachment ->
            val path = bigAttachment.path!!
            val exists = if (path.isContentUri()) {
                // A null cursor from the resolver and a cursor with zero rows both end up as
                // missing content.
                val hasContent: Boolean? = try {
                    MailApplication.getInstance().applicationContext.contentResolver
                        .query(Uri.parse(path), null, null, null, null)
                        ?.use { it.count > 0 }
                } catch (e: Throwable) {
                    // NotModifiedException gets a prefixed log line and any other throwable an
                    // error log. Either way the result is null, so the attachment counts as
                    // missing and its row is deleted.
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                hasContent ?: false
            } else {
                val file = File(path)
                // A zero-length file counts as missing, the same as an absent one.
                file.exists() && file.length() > 0L
            }
            // The delete is a side effect inside the filter predicate, so each stale row is
            // deleted during the same pass that drops it from the list.
            if (!exists) {
                val writableDatabase = DatabaseHelper.getInstance(viewModel.appContext).writableDatabase
                val id = bigAttachment.id
                try {
                    // If the delete fails it is only logged. The item is still dropped from this
                    // load, and its row stays to be checked again next time.
                    writableDatabase.delete("BIG_ATTACHMENT", "_id=$id", null)
                } catch (e: Exception) {
                    Logger2.error("BIG_ATTACHMENT", "delete", e)
                }
            }
            exists
        }
        // Internal attachments come first in the concatenation. With a stable sort, they stay
        // ahead of big attachments the comparator ranks equal.
        val totalList = (internalAttachment + rawExternalList)
            .sortedWith(SortComparator(15))
        // The adapter reads the list on the main thread, so it is refilled there, then block runs.
        withContext(Dispatchers.Main) {
            // Clear and addAll run in one main-thread block with no suspension between them, and
            // block runs only after the list is fully refilled.
            viewModel.attachments.clear()
            viewModel.attachments.addAll(totalList)
            block()
        }
    }
}
