/*
 * Adapts a CompletableEmitter to a one-argument callback whose behaviour is fixed by commandType.
 * Type 0 ignores the argument and completes the emitter after a one-second pause, while every
 * other type casts the argument to Throwable and errors the emitter.
 */
package app.command

import app.folder.RxHelper
import io.reactivex.CompletableEmitter
import app.ui.ExtensionLogger
import app.ui.Logger2
import app.ui.model.NotModifiedException

class ErrorForwarder(emitter: CompletableEmitter, val commandType: Int) : (Any?) -> Unit {
    val emitter: CompletableEmitter = emitter

    override fun invoke(arg: Any?) {
        when (commandType) {
            0 -> {
                try {
                    // The pause blocks the calling thread; if the sleep throws, the failure is
                    // only logged and completion still follows.
                    Thread.sleep(1000L)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        ExtensionLogger.logPrefixed("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
                emitter.onComplete()
            }
            else -> onError(arg as Throwable)
        }
    }

    fun onError(err: Throwable) {
        when (commandType) {
            1 -> RxHelper.errorEmitterIfActive(emitter, err)
            else -> {
                Logger2.error("MailContentWebViewManager", "show", err)
                RxHelper.errorEmitterIfActive(emitter, err)
            }
        }
    }
}
