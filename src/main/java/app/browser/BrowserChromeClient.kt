/*
 * Turns a page's JavaScript alert, beforeunload, confirm and prompt requests into themed dialogs,
 * hands file-chooser requests to an activity-result launcher, and finishes the activity when its
 * own WebView asks to close. Each dialog handler creates a fresh MailHelper and passes it,
 * together with the JsResult, to that dialog's button and cancel listeners. After a dialog is
 * shown, the handler hides the keyboard if the host activity is in multi-window mode. A file
 * request stores pendingFileCallback before it launches the chooser.
 */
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
import app.dialog3.MultiCancelListener
import app.mail.util2.MailUtils
import addressbook.selection.DialogClickListener
import app.ui.binding.MoreDownloadBinding
import mail.login.R
import mail.sync4.MailHelper
import app.util.ContextUtils
import net.daum.mf.login.ui.browser.BrowserActivity
import androidx.viewbinding.ViewBindings
import android.view.View
import net.daum.mf.login.util.hideKeyboard

class BrowserChromeClient(
    val webView: WebView,
    val activity: BrowserActivity,
    val fileChooserLauncher: ActivityResultLauncher<Intent>
) : WebChromeClient() {

    /**
     * Set by launchFileChooser to forward a chosen Uri array, or null, to the WebView's
     * ValueCallback. Each launch overwrites it, so only the latest request's callback is kept.
     */
    var pendingFileCallback: ((Array<Uri>?) -> Unit)? = null

    /**
     * Backs onJsAlert. Returning false for a null view or result leaves the alert to the WebView's
     * default dialog, while true tells the WebView this client owns the result. The alert has a
     * single OK button.
     */
    fun showAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) return false
        result ?: return false
        val state = MailHelper()
        val context = view.context
        if (context != null) {
            MailUtils.createThemeContext(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, DialogClickListener(23, state, result))
                .setOnCancelListener(MultiCancelListener(4, state, result))
                .create()
                .show()
            val hostActivity = ContextUtils.findActivity(context)
            // Once the dialog is shown, the keyboard is hidden when the host activity is in
            // multi-window mode.
            if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                hideKeyboard(view)
            }
        }
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return showAlert(view, url, message, result)
    }

    /**
     * Follows the same flow as showAlert, but adds a title and both OK and Cancel. The two
     * JsDialogButtonListenerA instances differ only in their last argument: 0 for OK and 1 for
     * Cancel.
     */
    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) return false
        result ?: return false
        val state = MailHelper()
        val context = view.context
        if (context != null) {
            MailUtils.createThemeContext(context)
                .setTitle(R.string.daum_login_sdk_js_before_unload_title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, JsDialogButtonListenerA(state, result, 0))
                .setNegativeButton(android.R.string.cancel, JsDialogButtonListenerA(state, result, 1))
                .setOnCancelListener(MultiCancelListener(5, state, result))
                .create()
                .show()
            val hostActivity = ContextUtils.findActivity(context)
            if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                hideKeyboard(view)
            }
        }
        return true
    }

    /**
     * Has the same shape as onJsBeforeUnload, but without a title and with
     * JsDialogButtonListenerB, again using 0 for OK and 1 for Cancel.
     */
    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) return false
        result ?: return false
        val state = MailHelper()
        val context = view.context
        if (context != null) {
            MailUtils.createThemeContext(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, JsDialogButtonListenerB(state, result, 0))
                .setNegativeButton(android.R.string.cancel, JsDialogButtonListenerB(state, result, 1))
                .setOnCancelListener(MultiCancelListener(6, state, result))
                .create()
                .show()
            val hostActivity = ContextUtils.findActivity(context)
            if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                hideKeyboard(view)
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
        val state = MailHelper()
        val ctx = view.context
        if (ctx != null) {
            // Inflated without a parent so it can become the dialog's content. The root must be a
            // LinearLayout holding an EditText with id description and a TextView with id message,
            // or the method throws.
            val promptView = LayoutInflater.from(ctx)
                .inflate(R.layout.daum_login_sdk_js_prompt_view, null, false)
            // Tracks which child view is looked up, for the error message below
            var missingId = R.id.description
            val dv = ViewBindings.findChildViewById<View>(promptView, missingId) as EditText?
            if (dv != null) {
                // Reached only once description was found, so from here on a failed lookup names
                // message in the exception.
                missingId = R.id.message
                val mv = ViewBindings.findChildViewById<View>(promptView, missingId) as TextView?
                if (mv != null) {
                    val layout = promptView as LinearLayout
                    val b = MoreDownloadBinding(layout, dv, mv, 4)
                    mv.text = message
                    dv.setText(defaultValue)
                    val alert = MailUtils.createThemeContext(ctx)
                    alert.setView(layout)
                        .setPositiveButton(android.R.string.ok, AuthDialogClickListener(state, result, b, 8))
                        .setNegativeButton(android.R.string.cancel, DialogClickListener(24, state, result))
                        .setOnCancelListener(MultiCancelListener(7, state, result))
                        .setCancelable(true)
                        .create()
                        .show()
                    val hostActivity = ContextUtils.findActivity(ctx)
                    if (hostActivity != null && hostActivity.isInMultiWindowMode) {
                        hideKeyboard(view)
                    }
                    return true
                }
            }
            // Example: if the layout lacks message, missingId was already set to R.id.message
            // before the failed lookup, so the exception names that resource rather than
            // description.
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
        // Always returns true, so the WebView waits for filePathCallback instead of cancelling the
        // request itself.
        launchFileChooser(webView, filePathCallback, fileChooserParams)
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

    /**
     * Only a close request from the WebView this client was built with finishes the activity;
     * requests from any other window are ignored.
     */
    override fun onCloseWindow(w: WebView?) {
        if (webView == w) {
            activity.finish()
        }
    }
}
