package net.daum.android.mail.write.photo

import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.app.Activity
import app.result.TiaraAnalytics

/**
 * 촬영 결과를 저장할 content uri 를 만들고 기기 카메라를 실행
 */
class CameraCallback(private val activity: FolderPickerActivity) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // When permission is denied, nothing happens.
        if (granted) {
            TiaraAnalytics.shared.value.sendEvent(activity, "\uc4f0\uae30_\ucca8\ubd80_\uce74\uba54\ub77c")

            // 카메라 촬영 결과를 저장할 content uri 생성
            activity.cameraUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues(1).apply { put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") }
            )

            Intent().apply {
                action = MediaStore.ACTION_IMAGE_CAPTURE
                putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri)
            }.also {
                // A taken photo goes back as FROM_CAMERA with its uri, and the album screen closes.
                activity.launchForResult(it) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        val resultIntent = activity.intent
                        resultIntent.putExtra("FROM_CAMERA", true)
                        resultIntent.putExtra("CAMERA_URI", activity.cameraUri)
                        activity.setResult(Activity.RESULT_OK, resultIntent)
                        activity.finish()
                    }
                }
            }
        }
    }
}
