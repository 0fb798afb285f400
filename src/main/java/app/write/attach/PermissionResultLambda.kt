/*
 * Runs after a storage-permission check and, only when permission was granted, opens a picker; a
 * denied result does nothing. Kind 0 launches the view's photo-picker launcher for images only.
 * Any other kind records a page view and starts a system chooser that accepts any file type and
 * allows multiple selection. That chooser's result goes to WriteActivityResultCallback with action
 * 1, which extracts the picked URIs and attaches them.
 */
package app.write.attach

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.result.TiaraPageInfo
import mail.sync4.MailHelper
import net.daum.android.mail.write.view.WriteContentView

class PermissionResultLambda(
    private val kind: Int,
    private val view: WriteContentView,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        val result = value as Boolean
        onPermissionResult(result)
    }

    fun onPermissionResult(
        result: Boolean,
    ) {
        when (kind) {
            0 ->
                if (result) {
                    val launcher = view.activityResultLauncher
                    // If the view has no launcher registered, the image request is skipped and
                    // nothing opens.
                    if (launcher != null) {
                        // Photos Picker media type
                        val mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly
                        val request =
                            PickVisualMediaRequest.Builder()
                                .setMediaType(mediaType)
                                .build()
                        launcher.launch(request)
                    }
                }
            else ->
                if (result) {
                    MailHelper.getTaskManager()
                        .trackPage(TiaraPageInfo(null, "시스템_파일_저장소", "system"))
                    val intent = android.content.Intent()
                    intent.setAction("android.intent.action.GET_CONTENT")
                    intent.addCategory("android.intent.category.OPENABLE")
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setType("*/*")
                    // With multiple selection allowed, several picked files come back in the
                    // result intent's clip data rather than its single data URI, which is why the
                    // callback checks clip data first.
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                    // Each result builds a fresh WriteActivityResultCallback and hands the
                    // ActivityResult to its non-zero branch.
                    view.activity.launchForResult(
                        intent,
                        ActivityResultCallback<ActivityResult> { WriteActivityResultCallback(1, view).onActivityResult(it) },
                    )
                }
        }
    }
}
