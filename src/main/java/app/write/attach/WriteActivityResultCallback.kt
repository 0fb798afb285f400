/*
 * Receives picker results for the compose screen and attaches the picked URIs for the current
 * sender through the view model's attachment picker. Action 0 expects the photo picker's list of
 * URIs. Any other action expects an ActivityResult from the document chooser and pulls the URIs
 * out of its intent. Both branches pass the picker's returned observable to MailUtils with a log
 * tag that names the source.
 */
package app.write.attach

import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.mail.util2.MailUtils
import app.view.animation.getUris
import app.view.animation.nullIfEmpty
import net.daum.android.mail.write.view.WriteContentView
import androidx.core.content.IntentCompat
import android.content.Intent

class WriteActivityResultCallback(
    private val action: Int,
    private val contentView: WriteContentView,
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(value: Any?) {
        when (action) {
            0 -> {
                // The cast is unchecked, and the list goes to the attachment picker as it is, even
                // when empty.
                val uris = value as List<android.net.Uri>
                val viewModel = contentView.viewModel
                val disposable =
                    viewModel.attachmentPicker.attachDataWithUris(
                        contentView.activity,
                        viewModel.getCurrentSender(),
                        uris,
                    )
                MailUtils.subscribeObservableWithLog(disposable, "attachUrisFromPhotoPicker")
            }
            else -> {
                val result = value as androidx.activity.result.ActivityResult
                val viewModel = contentView.viewModel
                val activity = contentView.activity
                val currentSender = viewModel.getCurrentSender()
                val picker = viewModel.attachmentPicker
                val resultIntent = result.data
                // A result without an intent attaches nothing.
                if (resultIntent != null) {
                    val clipData = resultIntent.clipData
                    // URIs are looked up in this order: clip data (several picked files), the
                    // single data URI, a URI list under EXTRA_STREAM, then a single EXTRA_STREAM
                    // URI. Each later source is tried only while uris is still null.
                    var uris: List<android.net.Uri>? = if (clipData != null) clipData.getUris() else null
                    if (uris == null) {
                        uris = listOfNotNull(resultIntent.data).nullIfEmpty()
                        if (uris == null) {
                            // Intent.EXTRA_STREAM is the same key as the literal used in the last
                            // fallback, so both stream lookups read one extra: first as a list,
                            // then as a single Uri.
                            val extraUris = IntentCompat.getParcelableArrayListExtra(resultIntent, Intent.EXTRA_STREAM, Uri::class.java)
                            uris =
                                if (extraUris != null) {
                                    extraUris
                                } else {
                                    listOfNotNull(
                                        androidx.core.content.IntentCompat.getParcelableExtra(
                                            resultIntent,
                                            "android.intent.extra.STREAM",
                                            android.net.Uri::class.java,
                                        ),
                                    ).nullIfEmpty()
                                }
                        }
                    }
                    // If every source left uris null, no attach call is made.
                    if (uris != null) {
                        val disposable =
                            picker.attachDataWithUris(activity, currentSender, uris)
                        MailUtils.subscribeObservableWithLog(disposable, "attachDataWithClipData")
                    }
                }
            }
        }
    }
}
