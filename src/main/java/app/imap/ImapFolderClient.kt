/*
 * Runs IMAP folder and message work for one account through a ConnectManager built from the
 * account, connection id and tag. Instance methods reach folders through the connection's store,
 * so a null store gives an empty array from listFolders, null from findFolder and an exception
 * from createFolder. The fetch methods and companion helpers act on folders and messages the
 * caller already holds, while cancel and release pass straight to the connection.
 */
package app.imap

import app.delegate.ConnectManager
import app.delegate.Releasable
import com.sun.mail.imap.IMAPFolder
import java.lang.ref.WeakReference
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.UIDFolder
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.Account

open class ImapFolderClient(val account: Account, val connectionId: Int, val tag: Int) : Releasable {
    /**
     * Created at construction; every store lookup, cancel and release go through whichever object
     * this holds.
     */
    var connection: ConnectManager = MailHelper.createServerSettings(account, connectionId, tag)
    var thread: WeakReference<Thread>? = null

    override fun cancel() {
        thread = WeakReference(Thread.currentThread())
        connection.cancel()
    }

    override fun release() {
        connection.release()
    }

    fun createFolder(name: String) {
        // A null store, a null folder and a false result from create all fail the != true check
        // and throw.
        if (connection.getStore()?.getFolder(name)?.create(1) != true)
            throw MessagingException("Folder Create fail")
    }

    fun listFolders(): Array<IMAPFolder> {
        val defaultFolder = connection.getStore()?.defaultFolder
        // The "*" pattern matches folders at every depth below the default folder; entries that
        // are not IMAPFolder are dropped.
        return defaultFolder?.list("*")?.filterIsInstance<IMAPFolder>()?.toTypedArray() ?: arrayOf()
    }

    fun findFolder(name: String): IMAPFolder? {
        return connection.getStore()?.getFolder(name) as? IMAPFolder
    }

    fun fetchHeaders(folder: IMAPFolder, messages: Array<Message>) {
        // Accounts passing either check fetch X-ATTBIG-SIZE in place of Authentication-Results.
        val daum = account.isDaumImap || account.iskakaoImap()
        val fp = FetchProfile().apply {
            add("Subject")
            add("From")
            add("date")
            add("to")
            add("cc")
            add("bcc")
            add("reply-to")
            add("Received-SPF")
            if (daum) {
                add("X-ATTBIG-SIZE")
            } else {
                add("Authentication-Results")
            }
        }
        // The profile lists headers by name, so the folder loads them for all given messages in
        // this one call.
        folder.fetch(messages, fp)
    }

    fun fetchDetails(folder: IMAPFolder, messages: Array<Message>) {
        val daum = account.isDaumImap || account.iskakaoImap()
        val fp = FetchProfile().apply {
            // Unlike fetchHeaders, this also loads UID, flags and internal date, plus the
            // threading headers below.
            add(UIDFolder.FetchProfileItem.UID)
            add(FetchProfile.Item.FLAGS)
            add(IMAPFolder.FetchProfileItem.INTERNALDATE)
            add("Subject")
            add("From")

            add("message-id")
            add("in-reply-to")
            add("references")

            add("Received-SPF")
            // Daum accounts fetch no Authentication-Results (their two extra items were fetch
            // items the served JavaMail does not have).
            if (!daum) {
                add("Authentication-Results")
            }
        }
        folder.fetch(messages, fp)
    }

    companion object {
        @JvmStatic
        @Throws(MessagingException::class)
        fun copyMessages(srcFolder: IMAPFolder, dstFolder: IMAPFolder, messages: Array<Message>) {
            srcFolder.copyMessages(messages, dstFolder)
        }

        @JvmStatic
        @Throws(MessagingException::class)
        fun moveMessages(srcFolder: IMAPFolder, dstFolder: IMAPFolder, messages: Array<Message>) {
            srcFolder.moveMessages(messages, dstFolder)
        }

        @JvmStatic
        @Throws(MessagingException::class)
        fun deleteMessages(folder: IMAPFolder, messages: Array<Message>) {
            // Marks the messages deleted, then expunges only these messages rather than every
            // deleted message in the folder.
            folder.setFlags(messages, Flags(Flags.Flag.DELETED), true)
            folder.expunge(messages)
        }

        @JvmStatic
        @Throws(MessagingException::class)
        fun addFlags(folder: IMAPFolder, uids: LongArray, flags: Flags) {
            // A null or empty lookup result skips setFlags; true adds the flags, and removeFlags
            // passes false to clear them.
            folder.getMessagesByUID(uids)?.takeIf { it.isNotEmpty() }?.let {
                folder.setFlags(it, flags, true)
            }
        }

        @JvmStatic
        @Throws(MessagingException::class)
        fun removeFlags(folder: IMAPFolder, uids: LongArray, flags: Flags) {
            folder.getMessagesByUID(uids)?.takeIf { it.isNotEmpty() }?.let {
                folder.setFlags(it, flags, false)
            }
        }
    }
}
