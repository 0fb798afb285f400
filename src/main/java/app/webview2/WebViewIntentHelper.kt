/*
 * Opens a URL from a WebView in another app with an ACTION_VIEW intent that the caller can adjust
 * through decorateIntent. A missing handler shows a not-found message, while any other failure
 * retries once through a chooser and shows a not-granted message if that also throws.
 */
package app.webview2

import app.notify2.MailNotifier
import app.ui.LogHelper
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import mail.widget.ActionDispatchHolder
import app.folder.AppUtils
import app.ui.Logger2
import app.view.animation.startActivityFromContext
import net.daum.android.mail.R

object WebViewIntentHelper {
    fun processViewIntent(context: Context, url: String, decorateIntent: (Intent) -> Unit) {
        Logger2.printLog(
            Log.INFO,
            "CommonWebviewClient",
            "[common/webview] consume processViewIntent url=$url"
        )
        var intent: Intent
        try {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            decorateIntent.invoke(intent)
            startActivityFromContext(context, intent)
        } catch (e: ActivityNotFoundException) {
            LogHelper.logWithPrefix("[webview] view ActivityNotFoundException = ", url, "CommonWebviewClient")
            // context as? Activity passes null when context is not an Activity.
            ActionDispatchHolder.dispatcher.showMessage(context as? Activity, context.getString(R.string.toast_message_activity_not_found)
                , null, MailNotifier.TYPE_CONFIRM, -1, null
            )
        } catch (e: Throwable) {
            LogHelper.logWithPrefix("[webview] view SecurityException = ", url, "CommonWebviewClient")
            try {
                // The intent is rebuilt and decorated again rather than reused, and any error
                // thrown by decorateIntent in the first try also lands in this branch.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                decorateIntent.invoke(intent)
                Intent.createChooser(intent, context.getString(R.string.attach_action_chooser_open)).also {
                    AppUtils.startActivitySafely(context, it)
                }
            } catch (e: Exception) {
                ActionDispatchHolder.dispatcher.showMessage(context as? Activity, context.getString(R.string.toast_message_activity_not_granted)
                    , null, MailNotifier.TYPE_CONFIRM, -1, null)
            }
        }
    }
}
