/*
 * Bundles small one-shot actions from the side menu, start-up, attachment picker, web view,
 * upload, write and login screens into one Function0, so a single object can be passed where a
 * no-argument callback is expected. The type number is fixed at construction, and each invoke runs
 * that one branch; nothing is kept between calls.
 */
package app.sidemenu

import android.app.Activity
import android.view.View
import android.util.Log
import android.widget.Toast
import app.base.BaseAppCompatActivity
import app.ui.Logger2
import app.webview5.BaseWebViewActivity
import app.webview5.SnackbarCallback
import sidemenu3.SideMenuController
import net.daum.android.mail.R
import net.daum.android.mail.sidemenu.view.FolderMenuListView
import net.daum.android.mail.sidemenu.view.ProgressView
import net.daum.android.mail.viewer.attachment.AttachmentPickerActivity
import net.daum.android.mail.write.view.WriteContentView
import net.daum.mf.login.ui.login.LoginActivity
import upload.MultiPartUploader
import java.util.concurrent.CountDownLatch

/**
 * Runs the action chosen by type on target. Target must be the class that branch casts to, or
 * invoke throws ClassCastException.
 */
class MultiActionLambda(
    private val target: Any,
    private val type: Int,
) : Function0<Any> {

    /**
     * Branches return Unit, either directly or as the result of a void call such as countDown or
     * finish; unlisted types do nothing.
     */
    override fun invoke(): Any {
        return when (type) {
            0 -> {
                ((target as FolderMenuListView).fragment.drawerHost as SideMenuController?)?.closeDrawer()
                Unit
            }
            1 -> {
                (target as ProgressView).progressBar.visibility = View.GONE
                Unit
            }
            2 -> {
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] countdown - migration")
                (target as CountDownLatch).countDown()
            }
            3 -> {
                // Finishes when there is nothing to pick, otherwise refreshes the list
                val activity = target as AttachmentPickerActivity
                val attachments = activity.viewModel.attachments
                // The toast uses the application context, so it can still show after the activity
                // finishes.
                if (attachments.isEmpty()) {
                    activity.finishWithResultCode(Activity.RESULT_CANCELED)
                    Toast.makeText(activity.applicationContext, R.string.attach_picker_has_no_file, Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    val binding = activity.binding
                    val adapter = binding.recyclerView.adapter
                    // If the adapter is not set yet, nothing is refreshed.
                    adapter?.notifyDataSetChanged()
                }
                Unit
            }
            4 -> {
                // Shows the account auth warning snackbar
                val activity = target as BaseWebViewActivity
                val msg = activity.getString(R.string.error_auth_account_simple_message)
                val sb = activity.showWarnSnackbar(msg, null, null)
                // The callback is added only when a snackbar was actually returned.
                sb?.addCallback(SnackbarCallback(sb, activity))
                Unit
            }
            5 -> {
                (target as BaseAppCompatActivity).finish()
            }
            6 -> {
                (target as MultiPartUploader).httpConnection.disconnect()
            }
            8 -> {
                // Sizes the sticker panel and the content area left above it
                val view = target as WriteContentView
                val context = view.activity
                val metrics = context.resources.displayMetrics
                // Height is sticker_height, or sticker_height_land in landscape.
                var stickerH = context.resources.getDimensionPixelSize(R.dimen.sticker_height)
                val titleH = context.resources.getDimensionPixelSize(R.dimen.common_title_height)
                if (view.activity.isLandscape) {
                    stickerH = context.resources.getDimensionPixelSize(R.dimen.sticker_height_land)
                }
                val stickerView = view.stickerView
                val stickerLp = stickerView.layoutParams
                stickerLp.height = stickerH
                stickerView.layoutParams = stickerLp
                stickerView.visibility = View.VISIBLE
                val scrollView = view.scrollView
                val scrollLp = scrollView.layoutParams
                // The scroll area takes the screen height left after the sticker panel and title
                // bar, for example 2000 - 600 - 150 = 1250 px. Reassigning layoutParams makes the
                // view lay out again.
                scrollLp.height = metrics.heightPixels - stickerH - titleH
                scrollView.layoutParams = scrollLp
                Unit
            }
            9 -> {
                val activity = target as LoginActivity
                // resultPending is cleared, and the authenticator response, if there is one, gets
                // error 4 before the activity finishes.
                activity.resultPending = false
                val authenticatorResponse = activity.accountAuthenticatorResponse
                authenticatorResponse?.onError(4, "You can register up to 5 simple IDs.")
                activity.finish()
            }
            // Kinds 7 and 10 and above are in MultiActionLambdaBranches.
            else -> Unit
        }
    }
}
