package app.partner

import com.kakao.sdk.auth.model.OAuthToken
import java.util.concurrent.ConcurrentHashMap
import net.daum.android.mail.legacy.model.Account

/**
 * The parsed OAuth tokens of Kakao OAuth accounts, kept in memory by account id. Account.setToken
 * fills it; the token of an account that was never set since the process started is null.
 */
object TokenCache {
    private val tokens = ConcurrentHashMap<Long, OAuthToken>()

    @JvmStatic
    fun getToken(account: Account): OAuthToken? = tokens[account.id]

    @JvmStatic
    fun addToken(account: Account, token: OAuthToken) {
        tokens[account.id] = token
    }
}
