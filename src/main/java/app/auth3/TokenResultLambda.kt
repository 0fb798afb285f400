/*
 * Forwards the token and error unchanged to the wrapped callback; all three kinds behave the same,
 * so kind only marks where the instance was made.
 */
package app.auth3

import com.kakao.sdk.auth.model.OAuthToken

internal class TokenResultLambda(
    private val kind: Int,
    private val callback: (OAuthToken?, Throwable?) -> Unit
) : Function2<OAuthToken?, Throwable?, Unit> {
    override fun invoke(p1: OAuthToken?, p2: Throwable?): Unit = when (kind) {
        0 -> callback(p1, p2)
        1 -> callback(p1, p2)
        else -> callback(p1, p2)
    }
}
