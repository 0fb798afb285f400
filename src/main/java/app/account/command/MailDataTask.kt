package app.account.command

import android.content.Context
import application.AppInstance
import cinnamon.api.CinnamonClient
import cinnamon.api.CinnamonInfoCall
import cinnamon.ResponseParsers
import collection.CollectionJoiner
import app.ui.Logger2
import common.SizeUnits
import database.MailDaos
import app.dao.MessageDao
import app.dao.ReminderDao
import error.NetworkException
import app.ui.model.NotModifiedException
import formatter.AccountIdFormatter
import java.io.File
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import net.daum.android.mail.legacy.model.Quota
import network.NetworkUtils
import app.preference.PreferenceUtils
import rx.EmitterAction
import rx.SingleSubscribeAction
import rxcompletable.CompletionEmitter
import rxcreate.ResultEmitter
import sticker.StickerDb
import task.ContextRunnable
import text.StringHelper
import unnamed.CommonUtils
import app.folder.AppExecutor
import util.FileSizeUtils
import util.RxUtil
import util.StoragePaths

class MailDataTask(private val context: Context, private val mode: Int) : SingleSubscribeAction, EmitterAction {

    // mode 0: local mail data usage, mode 1: sticker package list
    override fun subscribe(emitter: ResultEmitter) {
        // Any mode other than 0 or 1 emits the reminder query for -1L. run ignores mode.
        when (mode) {
            0 -> {
                val dataDir = File(
                    CommonUtils.appendToString(StringBuilder().append(context.filesDir), File.separator, "maildata")
                )
                // Both directories are created before being sized. A failure to create one is only
                // logged, and the task continues.
                if (!dataDir.exists()) {
                    try {
                        dataDir.mkdirs()
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
                val externalDir = File(
                    StringHelper.concat(StoragePaths.getExternalRoot().toString(), File.separator, "maildata")
                )
                if (!externalDir.exists()) {
                    try {
                        externalDir.mkdirs()
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
                val quota = Quota()
                // Total is the usable space on the internal directory's volume. Used is the sum of
                // both maildata directories.
                quota.setTotal(dataDir.usableSpace)
                val dataSize = FileSizeUtils.getSize(dataDir)
                quota.setUsed(FileSizeUtils.getSize(externalDir) + dataSize)
                // Base-1024 exponent of total. For example, 5,368,709,120 bytes gives log1024 of
                // about 3.23, so index 3. A total of 0 gives -Infinity, which becomes
                // Int.MIN_VALUE. Any index outside 1..5 falls back to units[0].
                val unitIndex = Math.floor(Math.log(quota.total.toDouble()) / Math.log(1024.0)).toInt()
                val units = SizeUnits.UNITS
                quota.setEmptyQuota("0 " + if (unitIndex >= 1 && unitIndex < 6) units[unitIndex] else units[0])
                emitter.emit(quota)
            }
            1 -> {
                if (StickerDb.isStickerTableEmpty(context)) {
                    PreferenceUtils.putValue(context, "stickerLastModified", "")
                }
                var list: MutableList<StickerPackageItem>?
                try {
                    // Offline with cached stickers reads from the db. Offline with an empty table
                    // still goes to the network and fails below.
                    if (!NetworkUtils.isConnected(context) && !StickerDb.isStickerTableEmpty(context)) {
                        Logger2.printLog(2, "StickerCommand", "[sticker] no network from db")
                        list = StickerDb.getStickerList(context)
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val fetched = CinnamonClient.request(
                            null,
                            CinnamonInfoCall(2, null),
                            ResponseParsers.STICKER_LIST,
                            null,
                            17
                        ) as List<StickerPackageItem>?
                        list = fetched?.toMutableList()
                        // A null fetch result skips the db update and emits an empty list. After
                        // storing, the recent package item is put at index 0.
                        if (list != null) {
                            Logger2.printLog(2, "StickerCommand", "[sticker] new sticker update to db")
                            list.forEach { app.util.MailUtils.saveStickerPackage(context, it) }
                            com.bumptech.glide.Glide.get(context).clearDiskCache()
                            AppExecutor.execute(ContextRunnable(context, 1))
                            val item = StickerDb.getRecentPackageItem(context)
                            list.add(0, item)
                        }
                    }
                } catch (e: NotModifiedException) {
                    Logger2.printLog(4, "StickerCommand", "[sticker] not modified")
                    list = StickerDb.getStickerList(context)
                } catch (e: Exception) {
                    Logger2.error("StickerCommand", "getStickerList", e)
                    // While connected, the original error is passed on. Otherwise it is replaced
                    // by NetworkException.
                    if (NetworkUtils.isConnected(context)) {
                        RxUtil.tryOnError(emitter, e)
                        return
                    }
                    RxUtil.tryOnError(emitter, NetworkException(""))
                    return
                }
                emitter.emit(list?.toList() ?: emptyList<StickerPackageItem>())
            }
            else -> emitter.emit(ReminderDao.INSTANCE.query(context, -1L))
        }
    }

    // removes folders and messages of accounts that no longer exist
    override fun run(emitter: CompletionEmitter) {
        val accountIdsStr = CollectionJoiner.join(AppInstance.getAccountManager().getAccounts(), AccountIdFormatter.INSTANCE)
        Logger2.printLog(2, "FolderCommand", "[cleanup] accountIdsStr " + accountIdsStr)
        val folderDao = MailDaos.folderDao
        val database = folderDao.getWritableDatabase(context)
        // Folder and message row deletes commit together, or roll back if any step throws. Files
        // removed by deleteMessageFiles are not restored by a rollback.
        database.beginTransaction()
        try {
            Logger2.printLog(
                2,
                "FolderCommand",
                "[cleanup] folder delete count=" + folderDao.delete(database, "FOLDER", "account_id not in (" + accountIdsStr + ")", null)
            )
            val list = MessageDao.instance.getMessagesNotInAccountId(database, accountIdsStr)
            for (message in list) {
                Logger2.printLog(
                    2,
                    "FolderCommand",
                    "[cleanup] message " + message.id + " account=" + message.accountId
                )
                val messageDao = MessageDao.instance
                // The body is deleted before its message row.
                messageDao.deleteMessageBody(message.id, database)
                messageDao.deleteMessageFiles(context, message)
                messageDao.deleteMessage(message.id, database)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
