/*
 * Handles launches into the memo screen, always acting on the MemoActivity given at construction
 * rather than the activity parameter. Only the LaunchType with ordinal 0 is handled; any other
 * type returns false. With no valid attachment URIs the memo is saved at once. Otherwise a loading
 * dialog is shown while the attachments are parsed asynchronously, and the memo is saved when
 * parsing succeeds.
 */
package app.write.callbacks

import android.content.Intent
import android.net.Uri
import app.account.actions.ConsumerCallback
import app.base.BaseAppCompatActivity
import app.dispatch3.IntentLauncher
import app.dispatch3.LaunchType
import app.download4.ActionLambda
import app.folder.SchemeRequest
import app.mail.util2.MailUtils
import mail.widget.LoadingDialog
import net.daum.android.mail.legacy.model.FileAttachInfo
import net.daum.android.mail.write.MemoActivity

class MemoAttachmentHandler(
    private val activity: MemoActivity
) : IntentLauncher {

    override fun launch(
        activity: BaseAppCompatActivity,
        intent: Intent,
        type: LaunchType,
        schemeRequest: SchemeRequest?,
        uri: Uri?,
        uriList: ArrayList<*>?
    ): Boolean {
        val memoResult: Boolean

        // Ordinal 0 is the first constant declared in LaunchType.
        if (type.ordinal == 0) {
            val originValue = FileAttachInfo.getValidAttachmentUriList(uri, uriList)
            // An empty URI list skips the dialog and the async step entirely.
            if (originValue.size == 0) {
                MemoActivity.saveMemo(this.activity, intent)
                memoResult = true
            } else {
                LoadingDialog.show(this.activity)
                val singleValue = FileAttachInfo.parseUrisForAttachmentAndSetUriMapAndAsync(this.activity, originValue)
                // The loading dialog is hidden once parsing the attachments ends
                val hidingSingle = singleValue.doFinally({ LoadingDialog.hideLoading() })
                // The parsed attachments are cached for the memo, which is then saved.
                val actionCallback = ConsumerCallback(27) { MemoActivity.saveMemo(this.activity, intent) }
                MailUtils.subscribeSingle(
                    hidingSingle,
                    actionCallback,
                    ConsumerCallback(28, ActionLambda(this.activity, 18))
                )
                // True is returned as soon as the work is subscribed, before the memo is saved.
                memoResult = true
            }
        } else {
            memoResult = false
        }
        return memoResult
    }
}
