/*
 * Moves a batch of messages out of the folder passed to invoke and into the folder given at
 * construction as sourceFolder, updating rows, folder counts and history. invoke returns an empty
 * list when both folders share an id, when the batch is empty or when filterMovableMessages
 * returns null. Otherwise, each filtered message not already in the destination is cloned into
 * movedList, any destination row with the same account-specific key is deleted, and the message
 * row is rewritten with the new folder. Folder counts are then adjusted, both folders are
 * notified, a history entry is saved and the clones are appended to the shared MoveResult.
 */
package app.command

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import account.AccountManager2
import app.dao.MailDao
import app.dao.MessageDao
import app.folder.MailTextUtils
import app.mail.util.MailUtils
import app.move.ActionKind
import app.move.MoveInfo
import app.move.MoveOption
import app.move.MoveResult
import app.ui.Logger2
import app.ui.toIdArray
import app.util3.MailUtils as MailUtils3
import app.view.animation.maskString
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * moveQueue is shared output: invoke only appends to its movedList and moveInfoList and never
 * clears them, so one MoveResult accumulates across calls.
 */
class MoveMessagesFunction(
    val sourceFolder: SFolder,
    val context: Context,
    val moveOptions: MoveOption,
    val moveQueue: MoveResult,
) : Function4<Account, SFolder, SQLiteDatabase, List<SMessage>, List<SMessage?>> {
    override operator fun invoke(
        account: Account,
        folder: SFolder,
        database: SQLiteDatabase,
        dividedList: List<SMessage>
    ): List<SMessage?> {
        return if (sourceFolder.id == folder.id) {
            Logger2.printLog(
                Log.INFO, "MessageCommand", "[history] moveInternal src==dest folder=" + folder.displayName
            )
            emptyList<SMessage>()
        } else if (dividedList.isEmpty()) {
            Logger2.printLog(Log.INFO, "MessageCommand", "[history] moveInternal list empty folder=" + folder.displayName)
            emptyList<SMessage>()
        } else {
            val targetList = MessageCommands.filterMovableMessages(
                context,
                dividedList,
                moveOptions.supportThreadView,
                moveOptions.removeSent,
                true
            )
            if (targetList == null) emptyList<SMessage>()
            else {
                Logger2.printLog(
                    Log.INFO,
                    "MessageCommand",
                    "[history] moveInternal targetList from:" + account.email + " fromFolder:" + folder.name + " to:" + sourceFolder.name + " option:" + moveOptions + " " + targetList.map {
                        "[" + Logger2.maskString(it.getDisplaySubject()) + "]"
                    })
                Logger2.printLog(
                    Log.INFO, "MoveHelper", "-MoveMessageHelper move srcFolder:$folder, destFolder $sourceFolder"
                )
                val movedList: MutableList<SMessage?> = ArrayList<SMessage?>()
                val size = targetList.size
                // unseenCount covers only messages that are actually moved, because the continue
                // for messages already in the destination comes before the increment.
                if (size > 0) {
                    val dao = MessageDao.instance
                    val folderDao = MailDao.instance
                    var unseenCount = 0

                    val newFolderId = sourceFolder.id
                    for (i in 0 until size) {
                        val message = targetList[i]
                        Logger2.printLog(
                            Log.INFO,
                            "MoveHelper",
                            "-- move OrgMessage: " + Logger2.maskString(message.getDisplaySubject()) + " mailId:" + message.mailId + " id:" + message.id
                        )
                        // Messages already in the destination are skipped entirely: they are not
                        // cloned into movedList, not counted and not rewritten.
                        if (newFolderId == message.folderId) continue

                        // The clone is taken before folderId and folder are reassigned below. That
                        // clone, not the updated message, is what goes into movedList and into the
                        // MoveInfo.
                        movedList.add(message.clone() as SMessage?)

                        val emailPattern = AccountManager2.EMAIL_PLUS_PATTERN
                        val tempAccount = AccountManager2.instance.getAccountById(message.accountId)
                        // Before the move, a row already in the destination that matches this
                        // message is removed along with its big attachments. POP3 accounts match
                        // on pop3Uid, Cinnamon accounts match on mailId, and any other account,
                        // including one that getAccountById does not find, matches on getUid().
                        // Lookup or delete failures are logged and the move goes on.
                        if (tempAccount != null && tempAccount.isIncomingPop3) {
                            val accountId = message.accountId
                            val folderId = newFolderId
                            val pop3Uid = message.pop3Uid
                            try {
                                // A null pop3Uid makes the !! throw a NullPointerException, which
                                // the catch below logs, so the message is still moved without the
                                // duplicate check.
                                val msg = dao.getMessageByPop3Uid(database, accountId, folderId, pop3Uid!!)
                                Logger2.printLog(
                                    Log.DEBUG,
                                    "MessageDAO",
                                    MailTextUtils.format(
                                        "deleteForMove %d %d %s %s",
                                        accountId,
                                        folderId,
                                        pop3Uid,
                                        msg
                                    )
                                )
                                if (msg != null) {
                                    dao.deleteMessageRow(msg.id, database)
                                    dao.getStorageSize(context, msg)
                                    dao.deleteBigAttachments(msg.id, database)
                                }
                            } catch (e: Exception) {
                                Logger2.error(
                                    "MessageDAO",
                                    MailTextUtils.format(
                                        "deleteForMove fail %d %d %s", accountId, folderId, pop3Uid
                                    ),
                                    e
                                )
                            }
                        } else if (tempAccount != null && tempAccount.isIncomingCinnamon) {
                            val accountId = message.accountId
                            val folderId = newFolderId
                            val mailId = message.mailId
                            try {
                                val msg = dao.findByFolderMailId(accountId, folderId, context, mailId)
                                Logger2.printLog(
                                    Log.DEBUG,
                                    "MessageDAO",
                                    MailTextUtils.format(
                                        "deleteForMove %d %d %s %s", accountId, folderId, mailId, msg
                                    )
                                )
                                if (msg != null) {
                                    dao.deleteMessageRow(msg.id, database)
                                    dao.getStorageSize(context, msg)
                                    dao.deleteBigAttachments(msg.id, database)
                                }
                            } catch (e: Exception) {
                                Logger2.error(
                                    "MessageDAO",
                                    MailTextUtils.format(
                                        "deleteForMove fail %d %d %s", accountId, folderId, mailId
                                    ),
                                    e
                                )
                            }
                        } else {
                            val accountId = message.accountId
                            val folderId = newFolderId
                            val uid = message.getUid()
                            try {
                                val msg = dao.getMessageByUid(context, accountId, folderId, uid)
                                Logger2.printLog(
                                    Log.DEBUG,
                                    "MessageDAO",
                                    MailTextUtils.format(
                                        "deleteForMove %d %d %d %s", accountId, folderId, uid, msg
                                    )
                                )
                                if (msg != null) {
                                    dao.deleteMessageRow(msg.id, database)
                                    dao.getStorageSize(context, msg)
                                    dao.deleteBigAttachments(msg.id, database)
                                }
                            } catch (e: Exception) {
                                Logger2.error("MessageDAO", MailTextUtils.format("deleteForMove fail %d %d %d", accountId, folderId, uid), e)
                            }
                        }
                        // oldFolderId is captured before reassignment because the special-folder
                        // branch below must adjust the folder the message was in before this move.
                        val oldFolderId = message.folderId
                        message.folderId = newFolderId
                        message.folder = MailDao.forth.getFolderById(newFolderId, database)
                        // The row is rewritten from the in-memory message via updateMessageById.
                        // The result is only logged, so a failed update stops neither the loop nor
                        // the count changes.
                        val result = dao.updateMessageById(database, message.id, MessageDao.toFullContentValues(message))
                        Logger2.printLog(Log.INFO, "MoveHelper", "-- updateMessage  : $message result =$result folderId:${message.folder}")

                        if (!message.isSeen) {
                            unseenCount++
                        }
                        // When the invoked folder is special, counts are applied per message
                        // against the folder looked up by oldFolderId rather than against folder.
                        // That old folder gets 1 and the message's unseen flag, and the
                        // destination gets the negated values.
                        if (folder.isSpecial) {
                            val ff = MailDao.forth.getFolder(context, oldFolderId)
                            MailUtils.decrementFolderCounts(database, ff, 1, (if (!message.isSeen) 1 else 0))
                            MailUtils.decrementFolderCounts(
                                database, sourceFolder, -1, -(if (!message.isSeen) 1 else 0)
                            )
                        }
                    }   // end for

                    // For a folder that is not special, the totals are applied once. Example: 5
                    // moved messages with 2 unseen call decrementFolderCounts(folder, 5, 2) and
                    // decrementFolderCounts(sourceFolder, -5, -2).
                    if (!folder.isSpecial) {
                        MailUtils.decrementFolderCounts(database, folder, movedList.size, unseenCount)
                        MailUtils.decrementFolderCounts(database, sourceFolder, -movedList.size, -unseenCount)
                    }
                }

                if (movedList.isNotEmpty()) {
                    MessageCommands.notifyFolderStatus(account.id, folder)
                    MessageCommands.notifyFolderStatus(account.id, sourceFolder)
                }

                // History ids and mail ids come from targetList, so messages skipped as already in
                // the destination are still listed. The entry is saved even when movedList is
                // empty.
                val mailids = MessageCommands.getMailIds(targetList, account)
                val newFolderId = sourceFolder.id
                // history action type: move, trash, spam
                val history = SHistory(
                    folder, newFolderId, targetList.toIdArray(),
                    mailids,
                    when (moveOptions.moveType) {
                        // Each history action code is tied to one move kind: MOVE is 1, SPAM is 8
                        // and CANCEL_SPAM is 9.
                        ActionKind.MOVE -> 1
                        ActionKind.SPAM -> 8
                        ActionKind.CANCEL_SPAM -> 9
                    }
                )
                MailUtils3.saveHistory(
                    history,
                    account
                )
                // Only a call that actually moved something adds to moveQueue. Its MoveInfo keeps
                // the saved history together with both folders and the moved clones.
                if (movedList.isNotEmpty()) {
                    moveQueue.movedList.addAll(movedList)
                    moveQueue.moveInfoList.add(
                        MoveInfo(
                            account.id,
                            history,
                            folder,
                            sourceFolder,
                            movedList
                        )
                    )
                }
                movedList
            }
        }
    }

}
