/*
 * Runs one of four operations on a single SMessage, picked by type. Type 0 resets its download
 * state in one database transaction. Type 1 asks the server whether the message still sits in its
 * folder. Type 2 downloads the body and reloads the stored message. Any other type downloads the
 * body again and reports a Boolean. Types 0 to 2 look up the account through app.util3.MailUtils;
 * types 0 and 1 also need the folder from there. Types 2 and 3 use a mail DAO helper from
 * FeatureFlags and close it on both success and failure.
 */
package app.command

import android.util.Log
import android.content.ContentValues
import android.content.Context
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import common.tryOrNull
import app.dao.DatabaseHelper
import app.dao.MailDao
import app.dao.MessageDao
import app.error.DescriptionException
import app.ui.Logger2
import app.mail.display.FeatureFlags
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailOffset
import net.daum.android.mail.legacy.exception.MailStatusMessageException
import net.daum.android.mail.legacy.model.SMessage
import mail.util.MailUtils
import app.folder.RxHelper
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class DownloadMessageCommand(
    val type: Int,
    val context: Context,
    val message: SMessage
): SingleOnSubscribe<Any> {
    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (type) {
            //다운로드 상태를 초기화하고 첨부 파일 정리
            0 -> {
                // Without an account the command errors out before it opens the database.
                val messageAccount = app.util3.MailUtils.getMessageAccount(message) ?: run {
                    emitter.onError(DescriptionException())
                    return
                }

                DatabaseHelper.getInstance(context).writableDatabase.let { db ->
                    db.beginTransaction()
                    // The inner catch logs and swallows any failure. The transaction is therefore
                    // always marked successful, and writes made before the failure are committed.
                    try {
                        try {
                            message.setDownloaded(false)
                            MessageDao.instance.updateMessageById(db, message.id, MessageDao.toContentValues(message))
                            // For accounts that are not POP3, the message's large attachments are
                            // deleted.
                            if (messageAccount.isIncomingPop3.not()) {
                                MessageDao.instance.run {
                                    getStorageSize(context, message)
                                    deleteBigAttachments(message.id, db)
                                }
                            }
                            // For a POP3 message with a non-empty pop3Uid, fail_count is reset to
                            // 0 on the DOWNLOADED_MESSAGE rows for the same account_id and
                            // pop3_uid.
                            if (messageAccount.isIncomingPop3) {
                                message.pop3Uid?.let {
                                    if (it.isNotEmpty()) {
                                        val cv = ContentValues().apply {
                                            put("fail_count", 0)
                                        }
                                        MailDao.instance.update(db, "DOWNLOADED_MESSAGE", cv, "account_id=? and pop3_uid=?", arrayOf(message.accountId.toString(), message.pop3Uid))
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            Logger2.error("extension", "tryIgnore", e)
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                }
                // The same message object is emitted, now flagged as not downloaded, even if a
                // database step above failed.
                emitter.onSuccess(message)
            }

            //메시지가 아직 현재 폴더에 있는지 확인
            1 -> {
                var result: Boolean? = null
                app.util3.MailUtils.getMessageAccount(message)?.let { account ->
                    app.util3.MailUtils.getMessageFolder(message)?.let { srcFolder ->
                        if (MailUtils.isNetworkAvailable(context) && account.isIncomingCinnamon) {
                            result = tryOrNull {
                                // A null mailId is sent as an empty string.
                                val offset: CinnamonMailOffset? = CinnamonClient.callApi(account, CinnamonCallCoroutine(11, account, message.mailId ?: "")::runCall) as CinnamonMailOffset?
                                if (offset != null) {
                                    // The result is false only when the source folder is outside
                                    // MessageCommands.folderIds and the server's folder is inside
                                    // it; every other combination counts as still in place.
                                    val inFolder = srcFolder.folderId in MessageCommands.folderIds || offset.folderId !in MessageCommands.folderIds
                                    if (!inFolder) {
                                        Logger2.printLog(Log.INFO, "MessageCommand", "getMessageOffsetInFolder srcFolder=${srcFolder.folderId} response=${offset.folderId}")
                                    }
                                    inFolder
                                } else {
                                    Logger2.printLog(Log.INFO, "MessageCommand", "getMessageOffsetInFolder return null (404)")
                                    // A null offset from the server counts as no longer in the
                                    // folder.
                                    false
                                }
                            }
                        } else {
                            // Offline, or on an account that is not Cinnamon, no request is made
                            // and the message is assumed to be in place.
                            result = true
                        }
                    }
                }
                RxHelper.successSingleIfActive(emitter, result ?: true)
            }

            //메시지 본문 다운로드
            2 -> {
                var result: SMessage? = null
                var errors: Exception? = null
                app.util3.MailUtils.getMessageAccount(message)?.let { messageAccount ->
                    app.util3.MailUtils.getMessageFolder(message)?.let { messageFolder ->
                        val mailDaoHelper = FeatureFlags.getMailDaoHelper(7, context, messageAccount)
                        try {
                            // After the update the message is read again by id. Full-download is
                            // set on that reloaded copy, which is then emitted; the change is not
                            // written back here.
                            mailDaoHelper.updateMessage(context, messageFolder, message)
                            MessageDao.instance.getMessageById(context, message.id)?.also { message ->
                                message.setFullDownloaded(true)
                                result = message
                            }
                        } catch (e: Exception) {
                            errors = e
                        } finally {
                            mailDaoHelper.close()
                        }
                    }
                }

                if (result != null) {
                    RxHelper.successSingleIfActive(emitter, result!!)
                } else {
                    // Without a captured exception (account or folder missing, or no stored row) a
                    // generic "fail to download" error is emitted.
                    RxHelper.errorSingleIfActive(emitter, errors ?: MailStatusMessageException(0, "fail to download"))
                }
            }

            //본문 다시 다운로드
            else -> {
                // This path finds the account by accountId and the folder by folderId through
                // MailDao, not through the helpers used above. It is true only when both exist and
                // updateMessage returns, and false for a missing folder, a missing account or a
                // null from tryOrNull.
                val result = tryOrNull {
                    app.util3.MailUtils.getAccountManager().getAccountById(message.accountId)?.let { account ->
                        FeatureFlags.getMailDaoHelper(7, context, account).let { mailDaoHelper ->
                            try {
                                MailDao.folderDao.getFolder(context, message.folderId)?.let { folder ->
                                    Logger2.printLog(Log.DEBUG, "MailBodyData", "[mailBody] download again")
                                    mailDaoHelper.updateMessage(context, folder, message)
                                    true
                                }
                            } finally {
                                mailDaoHelper.close()
                            }
                        }
                    }
                } ?: false
                // This path always succeeds; failure shows only as false.
                emitter.onSuccess(result)
            }
        }
    }
}
