/*
 * Connects a login attempt to the web view: success runs onLoginComplete, and failure posts a
 * MultiActionLambda for the activity onto the main thread.
 */
package app.webview5

import app.folder.AppExecutor
import app.login3.LoginCallback
import app.login3.LoginResultInfo
import app.sidemenu.MultiActionLambda

class AccountLoginListener(val onLoginComplete: () -> Unit, val activity: BaseWebViewActivity) : LoginCallback {
    override fun onResult(resultInfo: LoginResultInfo) {
        onLoginComplete()
    }

    override fun onFailure(code: Int, errorMessage: String, loginId: String) {
        AppExecutor.runMainPosted { MultiActionLambda(activity, 4).invoke() }
    }
}
