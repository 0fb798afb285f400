package account.type

import account.login.isKakaoOAuthAccount
import app.login3.LoginProvider
import net.daum.android.mail.legacy.model.Account

/**
 * How the account signs in: Kakao OAuth accounts are KAKAO when their mail comes from the Kakao
 * mail API, otherwise DAUM_TOKEN; all other accounts are DAUM (as LoginResultInfo maps them).
 */
fun Account.loginProvider(): LoginProvider =
    if (isKakaoOAuthAccount(this)) {
        if (isIncomingKakaoCinnamon) LoginProvider.KAKAO else LoginProvider.DAUM_TOKEN
    } else {
        LoginProvider.DAUM
    }
