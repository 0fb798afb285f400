/*
 * Bridges an activity result into a plain no-argument callback: the ActivityResult itself is never
 * read, and the callback runs exactly once per result. Kind 0 calls it directly. Any other kind
 * first writes a debug walkthrough log line and then calls it.
 */
package app.mail.sync2

import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.ui.Logger2

class ActivityResultCallbackAdapter(private val kind: Int, private val callback: () -> Unit) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // The inner check repeats the outer one, so both outer branches behave the same way and
        // the log line appears only for a nonzero kind.
        when (kind) {
            0 -> {
                when (kind) {
                    0 -> {
                        callback()
                    }

                    else -> {
                        Logger2.printLog(
                            Log.DEBUG,
                            "AppStartModule",
                            "[starting] walkThrough -> next "
                        )
                        callback()
                    }
                }
                return
            }

            else -> {
                when (kind) {
                    0 -> {
                        callback()
                    }

                    else -> {
                        Logger2.printLog(
                            Log.DEBUG,
                            "AppStartModule",
                            "[starting] walkThrough -> next "
                        )
                        callback()
                    }
                }
                return
            }
        }
    }
}
