/*
 * Adapts the SyncCallback interface to three kinds of receiver, chosen by the kind code given at
 * construction, and casts target and callback to the types that kind expects on every call. Kind 0
 * forwards each event to a wrapped SyncCallback only while its fragment is usable, and otherwise
 * logs and drops the event. Kind 1 pushes local query results into a list view model and debounces
 * a completion action. Other kinds pass the event name to target and debounce callback after
 * errors and completed syncs.
 */
package app.mail.sync

import android.util.Log
import androidx.fragment.app.Fragment
import app.folder.AppExecutor
import app.folder.EventType
import app.mail.sync2.SyncEvent
import app.ui.Logger2
import mail.sync.SyncError
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.MailApplication
import net.daum.android.mail.list.MailListViewModel
import unnamed.CommonUtils

/**
 * kind 에 따라 동기화 결과를 분기 처리하는 callback.
 *   - 0: `target` 은 Fragment, `callback` 은 SyncCallback. fragment 가 유효할 때만 callback 으로 전달한다.
 *   - 1: `callback` 은 MailListViewModel, `target` 은 완료 후 debounce 실행할 함수.
 *   - else: `target` 은 이벤트 이름을 받는 함수, `callback` 은 완료 후 debounce 실행할 함수.
 */
class SyncCallbackWrapper(
    private val kind: Int,
    private val target: Any?,
    private val callback: Any?
) : SyncCallback {

    /**
     * Progress reaches a receiver only for kind 0; every other kind ignores it.
     */
    override fun onSyncProgress(syncList: List<*>, mailbox: Any?) {
        when (kind) {
            0 ->
                if (isFragmentAvailable) {
                    (callback as SyncCallback).onSyncProgress(syncList, mailbox)
                } else {
                    Logger2.error("UISyncManager", "onSyncProgress fragment unavailable ")
                }
            1 -> {
                // no-op
            }
            else -> {
                // no-op
            }
        }
    }

    override fun onQueryDone(list: List<*>, folder: Any?) {
        when (kind) {
            0 ->
                if (isFragmentAvailable) {
                    (callback as SyncCallback).onQueryDone(list, folder)
                } else {
                    Logger2.error("UISyncManager", "onQueryDone fragment unavailable ")
                }
            1 -> {
                CommonUtils.logWithIds("----- [onQueryDone][local] list size : ", list.size, Log.INFO, "MailListViewModel")
                val model = callback as MailListViewModel
                // The list is emitted to the view model before the LOCAL_SYNC_DONE signal, so the
                // signal follows the data it announces.
                model.messageListState.onNext(list as List<SMessage?>)
                model.syncRequests.onNext(SyncEvent.LOCAL_SYNC_DONE)
                // 동기화 완료 이벤트가 몰리지 않도록 debounce 후 실행
                AppExecutor.debounceById(
                    EventType.REDUCE_TOO_MANY_SYNC_COMPLETE_EVENT,
                    300L,
                    target as () -> Unit
                )
            }
            else -> (target as (String) -> Unit).invoke("onQueryDone")
        }
    }

    override fun onSyncError(error: SyncError?) {
        when (kind) {
            0 ->
                if (isFragmentAvailable) {
                    (callback as SyncCallback).onSyncError(error)
                } else {
                    Logger2.error("UISyncManager", "onSyncError fragment unavailable ")
                }
            1 -> {
                Logger2.error("MailListViewModel", "----- [onSyncError] error : $error")
                AppExecutor.debounceById(
                    EventType.REDUCE_TOO_MANY_SYNC_COMPLETE_EVENT,
                    300L,
                    target as () -> Unit
                )
            }
            else -> {
                // Other kinds debounce under the LIST_OVER id, separate from kind 1's COMPLETE id,
                // so the two groups never merge. Target hears "onError" at once, while callback
                // runs only after the delay.
                AppExecutor.debounceById(
                    EventType.REDUCE_TOO_MANY_SYNC_LIST_OVER_EVENT,
                    300L,
                    callback as () -> Unit
                )
                (target as (String) -> Unit).invoke("onError")
            }
        }
    }

    override fun onSyncDone(list: List<*>, mailbox: Any?) {
        when (kind) {
            0 ->
                if (isFragmentAvailable) {
                    (callback as SyncCallback).onSyncDone(list, mailbox)
                } else {
                    Logger2.error("UISyncManager", "onSyncDone fragment unavailable ")
                }
            1 -> {
                // no-op
            }
            else -> {
                // This shares the LIST_OVER id with the error path, so a sync that finishes
                // shortly after an error still triggers callback only once.
                AppExecutor.debounceById(
                    EventType.REDUCE_TOO_MANY_SYNC_LIST_OVER_EVENT,
                    300L,
                    callback as () -> Unit
                )
                (target as (String) -> Unit).invoke("onSyncDone")
            }
        }
    }

    /**
     * Only kind 0 branches read this, because the casts assume target is a Fragment and callback
     * is a SyncCallback. For example, a fragment with no activity yields false, so its events are
     * logged and dropped.
     */
    val isFragmentAvailable: Boolean
        get() {
            val f = target as Fragment?
            val cb = callback as SyncCallback?
            if (f == null || f.isDetached || f.isRemoving || f.activity == null || cb == null) {
                // A null fragment returns false without logging; the detailed state is logged only
                // when forced debug logging is on.
                if (f != null && MailApplication.debugForceLog) {
                    Logger2.error(
                        "UISyncManager",
                        "isFragmentAvailable  detached${f.isDetached}" +
                            " f.isRemoving():${f.isRemoving}" +
                            " f.getActivity():${f.activity}" +
                            " syncCallback:$cb"
                    )
                }
                return false
            }
            return true
        }
}
