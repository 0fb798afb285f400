/*
 * Serves local mail data as RxJava sources. As a Single source it answers by mode: local storage
 * usage as a Quota, the sticker package list (from the server or the sticker tables), or all
 * reminders for any other mode. As a Completable source it deletes, in one transaction, the
 * folders and messages whose account id is missing from the account manager.
 */
package app.account.command

import android.util.Log
import android.content.Context
import app.ui.Logger2
import app.dao.MailDao
import app.dao.MessageDao
import app.dao.ReminderDao
import app.error2.NoNetworkException
import app.ui.model.NotModifiedException
import java.io.File
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.command.cinnamon.api.StickerInfoRequest
import net.daum.android.mail.command.cinnamon.api.StickerLastModifiedKey
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import net.daum.android.mail.legacy.model.Quota
import app.preference.PreferenceUtils
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.FileUtil
import app.util3.MailUtils

class MailDataTask(private val context: Context, private val mode: Int) : SingleOnSubscribe<Any>, CompletableOnSubscribe {

    // mode 0: local mail data usage, mode 1: sticker package list
    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (mode) {
            0 -> {
                // Both maildata directories (internal and cache) are created if missing so their
                // sizes can be read; a mkdirs failure is only logged.
                val dataDir = File(
                    context.filesDir.toString() + File.separator + "maildata"
                )
                if (!dataDir.exists()) {
                    try {
                        dataDir.mkdirs()
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
                val externalDir = File(
                    AppUtils.getCacheDirectory().toString() + File.separator + "maildata"
                )
                if (!externalDir.exists()) {
                    try {
                        externalDir.mkdirs()
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
                val quota = Quota()
                // The total is the usable space of the internal files volume, and the used amount
                // is the sum of both maildata directory sizes.
                quota.setTotal(dataDir.usableSpace)
                val dataSize = FileUtil.directorySize(dataDir)
                quota.setUsed(FileUtil.directorySize(externalDir) + dataSize)
                // The unit comes from the total's base-1024 exponent. For example, 3 GB = 3*1024^3
                // gives about 3.16, which floors to 3 and yields "0 GB". Index 0, an index of 6 or
                // more, and the negative index from a zero total all fall back to "B".
                val unitIndex = Math.floor(Math.log(quota.total.toDouble()) / Math.log(1024.0)).toInt()
                val units = SIZE_UNITS
                quota.setEmptyQuota("0 " + if (unitIndex >= 1 && unitIndex < 6) units[unitIndex] else units[0])
                emitter.onSuccess(quota)
            }
            1 -> {
                if (app.util.MailUtils.isStickerTableEmpty(context)) {
                    PreferenceUtils.putString(context, "stickerLastModified", "")
                }
                var list: MutableList<StickerPackageItem>?
                try {
                    // Offline with stickers already stored, the list comes from the db. Offline
                    // with an empty table, the network is still tried and its failure ends in
                    // NoNetworkException below.
                    if (!mail.util.MailUtils.isNetworkAvailable(context) && !app.util.MailUtils.isStickerTableEmpty(context)) {
                        Logger2.printLog(Log.VERBOSE, "StickerCommand", "[sticker] no network from db")
                        list = app.util.MailUtils.loadStickerPackages(context)
                    } else {
                        // Errors, a 304 (NotModifiedException) included, reach the catch blocks below.
                        val fetched = CinnamonAPI.blockCoroutineWithCinnamonCall(
                            account = null,
                            apiCall = StickerInfoRequest,
                            ifModifiedSinceKeyGetter = StickerLastModifiedKey,
                            commonErrorProcess = { throw it }
                        )
                        // A null result skips the db update and ends in an empty list.
                        list = fetched?.toMutableList()
                        if (list != null) {
                            Logger2.printLog(Log.VERBOSE, "StickerCommand", "[sticker] new sticker update to db")
                            val stickerDb = sticker.StickerDatabaseHelper.getInstance(context).writableDatabase
                            list.forEach { pack ->
                                app.util.MailUtils.saveStickerPackage(context, pack)
                                // Each sticker gets its pack and its image's URL (the pack's urlPrefix
                                // and the image name) and is stored for later loads from the db.
                                pack.stickerList.forEach {
                                    it.pack = pack.pack
                                    it.imageUrl = pack.urlPrefix + it.image
                                    sticker.StickerDao.insertSticker(stickerDb, it)
                                }
                            }
                            // Glide's disk cache is cleared once the new packs are stored. The
                            // recent-sticker pack goes first in the returned list and is not
                            // passed to saveStickerPackage.
                            com.bumptech.glide.Glide.get(context).clearDiskCache()
                            val item = app.util.MailUtils.createRecentStickerPack(context)
                            list.add(0, item)
                        }
                    }
                } catch (e: NotModifiedException) {
                    // Not modified means the stored packages are current, so they are read from
                    // the db.
                    Logger2.printLog(Log.INFO, "StickerCommand", "[sticker] not modified")
                    list = app.util.MailUtils.loadStickerPackages(context)
                } catch (e: Exception) {
                    Logger2.error("StickerCommand", "getStickerList", e)
                    // With a network the original error is passed on; without one it is replaced
                    // by NoNetworkException.
                    if (mail.util.MailUtils.isNetworkAvailable(context)) {
                        emitter.tryOnError(e)
                        return
                    }
                    emitter.tryOnError(NoNetworkException(""))
                    return
                }
                // Emits a read-only copy of the list; null becomes an empty list.
                emitter.onSuccess(list?.toList() ?: emptyList<StickerPackageItem>())
            }
            else -> emitter.onSuccess(ReminderDao.INSTANCE.loadAll(context, -1L))
        }
    }

    // removes folders and messages of accounts that no longer exist
    override fun subscribe(emitter: CompletableEmitter) {
        // The live account ids form the comma list used in the "not in (...)" clauses; for
        // example, ids 3 and 7 give "3,7".
        val accountIdsStr = MailUtils.getAccountManager().accounts.joinToString(",") { it.id.toString() }
        Logger2.printLog(Log.VERBOSE, "FolderCommand", "[cleanup] accountIdsStr " + accountIdsStr)
        val folderDao = MailDao.folderDao
        val database = folderDao.getWritableDatabase(context)
        // The folder delete and every message delete share one transaction. It commits only if the
        // loop finishes; otherwise endTransaction rolls it all back and the exception propagates.
        database.beginTransaction()
        try {
            Logger2.printLog(
                Log.VERBOSE,
                "FolderCommand",
                "[cleanup] folder delete count=" + folderDao.delete(database, "FOLDER", "account_id not in (" + accountIdsStr + ")", null)
            )
            // Messages are found with the same id list and removed one at a time through
            // deleteMessage, not with one SQL delete.
            val list = MessageDao.instance.getMessagesExcludingAccounts(database, accountIdsStr)
            for (message in list) {
                Logger2.printLog(
                    Log.VERBOSE,
                    "FolderCommand",
                    "[cleanup] message " + message.id + " account=" + message.accountId
                )
                val messageDao = MessageDao.instance
                // Deletes the message row, its stored files and its attachment rows.
                messageDao.deleteMessage(context, database, message)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Completion is signalled only after the transaction has ended.
        emitter.onComplete()
    }

    companion object {
        /** Size units by base-1024 exponent. */
        private val SIZE_UNITS = arrayOf("B", "KB", "MB", "GB", "TB", "PB")
    }
}
