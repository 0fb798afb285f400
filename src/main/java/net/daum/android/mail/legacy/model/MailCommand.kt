/*
 * Runs one of three jobs when an RxJava Single subscribes, picked by mode. Mode 0 parses Uri items
 * into attachment information. Mode 1 treats items as account ids and works in two database
 * transactions: the first clears the downloaded flag on attachments and collects their
 * directories, and the second deletes messages older than two months. It then emits the summed
 * sizes as one Long. Any other mode passes SMessage items to MessageCommands.processByAccount.
 */
package net.daum.android.mail.legacy.model

import android.util.Log
import app.ui.Logger2

import app.command.MessageFolderMover
import android.net.Uri
import app.folder.DateFormats
import app.folder.FileUtil
import app.folder.RxHelper
import android.content.ContentValues
import android.content.Context
import app.command.MessageCommands
import app.ui.printLog
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import app.dao.MessageDao
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.setting.activity.QuotaActivity
import app.view.animation.maskString
import java.io.File
import java.util.ArrayList
import java.util.Calendar

/**
 * Each subscription ends in one success or one error, and the element type that items must hold
 * depends only on mode.
 */
class MailCommand : SingleOnSubscribe<Any> {
    val items: List<Any>
    val context: Context
    val mode: Int

    /**
     * Mode 0 expects Uri items, mode 1 expects numeric account ids, and any other mode expects
     * SMessage items.
     */
    constructor(items: List<Any>, context: Context, mode: Int) {
        this.items = items
        this.context = context
        this.mode = mode
    }

    /**
     * Fixes mode to 1, so this constructor always runs the storage cleanup path with account ids
     * as items.
     */
    constructor(context: QuotaActivity, items: ArrayList<Any>): this(items, context, 1);

    companion object {
        const val MODE_ATTACHMENT_DELETE = 1
        const val MODE_PARSE_URIS = 0
    }


    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (mode) {
            MODE_PARSE_URIS -> {
                // The emitter is handed to FileAttachInfo, so this branch never signals the Single
                // itself.
                FileAttachInfo.parseUrisAndSetUriMap(items as List<Uri>, context, emitter)
                return
            }

            MODE_ATTACHMENT_DELETE -> {
                // Holds the downloaded attachment paths from all accounts, so their sizes can be
                // summed once the first transaction has ended.
                val allDeletedAttachmentFilePathList: MutableList<String> = ArrayList()

                val db = MessageDao.instance.getWritableDatabase(context)
                // One transaction covers every account. setTransactionSuccessful is reached only
                // if the whole loop finishes, so an exception rolls back every flag change made so
                // far.
                db.beginTransaction()
                try {
                    for (item in items) {
                        // A non-numeric item throws ClassCastException here, which aborts the
                        // transaction.
                        val accountId = (item as Number).toLong()
                        // delete downloaded attach
                        val messages =
                            MessageDao.instance.getAllMessagesWithAttachments(accountId, db)
                        val deletedAttachmentList: MutableList<String> = ArrayList()
                        for (message in messages) {
                            val attachments =
                                MessageDao.instance.getAttachments(context, message)
                            val deletedAttachList: MutableList<String> = ArrayList()
                            for (attachment in attachments) {
                                // Only attachments already marked as downloaded add their
                                // directory to the list.
                                if (attachment.downloaded) {
                                    deletedAttachList.add(attachment.getAttachDir(context))
                                }
                            }

                            // mark downloaded false
                            val values = ContentValues()
                            values.put("downloaded", 0)
                            // The downloaded<>0 condition limits the update to rows that are still
                            // flagged, so running this again on the same message changes nothing.
                            MessageDao.instance.update(
                                db,
                                "ATTACHMENT",
                                values,
                                "message_id=? and downloaded<>0",
                                arrayOf(message.id.toString())
                            )

                            deletedAttachmentList.addAll(deletedAttachList)
                        }

                        // add to one allDeletedFileList
                        allDeletedAttachmentFilePathList.addAll(deletedAttachmentList)
                    }

                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }

                val itemSizes: MutableList<Long> =
                    ArrayList(allDeletedAttachmentFilePathList.size)
                // Sizes are read after the commit. With no accounts, or no downloaded attachments,
                // the list is empty and the total stays 0.
                for (path in allDeletedAttachmentFilePathList) {
                    itemSizes.add(FileUtil.fileSize(File(path)))
                }
                var attachments = 0L
                for (size in itemSizes) {
                    // For example, two paths of 100 and 250 bytes give attachments = 350.
                    attachments += size
                }

                // messages received before two months ago are removed
                val calendar = Calendar.getInstance()
                // Sets the cutoff two calendar months before now. calendar.time.time below passes
                // it to the query as epoch milliseconds.
                calendar.add(Calendar.MONTH, -2)

                val allStorageSizes: MutableList<Long> = ArrayList()
                val db2 = MessageDao.instance.getWritableDatabase(context)
                db2.beginTransaction()
                try {
                    for (item in items) {
                        val accountId = (item as Number).toLong()
                        val deletedMessages =
                            MessageDao.instance.getMessagesReceivedUntil(
                                context,
                                accountId,
                                calendar.time.time
                            )

                        val storageSizes: MutableList<Long> =
                            ArrayList(deletedMessages.size)
                        for (message in deletedMessages) {
                            printLog(
                                Log.VERBOSE,
                                "FolderCommand",
                                "[optimizeAccount] delete " + DateFormats.formatMailDate(message.getReceivedDate()) + " " + Logger2.maskString(
                                    message.getDisplaySubject()
                                )
                            )
                            // The size is read before the row is deleted, while it can still be
                            // looked up.
                            val size =
                                MessageDao.instance.getStorageSize(context, message)
                            // Both deletes go through db2, so they commit or roll back together
                            // with every other account's deletions.
                            MessageDao.instance.deleteMessageRow(message.id, db2)
                            MessageDao.instance.deleteBigAttachments(message.id, db2)
                            storageSizes.add(size)
                        }
                        allStorageSizes.addAll(storageSizes)
                    }

                    db2.setTransactionSuccessful()
                } finally {
                    db2.endTransaction()
                }

                var messages = 0L
                for (size in allStorageSizes) {
                    messages += size
                }
                printLog(
                    Log.INFO,
                    "FolderCommand",
                    "[optimizeAccount] attachmentDeletedSize:$attachments messageDeleted:$messages"
                )
                // For example, attachments 350 plus messages 40 emits 390.
                val actualSmartInboxOptimizeStorageSize = attachments + messages


                emitter.onSuccess(actualSmartInboxOptimizeStorageSize)
                return
            }

            else -> {
                // Any mode other than 0 and 1 lands here. The cast is unchecked, so a wrong
                // element type fails only when an item is used.
                @Suppress("UNCHECKED_CAST")
                val processItem = MessageCommands.processByAccount(
                    items as List<SMessage>,
                    MessageFolderMover(3, context, false)
                )
                // An empty result is reported through RxHelper.errorSingleIfActive with a
                // DefaultStatusException instead of being emitted.
                if (processItem.isNotEmpty()) {
                    emitter.onSuccess(processItem)
                } else {
                    printLog(
                        Log.INFO,
                        "MessageCommand",
                        "[history] unspam fail no message"
                    )
                    RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                }

                return
            }
        }
    }
}
