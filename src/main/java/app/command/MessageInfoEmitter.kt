/*
 * Runs one of two lookups for a Single, chosen by commandType. Type 0 asks the Cinnamon API about
 * the message's spam-link hash. It succeeds with the CinnamonSpamUrlInfo only when that reports a
 * spam URL, and otherwise errors the Single. Any other type scans the account's Cinnamon settings
 * for sender options and succeeds with a Pair of two nullable strings, so subscribers must cast
 * the Any result by the type they asked for.
 */
package app.command

import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import android.util.Log
import app.folder.RxHelper
import io.reactivex.SingleOnSubscribe
import app.ui.ExtensionLogger
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.model.NotModifiedException
import app.write.address.EmailUtils
import app.write.address.WriteEntityFactory
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import io.reactivex.SingleEmitter

class MessageInfoEmitter(val account: Account, val message: SMessage, val commandType: Int) : SingleOnSubscribe<Any> {
    override fun subscribe(emitter: SingleEmitter<Any>) {
        when(commandType) {
            0 -> {
                val response = try {
                    val spamLinkHashCode = message.getSpamLinkHashCode()
                    CinnamonClient.callApi(
                        account, CinnamonCallCoroutine(9, account, spamLinkHashCode)::runCall
                    ) as CinnamonSpamUrlInfo?
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        ExtensionLogger.logPrefixed("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                } ?: CinnamonSpamUrlInfo()
                // A failed call yields a default CinnamonSpamUrlInfo instead of an exception, so
                // this check alone decides between success and the "no matching url" error.
                if (response.isSpamUrl && response.spamUrls.isNotEmpty()) {
                    emitter.onSuccess(response)
                } else {
                    RxHelper.errorSingleIfActive(emitter, IllegalArgumentException("no matching url"))
                }
            }

            else -> {
                Logger2.printLog(Log.VERBOSE, "EntityUtils", "getFromBasicSettings ${account.isIncomingCinnamon}")
                var aliasOption: String? = null
                var defaultOption: String? = null

                // Accounts whose incoming side is not Cinnamon skip the lookup and get a pair of
                // two nulls.
                if (account.isIncomingCinnamon) {
                    try {
                        val api = CinnamonAPI.Settings.cinnamonAccountSetting(account)
                        api.accounts.forEach {
                            // The double negation keeps only entries whose type is DAUM or KAIROS.
                            if (!(it.type != "DAUM" && it.type != "KAIROS")) {

                                // Each option is built as "name,email"; if several entries
                                // qualify, the last one in the list wins.
                                if (!EmailUtils.isAlias(it.email) && EmailUtils.isSameAddress(
                                        it.email, MailStringUtils.getFirstAddress(message.to)
                                    )
                                ) {
                                    aliasOption = WriteEntityFactory.resolveSenderName(it, account) + "," + it.email
                                }
                                if (it.defaultFrom) {
                                    defaultOption = WriteEntityFactory.resolveSenderName(it, account) + "," + it.email
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Only Exception is caught here, so an error partway through the scan
                        // keeps whichever options were already set and still emits the pair.
                        Logger2.error("EntityUtils", "getFromBasicSettings", e)
                    }
                }
                Logger2.printLog(Log.VERBOSE, "EntityUtils", "getFromBasicSettings end")
                emitter.onSuccess(aliasOption to defaultOption)
            }
        }
    }
}
