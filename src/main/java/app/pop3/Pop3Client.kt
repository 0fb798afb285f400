/*
 * Wraps a ConnectManager created from the account with the values 10000 and 55000, passing cancel
 * and release straight to it. inbox is null when the store is null or its Inbox is not a
 * POP3Folder.
 */
package app.pop3

import app.delegate.ConnectManager
import app.delegate.Releasable
import com.sun.mail.pop3.POP3Folder
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.Account

class Pop3Client(account: Account) : Releasable {
    val client: ConnectManager = MailHelper.createServerSettings(account, 10000, 55000)
    override fun cancel() {
        client.cancel()
    }

    val inbox: POP3Folder?
        get() {
            val folder = client.store?.getFolder("Inbox")
            return if (folder is POP3Folder) folder else null
        }

    override fun release() {
        client.release()
    }

    override fun toString(): String {
        return "" + "Pop3Client [id=" + hashCode() + "]"
    }
}
