/*
 * Handles a tap in the four-entry image menu dialog by its position. It opens, copies, downloads
 * or views the image URL through the presenter or the activity, then dismisses the dialog. When
 * not offline, entries flagged online-only take the first branch. There, position 3 calls openUrl,
 * and positions 0 and 1 show a not-supported toast. All other taps run the second branch, which
 * maps positions 0 to 3 to their actions.
 */
package imageaction

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.attachment2.AttachmentFinder
import app.mail.loader.UrlHandler
import app.mail.util.MailUtils
import app.result.TiaraAnalytics
import app.view.animation.startActivityFromContext
import dialog.dismissInterfaceQuietly
import mail.sync4.MailHelper
import net.daum.android.mail.R

class ImageMenuClickListener(
    private val url: String,
    private val presenter: UrlHandler,
    private val isOffline: Boolean
) : DialogInterface.OnClickListener {

    /**
     * The dialog's which index selects from this array, so the order must match the menu labels
     * shown. The boolean is the onlineOnly flag tested in onClick.
     */
    private val items = arrayOf(
        ImageActionItem(R.string.read_image_openurl, true),
        ImageActionItem(R.string.read_image_copyurl, true),
        ImageActionItem(R.string.read_image_save, false),
        ImageActionItem(R.string.read_image_view, true)
    )

    override fun onClick(dialog: DialogInterface, which: Int) {
        // An index outside the four entries makes the array lookup throw before any branch runs.
        val item = items.get(which)
        when {
            !isOffline && item.onlineOnly -> {
                when (which) {
                    2 -> {
                        presenter.downloadImage(url)
                    }

                    3 -> {
                        presenter.openUrl(url)
                    }

                    else -> {
                        MailHelper.makeToastFromContext(
                            MailUtils.getApplicationInstance().applicationContext,
                            R.string.sync_error_not_supported_method,
                            Toast.LENGTH_SHORT,
                            0
                        ).show()
                        // The dialog stays open after this message
                        return
                    }
                }
            }

            else -> {
                when (which) {
                    // The presenter is cast to AttachmentFinder to reach its activity, so a
                    // presenter of any other type makes this cast throw.
                    0 -> with(presenter as AttachmentFinder) {
                        val activity = activity
                        TiaraAnalytics.shared.value.sendEvent(
                            activity,
                            "웹뷰_주소_열기"
                        )
                        val uri = Uri.parse(url)
                        activity.startActivityFromContext(Intent(Intent.ACTION_VIEW, uri))
                    }

                    1 -> with(presenter as AttachmentFinder) {
                        val activity = activity
                        TiaraAnalytics.shared.value.sendEvent(
                            activity,
                            "웹뷰_주소_복사"
                        )
                        val manager =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        manager.setPrimaryClip(ClipData.newPlainText("copyClipboard", url))
                        activity.showConfirmSnackbar(activity.getString(R.string.copy_clipboard))
                    }

                    2 -> presenter.downloadImage(url)

                    3 -> presenter.openUrl(url)

                    else -> return
                }
            }
        }
        // Only branches that did not return reach this line, so an unmatched index in the second
        // branch also leaves the dialog open.
        dialog.dismissInterfaceQuietly()
    }

}
