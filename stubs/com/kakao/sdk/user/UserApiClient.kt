// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): its user client. No sign-in
// service is rebuilt here: a Kakao account sign-in answers that it can't be done.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.auth.model.Prompt
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class UserApiClient {

    /**
     * Sign-in with a Kakao account (the SDK's web sign-in page): no such page is served in this
     * build, so the callback gets no token and a ClientError (Cancelled).
     */
    fun loginWithKakaoAccount(
        context: Context,
        prompts: List<Prompt>? = null,
        loginHint: String? = null,
        callback: (token: OAuthToken?, error: Throwable?) -> Unit
    ) {
        callback(null, ClientError(ClientErrorCause.Cancelled, "Kakao account sign-in is not available"))
    }

    companion object {
        @JvmStatic
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
