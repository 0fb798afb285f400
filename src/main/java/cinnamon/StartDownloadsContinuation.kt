/*
 * Starts one background download per message and reports each finished message to the folder's
 * sync manager.
 */
package cinnamon

import android.content.Context
import app.device.CipherManager
import app.executor.ThreadPools
import app.folder.sync.FolderSyncJob
import app.media.MediaContentHelper
import app.move.ReadOnlyMessage
import app.ui.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import mail.sync3.AbstractSyncManager
import net.daum.android.mail.legacy.model.Account

internal fun startDownloads(
    scope: CoroutineScope,
    sMessages: List<ReadOnlyMessage>,
    context: Context,
    account: Account?,
    syncManager: FolderSyncJob
) {
    val tasks = sMessages.map {
        // Each task is built with its own encryptCipher call and a copy of the message.
        CinnamonDownloadTask(context, CipherManager.encryptCipher(CipherManager.lazyInstance.value as CipherManager), it.copy())
    }

    tasks.forEach {
        // A null account throws here on the first task, before any coroutine is launched; with no
        // messages, nothing runs.
        val owner: Account = account!!
        val dispatcher = if (owner == null) Dispatchers.Default else ThreadPools.getAccountPool(owner).asCoroutineDispatcher()
        scope.launch(dispatcher) {
            val s = it.call()
            Logger2.info("CinnamonSyncManager", "[cinnamon sync] future work success s:${AbstractSyncManager.describeMessage(s)}")
            // The sync message is sent only after call returns; if call throws, the coroutine
            // fails and nothing is sent for that message.
            syncManager.syncManager.sendMessageSync(204, syncManager.folder, s.id)
        }
    }
}
