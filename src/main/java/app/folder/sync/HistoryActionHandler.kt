/*
 * Replays locally recorded mail actions (SHistory entries for flag, unflag, seen, unseen, empty,
 * folder create, move, remove, spam and cancel spam) against the mail server. The constructor's
 * kind picks one of two paths for every handler. With kind 0, each handler resolves the account
 * and folder locally and calls CinnamonMailApi or CinnamonClient with the history's mail ids. With
 * any other kind, the pooled connection is cast to ImapConnection and the server folder is found
 * by its local name, opened with mode 2, changed by UID and closed in a finally block. Failures
 * inside the try blocks are rethrown as an action-specific exception carrying history.folderId,
 * and affected folders are reported through the ImapSyncCallback. The companion helpers turn a
 * history into IMAP Message objects, falling back to UIDs stored on local messages, or into a
 * quoted, bracketed list of mail ids.
 */
package app.folder.sync

import android.util.Log
import android.content.Context
import android.text.TextUtils
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import cinnamon.api.CinnamonMailApi
import com.sun.mail.imap.IMAPFolder
import connection.ImapConnection
import connection.PooledConnection
import app.imap.ImapFolderClient
import client.ImapClientListener
import app.dao.MailDao
import app.dao.MessageDao
import app.view.animation.anyCauseMatches
import app.folder2.SFolderFactory
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Flags.Flag
import javax.mail.Flags
import app.ui.Logger2
import app.mail.sync5.MailSyncHelper
import mailutil.MailUtils
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonModifyParam
import net.daum.android.mail.legacy.exception.FolderCreateHistoryException
import net.daum.android.mail.legacy.exception.HistoryFetchException
import net.daum.android.mail.legacy.exception.HistoryRemoveException
import net.daum.android.mail.legacy.exception.HistorySendException
import net.daum.android.mail.legacy.exception.HistoryStatusException
import net.daum.android.mail.legacy.exception.HistoryStatusUpdateException
import net.daum.android.mail.legacy.exception.HistorySyncException
import net.daum.android.mail.legacy.exception.MoveHistoryException
import net.daum.android.mail.legacy.exception.SpamHistoryException
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import mail.sync3.ImapSyncCallback
import mail.widget.SwitchState
import mail.sync4.FolderTask
import app.folder.MultiPredicate
import app.folder.MailTextUtils
import app.folder.AppUtils
import app.sync.SyncObservable
import net.daum.android.mail.legacy.exception.FolderEmptyException

/**
 * kind is fixed at construction and read by every override in a when: the value 0 selects the
 * Cinnamon API branch, and every other value selects the IMAP branch, which requires the
 * connection to be an ImapConnection.
 */
class HistoryActionHandler(val kind: Int) : MailSyncHelper() {

    /**
     * Removes the FLAGGED state for the history's messages. Kind 0 sends a star-off modify request
     * for history.mailIds. Other kinds locate the IMAP folder through the first local message and
     * remove the flag by UID. Every failure inside the try is rethrown as HistoryFetchException.
     */
    override fun handleUnflag(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback) {
        when (kind) {
            0 -> {
                // The account lookup and the !! sit outside the try, so a missing account surfaces
                // as a plain NullPointerException, not as HistoryFetchException.
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] unflag " + getAccountLabel(account) + " folder:" + getFolderLabel(folder) + " history:" + history)
                try {
                    // A successful call returns without any notifier call. Only the catch below
                    // reports the folder before rethrowing.
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.starParam(SwitchState.OFF, history.mailIds!!))
                } catch (th: Exception) {
                    // The folder is reported to the callback before the failure is logged and
                    // wrapped, so the caller's folder handling still runs when the server rejects
                    // the change.
                    notifier.onFolderSynced(context, account, folder, null)
                    Logger2.error(LOG_TAG_CINNAMON, "[History] unflag fail:" + th.message, th)
                    throw HistoryFetchException(th, history.folderId)
                }
            }
            else -> try {
                // Only the first message id is used, and only to find the folder. A null
                // messageIds list or an empty one throws here, and the catch below wraps that as
                // HistoryFetchException.
                val message = MessageDao.instance.getMessageById(context, history.messageIds!![0])
                val tFolder: SFolder?
                if (message == null) {
                    throw NullPointerException("message is null")
                } else {
                    val folderId = message.folderId
                    // The target folder comes from the stored message's folderId, not from
                    // history.folderId. All UIDs of the history are therefore applied in the
                    // folder of the first message.
                    tFolder = MailDao.FOURTH_INSTANCE.getFolder(context, folderId)
                    if (null == tFolder) throw FolderEmptyException("folderId:" + folderId + " is not exist")
                }
                // The cast throws if connection is null or is not an ImapConnection. findFolder
                // matches by the local folder name, so a renamed or missing server folder yields
                // null and the explicit throw below.
                val mFolder = (connection as ImapConnection).acquire().findFolder(tFolder.name)
                if (mFolder == null) throw NullPointerException("imapFolder is null")

                // The folder is opened before the try, so the finally closes it only once opening
                // has succeeded. A failed open propagates straight to the outer catch.
                MailUtils.openImapFolder(mFolder, 2)
                try {
                    // getUids reads the history's UIDs. removeFlags applies the flag change to
                    // every one of them in this single open folder.
                    val uids = history.getUids(context)
                    Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-unflag folder " + tFolder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids: " + joinIds(uids) + "]")
                    ImapFolderClient.removeFlags(mFolder, uids, Flags(Flag.FLAGGED))
                    // The callback gets both the local folder and the still-open IMAP folder; the
                    // finally closes the IMAP folder only after the callback returns.
                    notifier.onFolderSynced(context, connection.account, tFolder, mFolder)
                } finally {
                    MailUtils.closeFolderSilently(mFolder)
                }
            } catch (th: Exception) {
                throw HistoryFetchException(th, history.folderId)
            }
        }
    }

    /**
     * Clears SEEN on the server. Kind 0 sends a seen=false modify request and reports the folder
     * on success and on failure. Other kinds remove Flag.SEEN by UID in the folder of the first
     * local message. Failures become HistorySendException.
     */
    override fun handleUnseen(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] unseen " + getAccountLabel(account) + " folder:" + getFolderLabel(folder) + " history:" + history)
                try {
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.seenParam(false, history.mailIds!!))
                    // Unlike handleUnflag and handleFlag, this branch also reports the folder
                    // after a successful call.
                    notifier.onFolderSynced(context, account, folder, null)
                } catch (th: Exception) {
                    notifier.onFolderSynced(context, account, folder, null)
                    Logger2.error(LOG_TAG_CINNAMON, "[History] unseen fail:" + th.message, th)
                    throw HistorySendException(th, history.folderId)
                }

            }
            else -> try {
                val messageIds = history.messageIds
                var message: SMessage? = null
                // A null or empty messageIds list skips all server work, and the method returns
                // normally without notifying. Compare handleUnflag, which throws in that case.
                if (null != messageIds && 1 <= messageIds.size) {
                    message = MessageDao.instance.getMessageById(context, messageIds[0])
                    val tFolder: SFolder?
                    if (null == message) {
                        // A message id with no local row fails here and is wrapped as
                        // HistorySendException by the outer catch.
                        throw NullPointerException("message is null")
                    } else {
                        val folderId = message.folderId
                        tFolder = MailDao.FOURTH_INSTANCE.getFolder(context, folderId)
                        if (null == tFolder) throw FolderEmptyException("folderId:" + folderId + " is not exist")
                    }
                    val mFolder = (connection as ImapConnection).acquire().findFolder(tFolder.name)
                    if (mFolder == null) throw NullPointerException("imapFolder is null")

                    MailUtils.openImapFolder(mFolder, 2)
                    try {
                        val uids = history.getUids(context)
                        Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-unseen folder " + tFolder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids: " + joinIds(uids) + "]")
                        ImapFolderClient.removeFlags(mFolder, uids, Flags(Flag.SEEN))
                        notifier.onFolderSynced(context, connection.account, tFolder, mFolder)
                    } finally {
                        MailUtils.closeFolderSilently(mFolder)
                    }
                }
            } catch (th: Exception) {
                throw HistorySendException(th, history.folderId)
            }

        }
    }

    /**
     * Empties a whole folder on the server. There is no notifier parameter, so nothing is reported
     * on success. Every failure inside the try becomes HistoryStatusException.
     */
    override fun handleEmpty(connection: PooledConnection?, context: Context, history: SHistory) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.VERBOSE, LOG_TAG_CINNAMON, "[History] empty " + getAccountLabel(account) + " at " + getFolderLabel(folder) + " history:" + history)
                try {
                    // The request is built from operation code 5 and the local folder's folderId.
                    // A null folder throws at folder!! inside the try and is wrapped like an API
                    // failure.
                    CinnamonClient.callApi(account, CinnamonCallCoroutine(5, account, folder!!.folderId)::runCall)
                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] empty fail:" + th.message, th)
                    throw HistoryStatusException(th, history.folderId)
                }

            }
            else -> try {
                // Here the folder comes straight from history.folderId because no message ids are
                // involved.
                val folder = MailDao.FOURTH_INSTANCE.getFolder(context, history.folderId)
                if (null == folder) throw FolderEmptyException("folderId:" + history.folderId + " is not exist")
                val mFolder = (connection as ImapConnection).acquire().findFolder(folder.name)
                if (mFolder == null) throw NullPointerException("imapFolder is null")

                MailUtils.openImapFolder(mFolder, 2)

                try {

                    // UIDNEXT is the UID the server will assign next, not a message count. It is
                    // used only as the upper bound of the UID range below.
                    val messageCount = mFolder.uidNext

                    // Mark everything below UIDNEXT as deleted, then expunge
                    if (messageCount >= 1L) {
                        // This fetches every message whose UID lies in 1..UIDNEXT, which covers
                        // every existing message in the folder. A folder with no messages gives an
                        // empty array, and nothing is flagged or expunged.
                        val messages = mFolder.getMessagesByUID(1, messageCount)
                        if (null != messages && 0 != messages.size) {
                            // The range is given in message sequence numbers. Sequence numbers
                            // rise with UID, so the last fetched message has the highest number.
                            // For example, if UIDNEXT is 50 and the last fetched message has
                            // number 12, messages 1 through 12 are marked DELETED.
                            mFolder.setFlags(1, messages[messages.size - 1].messageNumber, Flags(Flag.DELETED), true)
                            // expunge permanently removes every message now carrying DELETED. It
                            // runs before the finally closes the folder.
                            mFolder.expunge()
                        }
                    }
                } finally {
                    MailUtils.closeFolderSilently(mFolder)
                }
            } catch (th: Exception) {
                throw HistoryStatusException(th, history.folderId)
            }

        }
    }

    /**
     * Sets FLAGGED on the server. Kind 0 sends a star-on modify request and reports the folder
     * only if that call fails. Other kinds add Flag.FLAGGED by UID in the folder of the first
     * local message. Failures become HistorySyncException.
     */
    override fun handleFlag(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] flag " + getAccountLabel(account) + " folder:" + getFolderLabel(folder) + " history:" + history)
                try {
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.starParam(SwitchState.ON, history.mailIds!!))
                } catch (th: Exception) {
                    notifier.onFolderSynced(context, account, folder, null)
                    Logger2.error(LOG_TAG_CINNAMON, "[History] flag fail:" + th.message, th)
                    throw HistorySyncException(th, history.folderId)
                }

            }
            else -> try {
                val messageIds = history.messageIds
                var message: SMessage? = null
                // Same guard as handleUnseen, but here an unknown message id fails as a
                // FolderEmptyException instead of a NullPointerException.
                if (null != messageIds && 1 <= messageIds.size) {
                    message = MessageDao.instance.getMessageById(context, messageIds[0])
                    // tFolder is assigned on the only path that does not throw, so it is non-null
                    // at the findFolder call below.
                    var tFolder: SFolder? = null
                    if (null == message) {
                        throw FolderEmptyException("message id:" + messageIds[0] + " is not exist")
                    } else {
                        val folderId = message.folderId
                        tFolder = MailDao.FOURTH_INSTANCE.getFolder(context, folderId)
                        if (null == tFolder) throw FolderEmptyException("folderId:" + folderId + " is not exist")
                    }

                    val mFolder = (connection as ImapConnection).acquire().findFolder(tFolder.name)
                    if (mFolder == null) throw NullPointerException("imapFolder is null")

                    MailUtils.openImapFolder(mFolder, 2)
                    try {
                        val uids = history.getUids(context)
                        Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-flag folder " + tFolder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids: " + joinIds(uids) + "]")
                        // addFlags is the counterpart of the removeFlags call in handleUnflag:
                        // same folder lookup and UIDs, but the flag is set instead of cleared.
                        ImapFolderClient.addFlags(mFolder, uids, Flags(Flag.FLAGGED))
                        notifier.onFolderSynced(context, connection.account, tFolder, mFolder)
                    } finally {
                        MailUtils.closeFolderSilently(mFolder)
                    }
                }
            } catch (th: Exception) {
                throw HistorySyncException(th, history.folderId)
            }

        }
    }

    /**
     * Creates a folder on the server for a folder that already exists locally. Unlike the other
     * handlers, the connection parameter is non-null and no notifier is taken.
     */
    override fun handleFolderCreate(connection: PooledConnection, context: Context, history: SHistory) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] folderCreate " + getAccountLabel(account) + " history:" + history)
                try {
                    // Operation code 4 is sent with the local folder name. The result is cast to
                    // CinnamonFolderInfo?, and a failed cast or a null folder throws inside the
                    // try and becomes FolderCreateHistoryException.
                    val cinnamonFolder = CinnamonClient.callApi(account, CinnamonCallCoroutine(4, account, folder!!.name)::runCall) as CinnamonFolderInfo?
                    try {
                        // The server's folder data is copied into the local folder and saved. The
                        // inner catch only logs, so a failure here still counts the creation as
                        // done and the history is not rethrown.
                        MailUtils.copyFolderInfo(folder, cinnamonFolder)
                        MailDao.FOURTH_INSTANCE.updateFolder(context, folder)
                    } catch (ex: Throwable) {
                        Logger2.error(LOG_TAG_CINNAMON, "[History] folderCreate convert fail:" + ex.message, ex)
                    }

                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] folderCreate api fail:" + th.message, th)
                    throw FolderCreateHistoryException(th, history.folderId)
                }

            }
            else -> try {
                // Here the account lookup is inside the try, so a missing account becomes
                // FolderCreateHistoryException instead of escaping raw.
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val sFolder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                // A folder missing locally fails as a FolderEmptyException before anything is created
                // on the server.
                if (null == sFolder) throw FolderEmptyException("ID:" + history.folderId + " clazz:" + SFolderFactory.classFor(history.folderType) + " empty")
                // After this log line the folder is created by the local name through the acquired
                // client. Nothing is stored back locally on this path.
                Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-folderCreate folder $sFolder")
                (connection as ImapConnection).acquire().createFolder(sFolder.name)
            } catch (th: Exception) {
                // The exception's cause class decides only how it is logged. Classes listed in
                // SyncObservable.errorCodeMap get a local error log, and anything else goes to
                // reportError. In both cases the exception is rethrown wrapped.
                if (null != th.cause && SyncObservable.errorCodeMap.containsKey(th.cause!!.javaClass)) {
                    Logger2.error(LOG_TAG_HISTORY_SYNC, "folderCreate", th)
                } else {
                    Logger2.reportError("folderCreate", th)
                }
                throw FolderCreateHistoryException(th, history.folderId)
            }

        }
    }

    /**
     * Moves the history's messages from the source folder to history.dstFolderId. The local move
     * through moveMessagesToFolder runs first, before any server call, in both branches.
     */
    override fun handleMove(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback) {

        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                // The destination is read before the local move, and it may be read again below if
                // its server folderId is still empty.
                var toFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                // This call is outside the try, so its failure, like the account lookup above, is
                // not wrapped as MoveHistoryException.
                moveMessagesToFolder(context, folder, history)

                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] move " + getAccountLabel(account) + " from:" + folder!!.folderId + " toFolder:" + getFolderLabel(toFolder) + " history:" + history)
                try {
                    // A destination with an empty folderId cannot be addressed by the API. If the
                    // account's incoming side is Cinnamon, an account sync is requested first, and
                    // then the destination is read again in case that sync stored an id.
                    if (TextUtils.isEmpty(toFolder!!.folderId)) {
                        if (account!!.isIncomingCinnamon) {
                            notifier.onAccountSynced(context, account)
                        }
                        toFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                        Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] resync. toFolder: " + toFolder!!.folderId)
                    }

                    // If the id is still empty after the retry, the problem is reported and a
                    // MessagingException is thrown. The catch below then decides whether to
                    // swallow it or wrap it.
                    if (TextUtils.isEmpty(toFolder!!.folderId)) {
                        val folderIdException = MessagingException("move folder id empty:" + history.dstFolderId + ":" + getFolderLabel(toFolder))
                        Logger2.reportError("folder_removed_move", folderIdException)
                        throw folderIdException
                    }

                    // The destination is addressed by its server folderId, and the mails by the
                    // quoted id list built from history.mailIds. Both folders are reported only
                    // after this call succeeds.
                    CinnamonMailApi.moveMails(account, toFolder!!.folderId, mailIdsToJsonArray(history))
                    notifier.onFolderSynced(context, account, folder, null)
                    notifier.onFolderSynced(context, account, toFolder, null)
                } catch (th: Exception) {
                    // anyCauseMatches may return null, and only an explicit false rethrows. When
                    // any cause in the chain matches dbMailPredicate, or the result is null, the
                    // failure is swallowed, both folders are reported, and the history is treated
                    // as handled.
                    if (th.anyCauseMatches(MultiPredicate.dbMailPredicate::matches) == false) {
                        Logger2.error(LOG_TAG_CINNAMON, "[History] move fail:" + th.message, th)
                        throw MoveHistoryException(th, history.folderId)
                    } else {
                        notifier.onFolderSynced(context, account, folder, null)
                        notifier.onFolderSynced(context, account, toFolder, null)
                    }
                }

            }
            else -> try {

                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!

                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                val folderDest = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)

                // A missing source or destination folder stops the move before the local move
                // runs. The NullPointerException is then wrapped by the catch below.
                if (null == account || null == folder || null == folderDest) throw NullPointerException("src or dest folder or account is null")

                // The local move happens before the IMAP work. If the server steps below fail, the
                // local move has already been applied.
                moveMessagesToFolder(context, folder, history)

                // Both server folders are looked up through acquire() on the same connection.
                // Because the cast happens here, the second lookup can use connection without
                // casting again.
                val sourceFolder = (connection as ImapConnection).acquire().findFolder(folder.name)
                val destinationFolder = connection.acquire().findFolder(folderDest.name)
                if (null == sourceFolder || null == destinationFolder) throw NullPointerException("src or dest imap folder is null")

                // Only the source is opened outside the inner try. The destination is opened
                // inside it, so the finally closes both even when opening the destination fails.
                MailUtils.openImapFolder(sourceFolder, 2)
                try {
                    MailUtils.openImapFolder(destinationFolder, 2)
                    val uids = history.getUids(context)

                    // Messages are resolved by the history's UIDs, falling back to UIDs stored on
                    // local messages. An empty result lets the move run with no messages.
                    val messages = getMessagesByHistory(context, connection, sourceFolder, history)

                    Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "[REMOVE]  - move from folder " + folder.name + " to " + folderDest.name + " [MsgIds: " + joinIds(history.messageIds) + ", Uids: " + joinIds(uids) + "]" + " message count:" + messages.size)

                    // A difference between the UID count and the resolved message count is only
                    // reported. The move still runs with the messages that were found.
                    if (null != uids && uids.size != messages.size) {
                        Logger2.reportError("folder:" + folder.name + " domain:" + Logger2.maskEmail(account.email), MoveHistoryException(MessagingException("SomethingMissed"), history.folderId))
                    }

                    // Only for a known IMAP host, and a destination that is not a DaumSentFolder,
                    // is a single moveMessages call used. Every other case copies the messages and
                    // then deletes them from the source.
                    if (MailUtils.isKnownImapHost(account.incomingHost) && folderDest !is DaumSentFolder) {
                        ImapFolderClient.moveMessages(sourceFolder, destinationFolder, messages)
                    } else {
                        ImapFolderClient.copyMessages(sourceFolder, destinationFolder, messages)
                        ImapFolderClient.deleteMessages(sourceFolder, messages)
                    }

                    // The follow-up FolderTask, built with code 2, runs with its exceptions
                    // ignored, so a failure in it does not turn the move into an error.
                    AppUtils.runIgnoringException(FolderTask(destinationFolder, history, 2))

                    // Both folders are reported while the IMAP folders are still open; the finally
                    // closes them afterwards.
                    notifier.onFolderSynced(context, connection.account, folder, sourceFolder)
                    notifier.onFolderSynced(context, connection.account, folderDest, destinationFolder)
                } finally {
                    MailUtils.closeFolderSilently(sourceFolder)
                    MailUtils.closeFolderSilently(destinationFolder)
                }
            } catch (th: Exception) {
                // This logging split matches handleFolderCreate, with the history included in the
                // reported message.
                if (null != th.cause && SyncObservable.errorCodeMap.containsKey(th.cause!!.javaClass)) {
                    Logger2.error(LOG_TAG_HISTORY_SYNC, "move", th)
                } else {
                    Logger2.reportError("move history :" + history, th)
                }
                // The destination is read again only to choose the exception type. A move into a
                // TrashFolder is reported as HistoryRemoveException and any other move as
                // MoveHistoryException.
                val dstFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                if (dstFolder is TrashFolder) throw HistoryRemoveException(th, history.folderId) else
                    throw MoveHistoryException(th, history.folderId)
            }

        }
    }

    /**
     * Deletes the history's messages on the server. notifier is nullable in the signature, but
     * both branches dereference it with !!, so a null notifier throws after the server change has
     * already been made.
     */
    override fun handleRemove(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] remove " + getAccountLabel(account) + " folder:" + getFolderLabel(folder) + " history:" + history)
                try {
                    // Messages in a DaumReserveFolder are deleted through deleteReservation with
                    // the raw mail ids. Every other folder uses operation code 10 with the quoted
                    // id list.
                    if (folder is DaumReserveFolder) {
                        CinnamonMailApi.deleteReservation(account, history.mailIds!!)
                    } else {
                        CinnamonClient.callApi(account, CinnamonCallCoroutine(10, account, mailIdsToJsonArray(history))::runCall)
                    }
                    notifier!!.onFolderSynced(context, account, folder, null)
                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] remove fail:" + th.message, th)
                    throw HistoryRemoveException(th, history.folderId)
                }

            }
            else -> try {
                // The folder comes from history.folderId. A missing local folder throws at
                // folder!! below and is wrapped as HistoryRemoveException.
                val folder = MailDao.FOURTH_INSTANCE.getFolder(context, history.folderId)

                val mFolder = (connection as ImapConnection).acquire().findFolder(folder!!.name)
                if (mFolder == null) throw NullPointerException("imap folder is null")
                MailUtils.openImapFolder(mFolder, 2)
                try {

                    val uids = history.getUids(context)
                    // An empty UID list skips the delete, but the folder is still reported to the
                    // callback.
                    if (uids.size > 0) {
                        Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-remove folder " + folder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids: " + joinIds(uids) + "]")
                        // Deletion uses the resolved Message objects, not the raw UIDs. If none
                        // can be resolved, deleteMessages gets an empty array.
                        val messages = getMessagesByHistory(context, connection, mFolder, history)

                        ImapFolderClient.deleteMessages(mFolder, messages)
                    }
                    notifier!!.onFolderSynced(context, connection.account, folder, mFolder)
                } finally {
                    MailUtils.closeFolderSilently(mFolder)
                }
            } catch (th: Exception) {
                // The same logging split as in handleMove decides between a local log and
                // reportError. The exception is always rethrown as HistoryRemoveException.
                if (null != th.cause && SyncObservable.errorCodeMap.containsKey(th.cause!!.javaClass)) {
                    Logger2.error(LOG_TAG_HISTORY_SYNC, "remove", th)
                } else {
                    Logger2.reportError("remove " + history, th)
                }
                throw HistoryRemoveException(th, history.folderId)
            }

        }
    }

    /**
     * Sets SEEN on the server. Kind 0 sends a seen=true modify request and reports the folder only
     * if it fails. Other kinds add Flag.SEEN by UID in the folder of the first local message.
     * Failures become HistoryStatusUpdateException.
     */
    override fun handleSeen(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] seen " + getAccountLabel(account) + " folder:" + getFolderLabel(folder) + " history:" + history)
                try {
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.seenParam(true, history.mailIds!!))
                } catch (th: Exception) {
                    notifier!!.onFolderSynced(context, account, folder, null)
                    Logger2.error(LOG_TAG_CINNAMON, "[History] seen fail:" + th.message, th)
                    throw HistoryStatusUpdateException(th, history.folderId)
                }

            }
            else -> try {
                // Unlike handleUnflag, an unknown first message id is not an error here: a null
                // message skips all server work and returns without notifying. A null or empty
                // messageIds list still throws and is wrapped.
                val message = MessageDao.instance.getMessageById(context, history.messageIds!![0])
                if (message != null) {
                    val folderId = message.folderId
                    val tFolder = MailDao.FOURTH_INSTANCE.getFolder(context, folderId)
                    if (tFolder == null) {
                        throw FolderEmptyException("folderId:$folderId is not exist")
                    }
                    val mFolder = (connection as ImapConnection).acquire().findFolder(tFolder.name)
                    if (mFolder == null) throw NullPointerException("imapFolder is null")

                    MailUtils.openImapFolder(mFolder, 2)
                    try {
                        val uids = history.getUids(context)
                        Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-seen folder " + tFolder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids: " + joinIds(uids) + "]")
                        ImapFolderClient.addFlags(mFolder, uids, Flags(Flag.SEEN))
                        notifier!!.onFolderSynced(context, connection.account, tFolder, mFolder)
                    } finally {
                        MailUtils.closeFolderSilently(mFolder)
                    }
                }
            } catch (th: Exception) {
                throw HistoryStatusUpdateException(th, history.folderId)
            }

        }
    }

    /**
     * Reverses a spam mark in two steps: first it clears the spam label, then it moves the mails
     * to the destination. A failure in the first step throws before the move is tried, and
     * failures in either step become SpamHistoryException.
     */
    override fun handleCancelSpam(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                // No local move runs in this branch, unlike handleSpam and handleMove.
                var toFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)

                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] remove label remove spam " + getAccountLabel(account) + " from:" + getFolderLabel(folder) + " history:" + history)
                try {
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.spamParam(false, history.mailIds!!))
                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] remove label remove spam fail:" + th.message, th)
                    throw SpamHistoryException(th, history.folderId)
                }

                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] cancel spam " + getAccountLabel(account) + " from:" + getFolderLabel(folder) + " toFolder:" + getFolderLabel(toFolder) + " history:" + history)
                try {
                    // This is the same empty-folderId recovery as in handleMove: an optional
                    // account sync, then a second read of the destination.
                    if (TextUtils.isEmpty(toFolder!!.folderId)) {
                        if (account!!.isIncomingCinnamon) {
                            notifier!!.onAccountSynced(context, account)
                        }
                        toFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                        Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] resync. toFolder: " + toFolder!!.folderId)
                    }

                    // Unlike handleMove, a failure here is never swallowed; the catch below always
                    // wraps it as SpamHistoryException.
                    if (TextUtils.isEmpty(toFolder!!.folderId)) {
                        val folderIdException = MessagingException("cancelSpam folder id empty:" + history.dstFolderId + ":" + getFolderLabel(toFolder))
                        Logger2.reportError("folder_removed_cancelSpam", folderIdException)
                        throw folderIdException
                    }
                    CinnamonMailApi.moveMails(account, toFolder!!.folderId, mailIdsToJsonArray(history))
                    notifier!!.onFolderSynced(context, account, folder, null)
                    notifier.onFolderSynced(context, account, toFolder, null)
                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] label spam fail:" + th.message, th)
                    throw SpamHistoryException(th, history.folderId)
                }

            }
            else -> try {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                // The source folder here comes from the DAO by history.folderId, not from
                // MailUtils.getFolder. No local move is made before the server work.
                val srcFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.folderId)
                val destFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                if (null == srcFolder || null == destFolder || null == account) throw NullPointerException("account or src or dest folder is null")
                val sourceFolder = (connection as ImapConnection).acquire().findFolder(srcFolder.name)
                val destinationFolder = connection.acquire().findFolder(destFolder.name)
                if (null == sourceFolder || null == destinationFolder) throw NullPointerException("src or dest imap folder is null")
                MailUtils.openImapFolder(sourceFolder, 2)
                try {
                    MailUtils.openImapFolder(destinationFolder, 2)

                    val uids = history.getUids(context)
                    Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-cancelSpam " + srcFolder + " -> " + destFolder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids:" + joinIds(uids) + "]")
                    val messages = getMessagesByHistory(context, connection, sourceFolder, history)

                    // acquire() is called again only to test the client's type. When it is an
                    // ImapClientListener, the custom flag is changed before the messages leave the
                    // source folder.
                    val daum = connection.acquire() is ImapClientListener
                    if (daum) {
                        Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-Daum CanecelSpam [MsgIds: " + joinIds(history.messageIds) + ", Uids:" + joinIds(uids) + "]")
                        // Daum client: clear the flags on the source messages before moving them
                        ImapFolderClient.removeFlags(sourceFolder, uids, Flags("Spam"))
                    }

                    // Three cases: a known IMAP host uses a single move; the one host named below
                    // copies the messages looked up by UID and then deletes the resolved messages;
                    // every other host copies and then deletes the resolved messages.
                    if (MailUtils.isKnownImapHost(account.incomingHost)) {
                        ImapFolderClient.moveMessages(sourceFolder, destinationFolder, messages)
                    } else if (MailTextUtils.isSameIgnoreCase("imap.nate.com", account.incomingHost)) {
                        // copy by UID, then delete the originals
                        sourceFolder.copyMessages(sourceFolder.getMessagesByUID(uids).filterNotNull().toTypedArray(), destinationFolder)
                        // The copy above and this delete work from separate lookups of the same
                        // UIDs, so a UID that only one lookup resolves is handled differently by
                        // the two calls.
                        ImapFolderClient.deleteMessages(sourceFolder, messages)
                    } else {
                        ImapFolderClient.copyMessages(sourceFolder, destinationFolder, messages)
                        ImapFolderClient.deleteMessages(sourceFolder, messages)
                    }

                    // This runs the same follow-up as in handleMove, built here with code 0, and
                    // any exception it throws is ignored.
                    AppUtils.runIgnoringException(FolderTask(destinationFolder, history, 0))

                    notifier!!.onFolderSynced(context, connection.account, srcFolder, sourceFolder)
                    notifier.onFolderSynced(context, connection.account, destFolder, destinationFolder)
                } finally {
                    MailUtils.closeFolderSilently(sourceFolder)
                    MailUtils.closeFolderSilently(destinationFolder)
                }
            } catch (th: Exception) {
                // Every failure in the IMAP branch becomes MoveHistoryException without being
                // logged here, unlike the SpamHistoryException used by the kind 0 branch.
                throw MoveHistoryException(th, history.folderId)
            }

        }
    }

    /**
     * Marks the mails as spam and moves them to the destination. Kind 0 applies the local move,
     * sets the spam label, then moves the mails through the API. Other kinds apply the local move,
     * set the custom flag for ImapClientListener clients, and move the messages over IMAP.
     */
    override fun handleSpam(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?) {
        when (kind) {
            0 -> {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val folder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                var toFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)

                // The local move comes before the label request and outside any try, so it stays
                // applied even if the server steps fail.
                moveMessagesToFolder(context, folder, history)
                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] add label spam " + getAccountLabel(account) + " from:" + getFolderLabel(folder) + " history:" + history)
                try {
                    // If labelling fails, the move below is skipped and SpamHistoryException is
                    // thrown.
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.spamParam(true, history.mailIds!!))
                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] add label spam fail:" + th.message, th)
                    throw SpamHistoryException(th, history.folderId)
                }

                Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] move " + getAccountLabel(account) + " from:" + getFolderLabel(folder) + " toFolder:" + getFolderLabel(toFolder) + " history:" + history)
                try {
                    // This is the same empty-folderId recovery as in handleMove and
                    // handleCancelSpam.
                    if (TextUtils.isEmpty(toFolder!!.folderId)) {
                        if (account!!.isIncomingCinnamon) {
                            notifier!!.onAccountSynced(context, account)

                        }
                        toFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                        Logger2.printLog(Log.INFO, LOG_TAG_CINNAMON, "[History] resync. toFolder: " + toFolder!!.folderId)
                    }

                    if (TextUtils.isEmpty(toFolder!!.folderId)) {
                        val folderIdException = MessagingException("spam folder id empty:" + history.dstFolderId + ":" + getFolderLabel(toFolder))
                        Logger2.reportError("folder_removed_spam", folderIdException)
                        throw folderIdException
                    }
                    CinnamonMailApi.moveMails(account, toFolder!!.folderId, mailIdsToJsonArray(history))
                    notifier!!.onFolderSynced(context, account, folder, null)
                    notifier.onFolderSynced(context, account, toFolder, null)
                } catch (th: Exception) {
                    Logger2.error(LOG_TAG_CINNAMON, "[History] move fail:" + th.message, th)
                    throw SpamHistoryException(th, history.folderId)
                }

            }
            else -> try {
                val account = app.mail.util.MailUtils.getAccountManager().getAccountById(history.accountId)!!
                val srcFolder = MailUtils.getFolder(context, account, history.folderId, SFolderFactory.classFor(history.folderType))
                val destFolder = MailDao.FOURTH_INSTANCE.getFolder(context, history.dstFolderId)
                if (null == srcFolder || null == destFolder || null == account) throw NullPointerException("account or src or dest folder is null")
                // Here the source comes from MailUtils.getFolder and the local move runs before
                // the IMAP work, unlike the IMAP branch of handleCancelSpam.
                moveMessagesToFolder(context, srcFolder, history)

                val sourceFolder = (connection as ImapConnection).acquire().findFolder(srcFolder.name)
                val destinationFolder = connection.acquire().findFolder(destFolder.name)
                if (null == sourceFolder || null == destinationFolder) throw NullPointerException("src or dest imap folder is null")

                MailUtils.openImapFolder(sourceFolder, 2)
                try {
                    MailUtils.openImapFolder(destinationFolder, 2)
                    val uids = history.getUids(context)

                    Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-Spam " + srcFolder + " -> " + destFolder + " [MsgIds: " + joinIds(history.messageIds) + ", Uids:" + joinIds(uids) + "]")
                    val messages = getMessagesByHistory(context, connection, sourceFolder, history)
                    // This client-type test mirrors handleCancelSpam, but the custom flag is added
                    // instead of removed.
                    val daum = connection.acquire() is ImapClientListener
                    if (daum) {
                        Logger2.printLog(Log.INFO, LOG_TAG_HISTORY_SYNC, "-Daum Spam [MsgIds: " + joinIds(history.messageIds) + ", Uids:" + joinIds(uids) + "]")
                        // Daum client: set the flags on the source messages before moving them
                        ImapFolderClient.addFlags(sourceFolder, uids, Flags("Spam"))
                    }

                    // This is the same three-way choice of move, copy by UID then delete, or copy
                    // then delete as in handleCancelSpam.
                    if (MailUtils.isKnownImapHost(account.incomingHost)) {
                        ImapFolderClient.moveMessages(sourceFolder, destinationFolder, messages)
                    } else if (MailTextUtils.isSameIgnoreCase("imap.nate.com", account.incomingHost)) {
                        // copy by UID, then delete the originals
                        sourceFolder.copyMessages(sourceFolder.getMessagesByUID(uids).filterNotNull().toTypedArray(), destinationFolder)
                        ImapFolderClient.deleteMessages(sourceFolder, messages)
                    } else {
                        ImapFolderClient.copyMessages(sourceFolder, destinationFolder, messages)
                        ImapFolderClient.deleteMessages(sourceFolder, messages)
                    }

                    // The follow-up task is built with code 1 and run with its exceptions ignored.
                    AppUtils.runIgnoringException(FolderTask(destinationFolder, history, 1))

                    notifier!!.onFolderSynced(context, connection.account, srcFolder, sourceFolder)
                    notifier.onFolderSynced(context, connection.account, destFolder, destinationFolder)
                } finally {
                    MailUtils.closeFolderSilently(sourceFolder)
                    MailUtils.closeFolderSilently(destinationFolder)
                }
            } catch (th: Exception) {
                // As in handleCancelSpam, IMAP-branch failures become MoveHistoryException, while
                // the kind 0 branch uses SpamHistoryException.
                throw MoveHistoryException(th, history.folderId)
            }

        }
    }

    companion object {

        /**
         * The CINNAMON tag is used in kind 0 branches, HISTORY_SYNC in IMAP branches, and IMAP
         * only in the message lookup helpers.
         */
        private val LOG_TAG_CINNAMON = "CinnamonSyncHistory"
        private val LOG_TAG_IMAP = "ImapSyncHistory"
        private val LOG_TAG_HISTORY_SYNC = "HISTORY_SYNC"

        /** The ids for a log line, comma-separated; none gives "". */
        private fun joinIds(ids: LongArray?): String = ids?.joinToString(",") ?: ""

        /**
         * Turns a history into server Message objects in an open folder. First it tries the UIDs
         * from history.getUids. If that gives none, or the lookup throws MessagingException, it
         * tries UIDs read from the local message rows. It returns an empty array when both
         * attempts find nothing.
         */
        @JvmStatic
        fun getMessagesByHistory(context: Context, con: PooledConnection, imapFolder: IMAPFolder, history: SHistory): Array<Message> {

            var messages: Array<Message> = arrayOf()

            val uids = history.getUids(context)
            if (uids.size > 0) {
                try {
                    messages = getMessagesByUids(con, imapFolder, uids)
                } catch (mex: MessagingException) {
                    Logger2.error(LOG_TAG_IMAP, "getMessageByHistory", mex)
                }

            }
            // Fall back to the UIDs stored with the local messages
            if (0 == messages.size) {
                // The fallback reads local messages through the application instance, not through
                // the context passed in.
                val appContext = app.mail.util.MailUtils.getApplicationInstance()
                val uidsFromMsgId = ArrayList<Long>()
                // A null messageIds list throws NullPointerException here. It is not caught in
                // this method.
                for (messageId in history.messageIds!!) {
                    val dbMessage = MessageDao.instance.getMessageById(appContext, messageId)
                    // Rows that no longer exist, and rows whose UID is -1, are skipped. For
                    // example, messages with UIDs 40, -1 and 42 give the fallback list [40, 42].
                    if (null != dbMessage && -1L != dbMessage.getUid()) {
                        uidsFromMsgId.add(dbMessage.getUid())
                    }
                }

                // An empty list becomes an empty LongArray, and the second lookup is then skipped.
                val uid = if (0 < uidsFromMsgId.size) uidsFromMsgId.toLongArray() else LongArray(0)

                if (uid.size > 0) {
                    try {
                        messages = getMessagesByUids(con, imapFolder, uid)
                    } catch (messagingException: MessagingException) {
                        Logger2.error(LOG_TAG_IMAP, "getMessageByHistory", messagingException)
                    }

                }

            }
            // The result may be empty. Callers pass it on to the delete, copy or move helpers as
            // is.
            return messages
        }

        /**
         * Builds a bracketed, comma-separated list of double-quoted mail ids for the API calls.
         * For ids a1 and b2, the loop produces ["a1","b2", and the last comma is then replaced by
         * the closing bracket, giving ["a1","b2"]. A null mailIds list throws at the !!.
         */
        @JvmStatic
        fun mailIdsToJsonArray(history: SHistory): String {
            val sb = StringBuilder("[")
            val mailIds = history.mailIds!!
            val arrLength = mailIds.size
            for (i in 0 until arrLength) {
                sb.append("\"" + mailIds[i] + "\"")
                sb.append(",")
            }
            // Each loop pass appends a trailing comma, so the last character is dropped before the
            // closing bracket is added.
            sb.deleteCharAt(sb.length - 1)
            sb.append("]")
            return sb.toString()
        }

        /**
         * Looks up messages by UID in an open folder and keeps only the non-null results.
         * getMessagesByUID returns null for a UID that is not in the folder, so UIDs [10, 11, 12]
         * with 11 expunged give two messages.
         */
        @JvmStatic
        @Throws(MessagingException::class)
        fun getMessagesByUids(con: PooledConnection, imapFolder: IMAPFolder, uids: LongArray): Array<Message> {
            val messages = imapFolder.getMessagesByUID(uids)
            val messageList = ArrayList<Message>()
            for (message in messages) {
                if (null != message) messageList.add(message)
            }
            // The result is a fresh array, possibly empty. The MessagingException declared above
            // comes from getMessagesByUID.
            return if (0 == messageList.size) arrayOf() else messageList.toTypedArray()
        }
    }
}
