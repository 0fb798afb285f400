/*
 * Builds android.os.Message sync requests for one account and hands each one to the current
 * listener. Every send method takes a Message from the pool with obtain. It sets what to a command
 * and sets data to a Bundle holding the account id plus folder or message details, then calls
 * dispatch. When no listener is set, the message is dropped.
 */
package mail.sync.request

import android.util.Log
import android.content.Context
import android.os.Bundle
import android.os.Message
import app.sync.MessageCallback
import app.folder2.SFolderFactory
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import mail.sync4.MailHelper
import app.ui.Logger2

abstract class SyncRequestSender(@JvmField val context: Context, @JvmField val account : Account) {
    @JvmField var listener: MessageCallback? = null

    fun dispatch(message: Message) {
        listener?.onMessage(message)
    }

    fun sendAccountSync(command : Int) {
        val message = Message.obtain()
        message.what = command
        val bundle = Bundle()
        bundle.putLong("accountId", account.id)
        // syncType is fixed at 10 here, while sendMessageDownload uses 14.
        bundle.putInt("syncType", 10)
        message.data = bundle
        dispatch(message)
    }

    fun sendFolderSync(folder : SFolder, folderCommand : Int, midPadding : Int) {
        val message = Message.obtain()
        // The what code is fixed at 221, and folderCommand travels inside the bundle instead.
        message.what = 221
        message.data = MailHelper.folderCountBundle(SFolderFactory.idOf(folder.javaClass), folderCommand, account.id, folder.id, midPadding)
        dispatch(message)
    }

    fun sendMessageIdsSync(command : Int, ids : ArrayList<SMessage> , folder : SFolder) {
        val message = Message.obtain()
        message.what = command
        // Only the ids from the SMessage list are sent, in list order; an empty list gives an
        // empty array.
        message.data = MailHelper.messageIdsBundle(account.id, folder.id, SFolderFactory.idOf(folder.javaClass), ids.map { it.id }.toLongArray())
        dispatch(message)
    }

    fun sendMessageSync(command : Int, folder : SFolder, messageId : Long) {
        val message = Message.obtain()
        message.what = command
        // The bundle has the same shape as in sendMessageIdsSync, with a one-element id array.
        message.data = MailHelper.messageIdsBundle(account.id, folder.id, SFolderFactory.idOf(folder.javaClass), longArrayOf(messageId))
        dispatch(message)
    }

    fun sendMessageDownload(totalCount : Int, folder: SFolder) {
        // The constant name is looked up only for the log line; the message itself uses the number
        // 213.
        val messageName = MailHelper.findConstantName(213)
        Logger2.printLog(
            Log.INFO,
            "MORE_SYNC",
            "performMessageDownload "
                    + "message:$messageName"
                    + " account:" + account.email
                    + " folder:" + folder + " total=" + totalCount)
        val message = Message.obtain()
        message.what = 213
        val bundle = Bundle()
        bundle.putLong("accountId", account.id)
        bundle.putInt("syncType", 14)
        bundle.putLong("folderId", folder.id)
        bundle.putInt("folderType", SFolderFactory.idOf(folder.javaClass))
        bundle.putInt("totalCount", totalCount)
        message.data = bundle
        dispatch(message)
    }

    fun sendFolderStatusSync(folder : SFolder?, syncCommand: Int) {
        val message = Message.obtain()

        message.what = syncCommand
        val nonNullFolder = folder
        val bundle = if ( nonNullFolder != null) {
            MailHelper.folderSyncBundle(SFolderFactory.idOf(nonNullFolder.javaClass), account.id, nonNullFolder.id)
        } else {
            // A null folder is sent as -1 for both the folder type and the folder id.
            MailHelper.folderSyncBundle(-1, account.id, -1)
        }
        message.data = bundle
        dispatch(message)
    }
}
