package app.mail.sync

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.ui.Logger2
import io.reactivex.ObservableEmitter
import mail.sync.SyncError
import mail.sync.SyncResult
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import v4.AdRenderer

/**
 * Turns what a running folder sync posts (ProgressEmitter, FolderProgressEmitter) into results of
 * the list's sync stream, on the list-update thread: 1 a synced step and 2 a download count give
 * the folder's list read again (progress, indexed result); 3 the end reads the whole window of the
 * local page again, caches it and completes the stream; 4 a failure gives the error and completes.
 */
class SyncHandler(
    looper: Looper,
    private val account: Account,
    private val model: AdRenderer,
    private val emitter: ObservableEmitter<Any>
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        val manager = ListUpdateHolder.instance
        when (msg.what) {
            1 -> emitter.onNext(SyncResult(2, loadList(model), msg.obj))
            2 -> emitter.onNext(SyncResult(loadList(model), msg.obj, msg.arg2))
            3 -> {
                val done = msg.obj as Pair<*, *>
                val state = done.first as FolderSyncHandle
                val list = loadList(state.range ?: model)
                manager.putCachedList(list, account, model.folder as SFolder)
                Logger2.info(TAG, "[UISync] == finish by sync done == ")
                emitter.onNext(SyncResult(4, list, done.second))
                manager.onSyncEnd(model, account)
                emitter.onComplete()
            }
            4 -> {
                Logger2.info(TAG, "[UISync] == finish by sync error == ${msg.obj}")
                emitter.onNext(SyncResult(msg.obj as SyncError))
                manager.onSyncEnd(model, account)
                emitter.onComplete()
            }
        }
    }

    private fun loadList(range: AdRenderer): List<SMessage> =
        ArrayList(UISyncManager.loadMessageList(ListUpdateHolder.instance.context, range, account) ?: emptyList())

    companion object {
        private const val TAG = "UISyncManager"
    }
}
