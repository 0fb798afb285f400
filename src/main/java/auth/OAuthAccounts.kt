package auth

import auth.token.TokenType
import net.daum.android.mail.legacy.model.Account

/**
 * Whether the account reads mail through the mail API with an OAuth token (sent as
 * "Authorization: Bearer ...") rather than with login cookies.
 */
fun Account.isIncomingOAuthCinnamon(): Boolean =
    isIncomingCinnamon && (accountType == TokenType.KAKAO_OAUTH_TOKEN || accountType == TokenType.OAUTH)
