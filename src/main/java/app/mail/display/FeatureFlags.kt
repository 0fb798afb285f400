package app.mail.display

import android.content.Context
import app.auth.ProtocolFactory
import app.cinnamon.inline.SyncHandlerParam
import app.folder.sync.CinnamonSyncManager
import mail.sync3.AbstractSyncManager
import net.daum.android.mail.legacy.model.Account

/**
 * Builds the sync manager that matches an account's incoming protocol.
 */
object FeatureFlags {

    /**
     * Cinnamon is checked before IMAP and POP3, so it takes priority. IMAP and POP3 accounts get
     * their manager from ProtocolFactory, which rejects any other account type.
     */
    @JvmStatic
    fun createSyncManager(context: Context, account: Account, param: SyncHandlerParam?): AbstractSyncManager =
        if (account.isIncomingCinnamon) {
            CinnamonSyncManager(context, account, param)
        } else {
            ProtocolFactory(context, account, param).createMailStore()
        }

    @JvmStatic
    fun getSyncManager(context: Context, account: Account, param: SyncHandlerParam?): AbstractSyncManager =
        createSyncManager(context, account, param)

    /** The sync manager a background sync worker runs the account's sync with. */
    @JvmStatic
    fun getSyncRunner(context: Context, account: Account, param: SyncHandlerParam?): AbstractSyncManager =
        createSyncManager(context, account, param)

    /**
     * The account's sync manager for a one-off message download (DownloadMessageCommand); kind is
     * the caller's request code and does not change the manager.
     */
    @JvmStatic
    fun getMailDaoHelper(kind: Int, context: Context, account: Account): AbstractSyncManager =
        createSyncManager(context, account, null)

    /**
     * The account's sync manager for fetching one attachment over IMAP/POP3 (ImapDownloadRequest
     * closes it afterwards); kind is the caller's request code and does not change the manager.
     */
    @JvmStatic
    fun createImapDownloader(kind: Int, context: Context, account: Account): AbstractSyncManager =
        createSyncManager(context, account, null)
}
