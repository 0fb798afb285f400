/*
 * Routes a dialog cancel to cleanup chosen by kind, and each branch casts first and second to the
 * types it expects. Kind 0 logs the cancelled permission and reports false. Kind 1 handles a
 * dismissed update layer, kind 2 fails a re-login, and kind 3 reports false to a permission
 * callback. All other kinds cancel a pending WebView JavaScript dialog result.
 */
package app.dialog3

import android.util.Log
import android.content.DialogInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.login3.LoginResultInfo
import app.login3.ReLoginCallback
import permission.PermissionCallback
import app.update.UpdateManager
import mail.sync4.MailHelper
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import app.ui.Logger2

class MultiCancelListener(
    @JvmField val kind: Int,
    @JvmField val first: Any,
    @JvmField val second: Any
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        when (kind) {
            0 -> {
                val permission = first as String
                val onResult = second as ((Boolean) -> Unit)
                Logger2.printLog(Log.VERBOSE, "PermissionHandler", StringBuilder("[permission] showPermissionDescDialog was canceled: ").append(permission).toString())
                onResult(false)
            }

            1 -> {
                val responseData = first as UpdateLayerInfo
                val activity = second as BaseAppCompatActivity
                // Update info is requested again only when the layer is marked critical but
                // isUpdateRequired says no update is needed. temporaryShown is cleared before that
                // request.
                if (responseData.criticalUpdate && !AppUtils.isUpdateRequired(responseData)) {
                    responseData.temporaryShown = false
                    val criticalUpdate = responseData.criticalUpdate
                    UpdateManager.requestUpdateInfo2(
                        activity,
                        criticalUpdate,
                        UpdateManager::openMarketPage
                    )
                }
                // This is checked separately from the branch above, and a required update sets the
                // layer status to 2.
                if (AppUtils.isUpdateRequired(responseData)) {
                    responseData.setUpdateLayerStatus(2)
                }
            }

            2 -> {
                val cb = first as ReLoginCallback
                val loginInfo = second as LoginResultInfo
                // The cancel is reported as a failure with code -10008 and the login id taken from
                // the result info.
                cb.callback.onFailure(-10008, "cancel login", loginInfo.loginId)
            }

            3 -> {
                val callback = first as PermissionCallback
                val activity = second as BaseAppCompatActivity
                callback.invoke(false)
            }

            4 -> {
                val feature = first as MailHelper
                val result = second as JsResult
                // Cancelling the JsResult answers the WebView's pending alert or confirm, so the
                // page does not wait for a reply that never comes.
                result.cancel()
            }

            5 -> {
                val feature = first as MailHelper
                val result = second as JsResult
                result.cancel()
            }

            6 -> {
                val feature = first as MailHelper
                val result = second as JsResult
                result.cancel()
            }

            else -> {
                val feature = first as MailHelper
                // The default kind expects a JsPromptResult. Cancelling it returns no input to the
                // page's prompt.
                val result = second as JsPromptResult
                result.cancel()
            }
        }
    }
}
