package app.browser

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import app.base.AuthDialogClickListener
import app.dialog.DialogResultState
import app.dialog3.MultiCancelListener
import app.mail.util2.MailUtils
import addressbook.selection.DialogClickListener
import app.ui.MultiWindowSupport
import app.ui.binding.MoreDownloadBinding
import mail.login.LoginLayouts
import mail.login.LoginStrings
import mail.login.LoginViewIds
import mail.sync4.MailHelper
import app.util.ContextUtils
import net.daum.mf.login.ui.browser.BrowserActivity
import androidx.viewbinding.ViewBindings
import android.view.View

/**
 * Shows page JavaScript dialogs as native dialogs, sends file picking through the given launcher,
 * and finishes the activity when its own WebView asks to close.
 */
class BrowserChromeClient(
    val webView: WebView,
    val activity: BrowserActivity,
    val fileChooserLauncher: ActivityResultLauncher<Intent>
) : WebChromeClient() {

    /**
     * Null until a chooser is launched. It is set before the launch so that it is in place when
     * the activity result delivers the chosen URIs.
     */
    var pendingFileCallback: ((Array<Uri>?) -> Unit)? = null

    fun showAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // With no view or result there is nothing to answer the page with, so false leaves
        // handling to the WebView.
        if (view == null) return false
        result ?: return false
        // Each dialog gets its own state object, which is shared by its button and cancel
        // listeners.
        val state = DialogResultState()
        val context = view.context
        if (context != null) {
            MailUtils.createThemeContext(context)
                .c(message)
                .b(true)
                .h(DialogClickListener(23, state, result))
                .f(MultiCancelListener(4, state, result))
                .a()
                .show()
            val hostActivity = ContextUtils.findActivity(context)
            // The multi-window adjustment runs only after the dialog is shown, and only when the
            // host activity is in multi-window mode.
            if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                MultiWindowSupport.onDialogShown(view)
            }
        }
        // Returning true tells the WebView that the dialog is handled here. The page's script
        // waits until the result is confirmed or cancelled.
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return showAlert(view, url, message, result)
    }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) return false
        result ?: return false
        val state = DialogResultState()
        val context = view.context
        if (context != null) {
            MailUtils.createThemeContext(context)
                .j(LoginStrings.daum_login_sdk_js_before_unload_title)
                .c(message)
                .b(true)
                .h(JsDialogButtonListenerA(state, result, 0))
                .d(JsDialogButtonListenerA(state, result, 1))
                .f(MultiCancelListener(5, state, result))
                .a()
                .show()
            val hostActivity = ContextUtils.findActivity(context)
            if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                MultiWindowSupport.onDialogShown(view)
            }
        }
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) return false
        result ?: return false
        val state = DialogResultState()
        val context = view.context
        if (context != null) {
            MailUtils.createThemeContext(context)
                .c(message)
                .b(true)
                .h(JsDialogButtonListenerB(state, result, 0))
                .d(JsDialogButtonListenerB(state, result, 1))
                .f(MultiCancelListener(6, state, result))
                .a()
                .show()
            val hostActivity = ContextUtils.findActivity(context)
            if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                MultiWindowSupport.onDialogShown(view)
            }
        }
        return true
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        if (view == null) return false
        result ?: return false
        val state = DialogResultState()
        val ctx = view.context
        if (ctx != null) {
            val promptView = LayoutInflater.from(ctx)
                .inflate(LoginLayouts.daum_login_sdk_js_prompt_view, null, false)
            // Tracks which child view is looked up, for the error message below
            var missingId = LoginViewIds.description
            // The lookups run in order. Each one sets missingId first, so a failed lookup leaves
            // missingId naming that view.
            val dv = ViewBindings.findChildViewById<View>(promptView, missingId) as EditText?
            if (dv != null) {
                missingId = LoginViewIds.message
                val mv = ViewBindings.findChildViewById<View>(promptView, missingId) as TextView?
                if (mv != null) {
                    // The inflated root must be a LinearLayout, or this cast throws.
                    val layout = promptView as LinearLayout
                    val b = MoreDownloadBinding(layout, dv, mv, 4)
                    mv.text = message
                    dv.setText(defaultValue)
                    val alert = MailUtils.createThemeContext(ctx)
                    alert.l(layout)
                        .h(AuthDialogClickListener(state, result, b, 8))
                        .d(DialogClickListener(24, state, result))
                        .f(MultiCancelListener(7, state, result))
                        .b(true)
                        .a()
                        .show()
                    val hostActivity = ContextUtils.findActivity(ctx)
                    if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                        MultiWindowSupport.onDialogShown(view)
                    }
                    return true
                }
            }
            // Reached only when a child lookup returned null. The thrown message names the
            // resource of the first missing view.
            val resourceName = promptView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        return true
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        launchFileChooser(webView, filePathCallback, fileChooserParams)
        // Always claims the request. The WebView callback is answered later through
        // pendingFileCallback.
        return true
    }

    fun launchFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        pendingFileCallback = { uris -> filePathCallback?.onReceiveValue(uris) }
        fileChooserLauncher.launch(
            Intent(Intent.ACTION_CHOOSER).apply {
                // The outer ACTION_CHOOSER intent wraps whichever inner intent is built below.
                putExtra(
                    Intent.EXTRA_INTENT,
                    fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).also {
                        it.addCategory(Intent.CATEGORY_OPENABLE)
                        it.type = if (fileChooserParams?.acceptTypes.isNullOrEmpty()) "*/*"
                            else fileChooserParams?.acceptTypes?.firstOrNull()
                        if (fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                            it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        }
                    }
                )
            }
        )
        return true
    }

    override fun onCloseWindow(w: WebView?) {
        // A close request from any other WebView is ignored.
        if (webView == w) {
            activity.finish()
        }
    }
}
