/*
 * Loads url in the navigator only for RESULT_OK while AuthStateHolder's current state is a Login.
 * Any other result code or state releases the navigator instead, and resultData is never read.
 */
package net.daum.mf.login.util

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import app.login.Login
import app.login.WebNavigator
import app.login.web.AuthStateHolder

internal class LoginWebReceiver(
    private val webCallback: WebNavigator,
    private val url: String,
    handler: Handler?
) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == Activity.RESULT_OK && AuthStateHolder.stateFlow.value is Login) {
            webCallback.loadUrl(url, null)
            return
        }
        webCallback.release()
    }
}
