/*
 * Sends an incoming launch to the screen or action its launch type asks for, reading the account,
 * folder and message from the scheme request's query parameters. launch first records the type in
 * the shared Ref and broadcasts a finish event inside the app's package. It then picks a branch by
 * the enum's ordinal. Each branch either does its work at once or hands a callback to
 * AppStartHelper, AppExecutor or an Rx chain. The Boolean result tells the caller whether the
 * launch was handled, and only a true result is logged as an entry route.
 */
package app.misc

import android.util.Log
import app.ui.LogHelper
import account.AccountManager2
import android.content.Intent
import android.net.Uri
import app.base.BaseAppCompatActivity
import app.callbacks.AccountInboxOpener
import app.callbacks.FolderOpenCallback
import mail.widget.LoadingDialog
import app.callbacks.ReplyLauncher
import app.callbacks.WriteLauncher
import app.dao.MailDao
import app.dao.MessageDao
import app.dispatch3.IntentLauncher
import app.dispatch3.LaunchType
import app.folder.AppExecutor
import app.folder.SchemeRequest
import app.folder2.SFolderFactory
import mail.sync4.MailHelper
import app.mail.util.MailUtils
import app.startup.AppStartHelper
import app.startup.MessageEnsurer
import app.startup.ReadMessageAction
import app.startup.SendIntentHandler
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.util.Extensions
import kotlin.jvm.internal.Ref
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.FileAttachInfo
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * navigate is shared with the code that builds the handler; launch writes the current launch type
 * into it before anything else.
 */
class NavigationHandler(val navigate: Ref.ObjectRef<LaunchType>) : IntentLauncher {

    override fun launch(
        activity: BaseAppCompatActivity,
        intent: Intent,
        launchType: LaunchType,
        req: SchemeRequest?,
        uri: Uri?,
        uris: ArrayList<Any?>?
    ): Boolean {
        // Each branch sets result. It drives both the return value and the entry-route log at the
        // end.
        var result = false
        // This is written before any branch runs, so the Ref holds the type even when a branch
        // fails or throws.
        navigate.element = launchType
        Logger2.printLog(Log.INFO, "AppStartModule", "[starting] navigate type=" + launchType + " req=" + req?.uri + " uri=" + uri + " uris=" + uris)
        // Every launch type sends this broadcast first, and setPackage limits delivery to
        // receivers in this app's own package.
        val finishEvent = Intent("net.daum.android.mail.activity.finish.write")
        finishEvent.setPackage(activity.packageName)
        activity.sendBroadcast(finishEvent)
        // Branches key on the ordinal, so reordering the LaunchType constants changes which branch
        // runs; an ordinal above 15 throws.
        when (launchType.ordinal) {
            0 -> {
                // Valid attachment URIs are gathered from both uri and uris and parsed
                // asynchronously into a Single.
                val attachments = FileAttachInfo.parseUrisForAttachmentAndSetUriMapAndAsync(activity, FileAttachInfo.getValidAttachmentUriList(uri, uris))
                val scheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                val scheduled = attachments.observeOn(scheduler)
                // The loading dialog shows while the shared files are read, as the memo share does.
                val mapped = scheduled.doOnSubscribe { LoadingDialog.show(activity) }
                // doFinally runs SendIntentHandler with kind 2 after success, error or disposal,
                // so the handoff happens even when parsing fails.
                val onResult = io.reactivex.functions.Action { SendIntentHandler(activity, intent, 2).invoke() }
                val single = mapped.doFinally(onResult)
                Extensions.subscribeSingleWithLog(single, "navigate#SHARE_TO")
                // True is returned as soon as the chain is subscribed, before any attachment has
                // been read.
                result = true
            }
            1 -> {
                // Without a request, account, folderId and folderName all stay null, and
                // findFolderAndRun alone decides the result.
                val account = if (req != null) AppStartHelper.findAccount(req) else null
                val folderId = req?.queryParameter("folderId")
                val folderName = req?.queryParameter("folderName")
                result = AppStartHelper.findFolderAndRun(activity, account, folderId, folderName, FolderOpenCallback(13, activity, intent))
            }
            2, 3, 4 -> {
                val account = if (req != null) AppStartHelper.findAccount(req) else null
                // folderType must parse as an Int for the opener to run, but only the account is
                // passed to it; a value like "3x" or a missing one gives false.
                val folderType = req?.queryParameter("folderType")?.toIntOrNull()
                val openInbox = AccountInboxOpener(5, activity, intent)
                // Any Throwable from the opener is logged and becomes null, and the elvis below
                // turns that into false.
                val invocationResult: Boolean? = try {
                    if (account != null && folderType != null) openInbox.invoke(account) else false
                } catch (exception: Throwable) {
                    // A NotModifiedException is logged with its message only; any other failure
                    // goes to Logger2.error together with the exception.
                    if (exception is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", exception.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", exception)
                    }
                    null
                }
                result = invocationResult ?: false
            }
            5 -> {
                val account = if (req != null) AppStartHelper.findAccount(req) else null
                val folderId = req?.queryParameter("folderId")
                val folderName = req?.queryParameter("folderName")
                val messageId = req?.queryParameter("messageId")
                val mailId = req?.queryParameter("mailId")
                val readMessage = ReadMessageAction(activity, 0)
                // MessageEnsurer receives both ids, the folder ids and readMessage, and the
                // Boolean from findFolderAndRun becomes the result.
                result = AppStartHelper.findFolderAndRun(activity, account, folderId, folderName, MessageEnsurer(activity, messageId, mailId, readMessage, folderId, folderName))
                // The no-message toast is shown here on failure, so a false return needs no
                // further message from the caller.
                if (!result) {
                    MailHelper.makeToastFromResId(R.string.list_interface_error_no_message).show()
                }
            }
            6, 7, 8 -> {
                // account is a var because it is filled in later from the folder or the message
                // when the request names none.
                var account: Account? = if (req != null) AppStartHelper.findAccount(req) else null
                // Both values parse leniently: text that is not a number becomes null, just like a
                // missing parameter.
                val folderId = req?.queryParameter("folderId")?.toLongOrNull()
                val folderType = req?.queryParameter("folderType")?.toIntOrNull()
                val messageId = req?.queryParameter("messageId")
                val mailId = req?.queryParameter("mailId")
                val readMessage = ReadMessageAction(activity, 1)
                // With neither an id nor a type there is nothing to look up, so the branch fails
                // at once and shows the toast below.
                if (folderId == null && folderType == null) {
                    result = false
                } else {
                    var folder: SFolder?
                    if (account != null && account.isCombined) {
                        folder = try {
                            Extensions.findFolder(activity, account, folderId ?: 0L, SFolderFactory.classFor(folderType!!))
                        } catch (exception: Throwable) {
                            if (exception is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", exception.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", exception)
                            }
                            null
                        }
                    } else {
                        folder = try {
                            // Other accounts read the folder from MailDao by id. A null folderId
                            // throws here and is caught, leaving folder null for the retry further
                            // down.
                            MailDao.DEFAULT_INSTANCE.getFolder(activity, folderId!!)
                        } catch (exception: Throwable) {
                            if (exception is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", exception.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", exception)
                            }
                            null
                        }
                    }
                    if (account == null) {
                        // The folder's accountId is the first fallback, and -2 is passed when
                        // there is no folder.
                        account = AccountManager2.instance.getAccountById(folder?.accountId ?: -2L)
                    }
                    val messageDao = MessageDao.instance
                    // A missing or non-numeric messageId leaves 0; for example, "abc" looks up
                    // message 0.
                    var messageNumber = 0L
                    if (messageId != null) {
                        val parsedId = messageId.toLongOrNull()
                        if (parsedId != null) {
                            messageNumber = parsedId
                        }
                    }
                    var message: SMessage? = messageDao.getMessageById(activity, messageNumber)
                    if (message == null) {
                        // The mailId fallback needs a known account with isIncomingCinnamon and a
                        // non-empty mailId, and it searches within that account's id.
                        message = if (account != null && account.isIncomingCinnamon && mailId != null && mailId.length > 0) {
                            messageDao.findByAccountMailId(activity, mailId, account.id)
                        } else {
                            null
                        }
                    }
                    if (account == null) {
                        // The second fallback is the account of the found message, again using -2
                        // when there is none.
                        account = AccountManager2.instance.getAccountById(message?.accountId ?: -2L)
                    }
                    if (folder == null) {
                        // Once an account is known, the folder lookup is retried, now needing both
                        // folderId and folderType; if either is missing, the throw stays inside
                        // the try and folder remains null.
                        folder = if (account != null) {
                            try {
                                Extensions.findFolder(activity, account, folderId!!, SFolderFactory.classFor(folderType!!))
                            } catch (exception: Throwable) {
                                if (exception is NotModifiedException) {
                                    LogHelper.logWithPrefix("tryOrNull ", exception.localizedMessage, "extension")
                                } else {
                                    Logger2.error("extension", "tryOrNull", exception)
                                }
                                null
                            }
                        } else {
                            null
                        }
                    }
                    // readMessage (kind 1) runs only when account, folder and message are all
                    // found. For example, a message found by id whose folder lookups both failed
                    // still gives false.
                    result = if (account != null && folder != null && message != null) {
                        readMessage.invoke(account, folder, message)
                    } else {
                        false
                    }
                }
                if (!result) {
                    MailHelper.makeToastFromResId(R.string.list_interface_error_no_message).show()
                }
            }
            9, 10, 11, 12 -> {
                // These ordinals run WriteLauncher on the main thread after 500 ms, so true means
                // the launch is scheduled, not that it is done.
                AppExecutor.runMainDelayed(500L, WriteLauncher(activity, req, intent, 17))
                result = true
            }
            13 -> {
                // This uses the same 500 ms delay, with SendIntentHandler kind 0 here, kind 2 in
                // the share branch and kind 1 in the last branch.
                AppExecutor.runMainDelayed(500L, SendIntentHandler(activity, intent, 0))
                result = true
            }
            14 -> {
                val messageDao = MessageDao.instance
                // messageId parses as in the open-message branch: a missing or non-numeric value
                // gives 0.
                var messageNumber = 0L
                if (req != null) {
                    val messageId = req.queryParameter("messageId")
                    if (messageId != null) {
                        val parsedId = messageId.toLongOrNull()
                        if (parsedId != null) {
                            messageNumber = parsedId
                        }
                    }
                }
                val msg = messageDao.getMessageById(activity, messageNumber)
                if (msg != null) {
                    // The new-mail notification for the message's account is cleared before the
                    // reply launcher runs 500 ms later.
                    app.util3.MailUtils.cancelNewMailNotification(app.util3.MailUtils.getMessageAccount(msg))
                    AppExecutor.runMainDelayed(500L, ReplyLauncher(2, activity, msg))
                    result = true
                } else {
                    MailHelper.makeToastFromResId(R.string.list_interface_error_no_message).show()
                    result = false
                }
            }
            15 -> {
                AppExecutor.runMainDelayed(500L, SendIntentHandler(activity, intent, 1))
                result = true
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // A false result skips the entry-route log entirely.
        if (result) {
            // Entry route name logged for the handled launch type; sharing is not logged.
            val taskName: String? = when (launchType.ordinal) {
                0 -> null
                1 -> "OpenFolderFromDaumApp"
                2 -> "OpenFolder"
                3 -> "OpenFolderFromWidget"
                4 -> "OpenFolderFromShortcut"
                5 -> "OpenMessageFromDaumApp"
                6 -> "OpenMessage"
                7 -> "OpenMessageFromWidget"
                8 -> "OpenMessageFromReminder"
                9 -> "write"
                10 -> "writeFromFail"
                11 -> "writeFromShortcut"
                12 -> "writeFromWidget"
                13 -> "writeToMe"
                14 -> "reply"
                15 -> "mailto"
                else -> throw NoWhenBranchMatchedException()
            }
            if (taskName != null) {
                AppStartHelper.logEntryRoute(activity, taskName)
            }
        }
        return result
    }
}
