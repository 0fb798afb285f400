/*
 * Reads one stored account of type "net.daum.android.account" from the platform AccountManager and
 * builds an AccountManagerModel from its user data. The token is stored encrypted and is decrypted
 * with the key from ByteStringCodec. A missing account gives null, and so does any exception
 * during lookup or decryption.
 */
package account2

import app.notify2.MailRepository
import mail.login.MailLoginSdk
import net.daum.mf.account.ByteStringCodec
import net.daum.mf.account.AccountEncryptionUtils

class AccountLoader(private val accountId: String) {

    suspend fun load(): AccountManagerModel? {
        val context = MailLoginSdk.context
        return runCatching {
            val manager = MailRepository.accountManager(context)
            // Accounts are matched by exact name, and when several match, the first one the
            // manager returns is used.
            val account = manager.getAccountsByType("net.daum.android.account")
                .firstOrNull { it.name == accountId }
            // A null or empty token becomes an empty string without being decrypted, and a missing
            // key_account_id becomes the literal "empty", the same value AccountMigrator writes
            // for a null id.
            account?.let { target ->
                AccountManagerModel(
                    id = target.name,
                    token = manager.getUserData(target, "key_token")
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { AccountEncryptionUtils.decryptAes(it, ByteStringCodec.getKey(context)) } ?: "",
                    associatedDaumId = manager.getUserData(target, "associated_daum_id"),
                    useKakaoTalk = manager.getUserData(target, "use_kakao_talk"),
                    appKey = manager.getUserData(target, "key_app_key"),
                    signingKeyHash = manager.getUserData(target, "key_app_android_key_hash"),
                    kaHeader = manager.getUserData(target, "key_app_ka_header"),
                    accountId = manager.getUserData(target, "key_account_id") ?: "empty"
                )
            }
        }.getOrNull()
    }
}
