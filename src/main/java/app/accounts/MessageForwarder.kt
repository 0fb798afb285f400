/*
 * Routes handler Messages by type. Type 0 sends each message to
 * SyncableCoroutineWorker.sendLocalEvent, and type 1 passes it to target as a MessageCallback. Any
 * other type treats target as a SideMenuViewModel and turns selected message codes into progress
 * events.
 */
package app.accounts

import android.util.Log
import android.os.Message
import app.folder.AppExecutor
import app.folder.EventType
import mail.sync4.MailHelper
import app.sync.MessageCallback
import net.daum.android.mail.background.work.SyncableCoroutineWorker
import app.mail.MailEvent
import app.mail.SideMenuViewModel
import app.mail.SyncTask
import app.ui.Logger2

class MessageForwarder(val target: Any?, val type: Int) : MessageCallback {

    override fun onMessage(message: Message) {
        when(type) {
            0 -> SyncableCoroutineWorker.sendLocalEvent(message)
            // If target is null, the message is dropped. If target is not a MessageCallback, the
            // cast throws ClassCastException.
            1 -> (target as MessageCallback?)?.onMessage(message)
            else -> when(val what = message.what) {
                // Code 101 starts the side menu progress indicator. Codes other than 101, 106, 515
                // and 520 are ignored.
                101 -> {
                    Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] syncServer event start")
                    (target as SideMenuViewModel).eventSubject.onNext(MailEvent.EVENT_PROGRESS_START)
                }
                // Each of these three codes ends progress. After that, a SYNC_LOCAL SyncTask goes
                // to debounceById with a 300 ms window under the view model's job key.
                106, 515, 520 -> {
                    Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] syncServer event end " + MailHelper.findConstantName(what))
                    (target as SideMenuViewModel).also { vm ->
                        vm.eventSubject.onNext(MailEvent.EVENT_PROGRESS_END)
                        AppExecutor.debounceById(vm.jobKey(EventType.REDUCE_TOO_MANY_GET_LOCAL_FOLDER_LIST_CALL),
                            300L, SyncTask(vm, SyncTask.Kind.SYNC_LOCAL))
                    }
                }
                else -> Unit
            }
        }
    }
}
