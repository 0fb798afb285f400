/*
 * Bridges a (String, error) result to a token request. An error goes straight to the callback with
 * a null token; otherwise the string and label are passed to MailReadFragment's requestToken,
 * whose result comes back through a TokenResultLambda of the same kind.
 */
package app.auth3

import auth.MailReadFragment
import com.kakao.sdk.auth.model.OAuthToken

internal class TokenSaveLambda(
    private val callback: (OAuthToken?, Throwable?) -> Unit,
    private val label: String,
    private val kind: Int
) : Function2<String?, Throwable?, Unit> {

    fun onResult(p1: String?, p2: Throwable?) {
        when (kind) {
            0 -> {
                if (p2 != null) {
                    callback(null, p2)
                } else {
                    // With no error, the string must be non-null; a call with both values null
                    // throws here.
                    MailReadFragment.getInstance().requestToken(p1!!, label, TokenResultLambda(0, callback))
                }
            }
            1 -> {
                if (p2 != null) {
                    callback(null, p2)
                } else {
                    MailReadFragment.getInstance().requestToken(p1!!, label, TokenResultLambda(1, callback))
                }
            }
            else -> {
                if (p2 != null) {
                    callback(null, p2)
                } else {
                    MailReadFragment.getInstance().requestToken(p1!!, label, TokenResultLambda(2, callback))
                }
            }
        }
    }

    override fun invoke(p1: String?, p2: Throwable?) = onResult(p1, p2)
}
