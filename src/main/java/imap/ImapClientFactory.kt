/*
 * Builds the IMAP client for an account: accounts flagged isDaumImap or iskakaoImap get an
 * ImapClient, and all others get an ImapFolderClient. For Gmail token accounts, an
 * AuthenticationFailedException from the initial cancel() call triggers a token refresh. After a
 * successful refresh, the same client object keeps working with a connection rebuilt from the
 * refreshed account. Every branch logs the client and returns it.
 */
package imap

import app.ui.LogHelper
import android.util.Log
import app.imap.ImapClient
import app.imap.ImapFolderClient
import app.mail.util.MailUtils
import app.mail.util2.MailUtils as MailUtils2
import app.ui.Logger2
import javax.mail.AuthenticationFailedException
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.Account

object ImapClientFactory {
    private const val TAG = "ImapClientFactory"

    @JvmStatic
    fun createImapClient(account: Account, forceSecurity: Int, logLevel: Int): ImapFolderClient {
        val imapClient: ImapFolderClient
        if (!account.isDaumImap && !account.iskakaoImap()) {
            imapClient = ImapFolderClient(account, forceSecurity, logLevel)
            if (account.isGmailWithToken) {
                try {
                    // Gmail token accounts are probed once so an expired token shows up here as
                    // AuthenticationFailedException.
                    imapClient.cancel()
                } catch (e: AuthenticationFailedException) {
                    // The client is released before the refresh attempt, but the same instance is
                    // still the one returned, whether or not the refresh succeeds.
                    imapClient.release()
                    if (MailUtils2.refreshTokenIfNeeded(MailUtils.getApplicationInstance().applicationContext, account, true)) {
                        LogHelper.logWithPrefix("auth fail, refresh token", Logger2.maskEmail(account.email), TAG)
                        Logger2.printLog(Log.VERBOSE, "IMAPClient", "[imapClient] updatePassword")
                        val appCtx = MailUtils.getApplicationInstance().applicationContext
                        val clientAccount = imapClient.account
                        clientAccount.refresh(appCtx)
                        // The stale connection is released first and then replaced by settings
                        // built from the refreshed account, reusing this client's connectionId and
                        // tag.
                        imapClient.connection.release()
                        imapClient.connection = MailHelper.createServerSettings(
                            clientAccount,
                            imapClient.connectionId,
                            imapClient.tag
                        )
                    } else {
                        // When no refresh happens, the failure is only logged and the unrefreshed
                        // client is still returned to the caller.
                        val s = Log.getStackTraceString(e)
                        LogHelper.logWithPrefix("auth fail - ", s, TAG)
                    }
                }
            }
        } else {
            imapClient = ImapClient(account, forceSecurity, logLevel)
        }

        Logger2.printLog(Log.VERBOSE, TAG, "create imapClient $imapClient")

        return imapClient
    }
}
