/*
 * Copies a SimpleAccount into the platform AccountManager as an account of the shared type, unless
 * a valid entry already exists. The stored bundle holds the AES-encrypted token, the profile
 * fields, a fixed account type and a migration marker, under the same keys AccountLoader reads
 * back. The result is true for an existing valid account, otherwise the result of
 * addAccountExplicitly, and false if anything throws.
 */
package account2

import android.accounts.Account
import android.app.Application
import android.os.Bundle
import app.login.SimpleAccount
import app.notify2.MailRepository
import net.daum.mf.account.ByteStringCodec
import net.daum.mf.account.AccountEncryptionUtils

class AccountMigrator(
    private val application: Application,
    private val source: SimpleAccount
) {

    suspend fun migrate(): Boolean {
        val model = source.toItgModel()
        val accountId = model.id
        // The write is skipped only when both checks pass, so an account that exists but is
        // invalid is rewritten.
        if (MailRepository.accountExists(application, accountId) &&
            MailRepository.isAccountValid(application, model)
        ) {
            return true
        }
        val account = Account(accountId, "net.daum.android.account")
        // Any failure while storing the account counts as an unsuccessful migration.
        return runCatching {
            val userData = Bundle().apply {
                // A null or empty token is stored as an empty string and never passed to AccountEncryptionUtils.encryptAes.
                putString("key_token", model.token?.takeIf { it.isNotEmpty() }?.let { AccountEncryptionUtils.encryptAes(it, ByteStringCodec.getKey(application)) } ?: "")
                putString("associated_daum_id", model.associatedDaumId)
                putString("account_type", "5")
                putString("use_kakao_talk", model.useKakaoTalk)
                putString("key_app_key", model.appKey)
                putString("key_app_android_key_hash", model.signingKeyHash)
                putString("key_app_ka_header", model.kaHeader)
                putString("key_account_id", model.accountId ?: "empty")
                putString("key_migration", "valid")
            }
            val manager = MailRepository.accountManager(application)
            // Removing first clears any stale entry, because addAccountExplicitly returns false
            // for an account that already exists.
            manager.removeAccountExplicitly(account)
            manager.addAccountExplicitly(account, null, userData)
        }.getOrDefault(false)
    }
}
