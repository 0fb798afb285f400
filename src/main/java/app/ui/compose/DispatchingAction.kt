/*
 * Wraps a no-argument action with an integer mode that decides what runs around the call and what
 * invoke returns. Modes 0–4, 14 and 15 are handled in invoke itself. Modes 5–13 go through
 * runAction, so for them invoke returns Unit. Any other mode expects the action to return a list.
 */
package app.ui.compose

import android.util.Log
import androidx.lifecycle.ViewModelStore
import java.io.File
import javax.net.ssl.SSLPeerUnverifiedException
import app.ui.Logger2
import app.preference.PreferenceUtils
import app.update.EnvManager

class DispatchingAction(val mode: Int, val action: () -> Any?) : () -> Any? {

    fun runAction() {
        when (mode) {
            5 -> {
                action.invoke()
            }
            6 -> {
                action.invoke()
            }
            7 -> {
                action()
            }
            8 -> {
                action()
            }
            // Before the action runs, this stores false under keyDisallowPostNotificationWarn in
            // the default preferences; the application must already be set on EnvManager, or the
            // !! throws.
            9 -> {
                // 禁止发送通知提示
                PreferenceUtils.putBoolean(
                    EnvManager.getInstance().application!!,
                    "default",
                    "keyDisallowPostNotificationWarn",
                    false,
                )
                action()
            }
            10 -> {
                action()
            }
            11 -> {
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] splash/migration -> next")
                action()
            }
            12 -> {
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] migration -> next ")
                action()
            }
            else ->action()
        }
    }
    override fun invoke(): Any? {
        return when (mode) {
            0 -> action()
            1 -> {
                action()
                // The action's result is discarded, and this mode returns true.
                true
            }
            2 -> action()
            3 -> action()
            4 -> {
                // The action must return a File; any other result throws ClassCastException, and a
                // file whose extension is not preferences_pb makes check throw
                // IllegalStateException.
                val file = action() as File
                check(file.extension == "preferences_pb") {
                    "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
                }
                file
            }
            0x05 -> runAction()
            0x06 -> runAction()
            0x07 ->
                runAction()
            0x08 ->
                runAction()
            0x09 ->
                runAction()
            0x0a ->
                runAction()
            0x0b ->
                runAction()
            0x0c ->
                runAction()
            // Mode 13 has no branch of its own in runAction, so it reaches the else branch, which
            // only calls the action.
            0x0d ->
                runAction()
            // Both inner branches cast the result to ViewModelStore, so any other result throws
            // ClassCastException.
            0x0e ->
                when (mode) {
                    14 -> {
                        action() as ViewModelStore
                    }
                    else -> {
                        action() as ViewModelStore
                    }
                }
            0x0f ->
                when (mode) {
                    14 -> {
                        action() as ViewModelStore
                    }
                    else -> {
                        action() as ViewModelStore
                    }
                }
            else ->
                try {
                    // Only SSLPeerUnverifiedException becomes an empty list; a result that is not
                    // a List still throws ClassCastException.
                    action() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
        }
    }
}
