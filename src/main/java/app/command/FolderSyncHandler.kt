/*
 * Turns sync progress messages for one account into the completion of an RxJava Completable. Each
 * incoming message is logged with a masked email. Its what code then decides the outcome: 2, 106
 * and 520 complete, 515 may carry a SyncError, and other codes are ignored so the emitter keeps
 * waiting.
 */
package app.command

import android.util.Log
import android.os.Message
import app.ui.Logger2
import app.sync.MessageCallback
import mail.sync.SyncError
import mail.sync.SyncResultCode
import net.daum.android.mail.legacy.model.Account
import io.reactivex.CompletableEmitter
import unnamed.CommonUtils

class FolderSyncHandler(val account: Account, emitter: CompletableEmitter): MessageCallback
{
    val emitter: CompletableEmitter = emitter

    override fun onMessage(msg: Message) {
        val action = emitter
        Logger2.printLog(Log.VERBOSE, "FolderCommand",
                "syncFolderList " + CommonUtils.maskEmail(account,"account.email") + "_" + account.id +
                        " response " + msg.what + " emitter:" + action.isDisposed()
        )

        // Every terminal call first checks isDisposed, so a message that arrives after the
        // subscriber has disposed sends nothing.
        when (msg.what) {
             2->  {
                 if (!action.isDisposed()) {
                     action.onComplete()
                 }
            }

            106->  {
                if (!action.isDisposed()) {
                    action.onComplete()
                }
            }

            // A 515 completes normally unless its payload is a SyncError with one of the listed
            // auth or maintenance codes. A payload that is not a SyncError also completes.
            515->  {
                if (msg.obj is SyncError) {
                    val syncError = msg.obj as SyncError
                    when (syncError.code) {
                        SyncResultCode.SYNC_AUTH_ERROR_OF_ALREADY_INTEGRATED_ACCOUNT,
                        SyncResultCode.SYNC_AUTH_ERROR_OF_NEED_INTEGRATION_ACCOUNT,
                        SyncResultCode.SYNC_AUTH_ERROR_RESTRICED,
                        SyncResultCode.SYNC_AUTH_ERROR,
                        SyncResultCode.SYNC_SERVER_MAINTENANCE_ERROR ->  {
                            if (!action.isDisposed()) {
                                // The SyncError's cause is used when present; otherwise a generic
                                // RuntimeException is sent.
                                action.onError(syncError.cause ?: RuntimeException("fail to sync"))
                            }
                        }
                        else ->  {
                            if (!action.isDisposed()) {
                                action.onComplete()
                            }
                        }
                    }
                } else {
                    if (!action.isDisposed()) {
                        action.onComplete()
                    }
                }
            }

            520->  {
                if (!action.isDisposed()) {
                    action.onComplete()
                }
            }
            else ->  {
                // intentional blank
            }
        }
    }
}
