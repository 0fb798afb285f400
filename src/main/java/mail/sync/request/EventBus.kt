package mail.sync.request

import android.util.Log
import android.os.Message
import app.folder.AppExecutor
import app.paging.ActionLambda
import app.sync.MessageCallback
import app.ui.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import mail.sync.SyncError
import mail.sync.SyncResultCode
import mail.sync4.MailHelper

/**
 * Global sync events: folder updates (221), 525, sync updates (527), 700, 701 and sync errors (515)
 * go to every registered listener on the main thread.
 */
object EventBus {
    @JvmField
    val listeners = CopyOnWriteArrayList<MessageCallback>()

    /**
     * Sends [msg] to the listeners when it is a global event. Returns true when the event must not
     * also be delivered locally: only a server-maintenance 515 is kept away from the local listener.
     */
    @JvmStatic
    fun post(msg: Message): Boolean {
        when (msg.what) {
            221, 525, 527, 700, 701 -> sendGlobally(msg)
            515 -> {
                val error = msg.obj as? SyncError
                sendGlobally(msg)
                return error?.code == SyncResultCode.SYNC_SERVER_MAINTENANCE_ERROR
            }
        }
        return false
    }

    private fun sendGlobally(msg: Message) {
        Logger2.printLog(Log.INFO, "EventBus", "[event] event:" + MailHelper.findConstantName(msg.what) + " sended for globally")
        AppExecutor.runMainPosted { ActionLambda(msg, 14).invoke() }
    }
}
