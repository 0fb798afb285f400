package app.folder

import app.notify2.MailNotifier
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.download3.DownloadedFileInfo
import app.ui.Logger2
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.read.base.ReadActivity

/**
 * What to do with a result on the activity; kind 0 opens a copied file (DownloadedFileInfo) with
 * an app, 1 reports a failure (Throwable) with the common failure toast, 2 opens the read screen
 * with the arguments (Bundle).
 */
class ActivityHelper(private val activity: Activity, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val info = value as DownloadedFileInfo
                try {
                    AppUtils.openFileWithApp(activity, info.toUri(), info.getContentType())
                } catch (e: Exception) {
                    Logger2.error("ActivityUtils", "openAfterCopyFile", e)
                    showFailToast()
                }
            }
            1 -> {
                Logger2.error("ActivityUtils", "openAfterCopyFile", value as Throwable)
                showFailToast()
            }
            else -> {
                val intent = Intent(activity, ReadActivity::class.java)
                intent.putExtras(value as Bundle)
                activity.startActivity(intent)
            }
        }
    }

    private fun showFailToast() {
        ActionDispatchHolder.dispatcher.show(activity, activity.getString(R.string.toast_common_fail), null, MailNotifier.TYPE_WARN, -1, null)
    }
}
