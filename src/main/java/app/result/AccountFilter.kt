/*
 * Predicates that select accounts by their incoming-server flag and token type. Each filter is a
 * function object, so it can be passed anywhere an (Account) -> Boolean is expected, and invoke
 * only delegates to matches. The three shared instances all require isIncomingCinnamon and differ
 * only in which accountType, if any, they also require.
 */
package app.result

import auth.token.TokenType
import net.daum.android.mail.legacy.model.Account

abstract class AccountFilter : (Account) -> Boolean {

    override fun invoke(account: Account): Boolean {
        return matches(account)
    }

    abstract fun matches(account: Account): Boolean

    companion object {
        @JvmField
        val cinnamonOnly : AccountFilter = object : AccountFilter() {
            override fun matches(account: Account): Boolean {
                return account.isIncomingCinnamon
            }
        }

        @JvmField
        val cinnamonCombined : AccountFilter = object : AccountFilter() {
            override fun matches(account: Account): Boolean {
                return account.isIncomingCinnamon && account.accountType == TokenType.DAUM_COMBINED_COOKIE
            }
        }

        @JvmField
        val cinnamonCookie : AccountFilter = object : AccountFilter() {
            override fun matches(account: Account): Boolean {
                return account.isIncomingCinnamon && account.accountType == TokenType.DAUM_COOKIE
            }
        }
    }


}
