/*
 * Returns the chosen attachment to the picker's caller. The intent carries the item's content URI
 * and grants read permission on it. An analytics event records the extension, then the activity
 * sets RESULT_OK and finishes.
 */
package attachment.picker

import android.app.Activity
import android.content.Intent
import app.result.TiaraAnalytics
import attachment2.Attachment
import net.daum.android.mail.viewer.attachment.AttachmentPickerActivity

class AttachmentResultHandler(val activity: AttachmentPickerActivity) {
    fun returnAttachment(item: Attachment) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.data = item.contentUri

        TiaraAnalytics.shared.value.sendEvent(activity, "첨부_피커_선택", mapOf("확장자" to item.extension))
        activity.finishWithResultIntent(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
