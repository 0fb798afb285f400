/*
 * Turns a ResultReceiver callback into the onSuccess and onFailure lambdas, and on success
 * unparcels a MailCreationResult from the bundle.
 */
package net.daum.mf.login.util

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import net.daum.mf.login.model.MailCreationResult

internal class StartMailCreationResultReceiver(
    private val onSuccess: (result: MailCreationResult) -> Unit,
    private val onFailure: () -> Unit,
    handler: Handler?,
) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == Activity.RESULT_OK) {
            val result = resultData?.let {
                // API 34 and later use the type-checked getParcelable. Older versions cast the
                // untyped value, so an entry of another type becomes null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    resultData.getParcelable(
                        "key.mail.creation.result",
                        MailCreationResult::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    resultData.getParcelable<Parcelable>("key.mail.creation.result") as? MailCreationResult
                }
            }
            // A RESULT_OK with no bundle, or with no matching entry, calls neither lambda.
            if (result != null) {
                onSuccess.invoke(result)
            }
        } else {
            onFailure.invoke()
        }
    }
}
