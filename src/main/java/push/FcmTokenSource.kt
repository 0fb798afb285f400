/*
 * Supplies the FCM token to an Rx Single. A token already held by the owning PushRegistrar is
 * emitted at once; otherwise the Firebase token task is requested and TaskCompleteListener handles
 * its result.
 */
package push

import app.folder.RxHelper
import app.ui.Logger2
import app.update.TaskCompleteListener
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import com.google.firebase.messaging.FirebaseMessaging

class FcmTokenSource(
    val owner: PushRegistrar,
    val returnErrors: Boolean,
) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        if (owner.currentToken.isNotEmpty()) {
            emitter.onSuccess(owner.currentToken)
        } else {
            try {
                val task = FirebaseMessaging.getInstance()?.token
                // If the instance or task is null, no listener is attached and this subscription
                // emits nothing.
                task?.addOnCompleteListener(TaskCompleteListener(emitter, owner, returnErrors))
            } catch (e: Exception) {
                // With returnErrors false, a failure to start the request is logged and an empty
                // string is emitted instead of an error.
                if (returnErrors) {
                    RxHelper.errorSingleIfActive(emitter, e)
                } else {
                    Logger2.error("TokenManager", "fail to get fcm-token", e)
                    emitter.onSuccess("")
                }
            }
        }
    }
}
