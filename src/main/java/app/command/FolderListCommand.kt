/*
 * Builds an account's folder list and trims oversized folders, exposed as two RxJava sources. As a
 * Single, it picks a fixed set of virtual folder classes by account kind (combined, Cinnamon,
 * POP3, or other). It creates each folder with counts through FolderUtils, appends the stored
 * folders from MailDao for non-combined accounts, and emits the list. As a Completable, it finds
 * stored folders whose message count reaches the account's batch size. For each such folder it
 * deletes a page of messages inside its own write transaction, then completes.
 */
package app.command

import android.util.Log
import android.content.Context
import app.dao.MailDao
import app.dao.MessageDao
import app.mail.util2.FolderUtils
import app.ui.Logger2
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import mail.sync3.AbstractSyncManager
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class FolderListCommand(
    val context: Context,
    val account: Account,
): SingleOnSubscribe<Any>, CompletableOnSubscribe {
    /**
     * Secondary constructor with the parameters swapped; it only forwards to the primary one.
     */
    constructor(account: Account, context: Context) : this(context, account)

	override fun subscribe(emitter: SingleEmitter<Any>) {
        // Branches are checked in order, so a combined account never gets stored folders appended,
        // even if another account flag is also set.
        val folderList: MutableList<SFolder>  = when {
            account.isCombined -> {
                // Combined accounts get only these nine virtual folders, and list order here is
                // the order emitted.
                listOf(
                    AllFolder::class.java,
                    UnreadFolder::class.java,
                    InboxFolder::class.java,
                    SentFolder::class.java,
                    DraftsFolder::class.java,
                    TrashFolder::class.java,
                    ArchiveFolder::class.java,
                    AttachFolder::class.java,
                    ImportantFolder::class.java
                ).map { folderClass ->
                    FolderUtils.createFolderWithCounts(context, account, folderClass)
                }.toMutableList()
            }
            // Cinnamon accounts use the Daum-specific virtual folder classes instead of the
            // generic ones.
            account.isIncomingCinnamon -> {
                listOf(
                    DaumAllFolder::class.java,
                    DaumUnreadFolder::class.java,
                    DaumImportantFolder::class.java,
                    DaumAttachFolder::class.java
                ).map { folderClass ->
                    FolderUtils.createFolderWithCounts(context, account, folderClass)
                }.toMutableList().apply {
                    // filterNotNull drops null entries from the DAO result; stored folders always
                    // come after the virtual ones.
                    addAll(MailDao.getInstance().getFolders(context, account).filterNotNull())
                }
            }
            // POP3 accounts get no all-mail view, only the unread, important and attachment views
            // before their stored folders.
            account.isIncomingPop3 -> {
                listOf(
                    UnreadFolder::class.java,
                    ImportantFolder::class.java,
                    AttachFolder::class.java,
                ).map { folderClass ->
                    FolderUtils.createFolderWithCounts(context, account, folderClass)
                }.toMutableList().apply {
                    addAll(MailDao.getInstance().getFolders(context, account).filterNotNull())
                }
            }
            else -> {
                listOf(
                    AllFolder::class.java,
                    UnreadFolder::class.java,
                    ImportantFolder::class.java,
                    AttachFolder::class.java
                ).map { folderClass ->
                    FolderUtils.createFolderWithCounts(context, account, folderClass)
                }.toMutableList().apply {
                    addAll(MailDao.getInstance().getFolders(context, account).filterNotNull())
                }
            }
        }

        // The emitted value is the mutable folder list, typed as Any for subscribers.
        emitter.onSuccess(folderList)
	}

    /**
     * Trims the folders (the optimize step): a folder is trimmed only when its message count is at
     * least its batch size. Completes when every folder is done.
     */
    override fun subscribe(emitter: CompletableEmitter) {
        // 폴더들을 optimize하는 로직
        val folders = MailDao.getInstance().getFolders(context, account).filterNotNull()
        // 보관 한도 이상으로 메시지가 쌓인 폴더만 정리 대상
        val optimizeTargetFolders = folders.filter { folder: SFolder ->
            MessageDao.getInstance().countInFolder(context, account.id, folder.id) >=
                    AbstractSyncManager.getBatchSize(account, folder)
        }

        // Each folder gets its own transaction, so if a later folder throws, earlier folders'
        // deletions stay committed and onComplete is not reached.
        optimizeTargetFolders.forEach { folder ->
            val messageDB = MessageDao.getInstance()
            val db = messageDB.getWritableDatabase(context)
            // A null writable database skips that folder silently instead of failing the
            // completable.
            if (db != null) {
                db.beginTransaction()
                try {
                    // The batch size is computed again here rather than carried over from the
                    // filter, so both calls must agree for the same folder; it is passed along
                    // with 500 as the paging arguments.
                    val messages = messageDB.getMessagesPage(
                        db,
                        account.id,
                        folder.id,
                        AbstractSyncManager.getBatchSize(account, folder),
                        500
                    )
                    val folderName = folder.displayName
                    Logger2.printLog(
                        Log.INFO,
                        "FolderCommand",
                        "[folder_optimize] $folderName optimize delete:${messages.size}"
                    )
                    // Each delete receives the same db, so it runs inside the open transaction.
                    messages.forEach {
                        messageDB.deleteMessage(context, db, it)
                    }

                    // The transaction is marked successful only after every delete. If the page
                    // read or any delete throws, endTransaction in finally rolls back this
                    // folder's changes.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        }
        // Completes even when no folder qualified or every database handle was null.
        emitter.onComplete()
    }

}
