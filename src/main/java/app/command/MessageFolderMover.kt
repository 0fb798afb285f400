package app.command

import android.app.Activity
import android.content.Context
import app.folder.RxHelper
import app.mail.loader.Function1Consumer
import app.mail.loader.ReadToolbarHandler
import app.mail.loader.ReadToolbarResultCallback
import app.move.ActionKind
import app.move.MoveOption
import mail.sync4.MailHelper
import app.ui.ExtensionLogger
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * moveTo 0 archives, 2 deletes from the read toolbar, 3 cancels spam (back to the inbox), and any
 * other value moves to spam. popup
 * holds a Context for moves or a ReadToolbarHandler for deletes, and ignoreDuplicate doubles as
 * the reservation flag for deletes.
 */
class MessageFolderMover private constructor(val moveTo: Int, val popup: Any, val ignoreDuplicate: Boolean) : (Any?, Any?) -> Any {

    constructor(moveTo: Int, context: Context, ignoreDuplicate: Boolean) : this(moveTo, context as Any, ignoreDuplicate)

    // delete from the read toolbar
    constructor(isReservation: Boolean, handler: ReadToolbarHandler) : this(2, handler, isReservation)

    // Moves the messages into the account's folder of that type (created when missing). Lookup or move failures are
    // logged and swallowed, so the caller sees an empty list rather than an exception; null without an account.
    private fun moveInto(context: Context, account: Account?, messageList: List<SMessage>, folderType: Class<out SFolder>, kind: ActionKind): List<SMessage>? {
        if (account == null) return null
        return try {
            val folder = MessageCommands.getOrCreateFolder(context, account, folderType, null)
            MessageCommands.moveMessagesInternal(context, folder, messageList, MoveOption(ignoreDuplicate, false, true, kind)).movedList.filterNotNull()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                ExtensionLogger.logPrefixed("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
    }

    fun move(messageList: List<SMessage>, account: Account?): List<SMessage> {
        // popup must be a Context here, so calling move on an instance built with the
        // ReadToolbarHandler constructor fails this cast.
        val context = popup as Context
        var moved: List<SMessage>? = null
        when (moveTo) {
            // 보관함 이동
            0 -> moved = moveInto(context, account, messageList, ArchiveFolder::class.java, ActionKind.MOVE)
            // Cancel spam: the messages go back to the inbox.
            3 -> moved = moveInto(context, account, messageList, InboxFolder::class.java, ActionKind.CANCEL_SPAM)
            // 스팸대상 이동 (a Daum account without a SpamFolder gets its DaumSpamFolder)
            else -> moved = moveInto(context, account, messageList, SpamFolder::class.java, ActionKind.SPAM)
        }
        // Empty when account is null or the move failed.
        return moved ?: emptyList()
    }

    override operator fun invoke(first: Any?, second: Any?): Any {
        return when (moveTo) {
            // For 0, 1 and 3, first is a nullable Account and second a message list; for other values
            // first is an Activity and second a single SMessage.
            0, 1, 3 -> move(second as List<SMessage>, first as Account?)
            else -> {
                val activity = first as Activity
                val message = second as SMessage
                MailHelper.getTaskManager().sendEvent(activity, "\ud234\ubc14_\uc77d\uae30_\uc0ad\uc81c")
                // ignoreDuplicate picks the reservation delete, and the single is bound to the
                // activity lifecycle.
                val single = (if (ignoreDuplicate) MessageCommands.deleteReservationMessages(activity, listOf(message))
                else MessageCommands.deleteMessages(activity, listOf(message))).compose(RxHelper.bindLifecycle<Any>(activity))
                val handler = popup as ReadToolbarHandler
                // Success and error both go through ReadToolbarResultCallback; what subscribe
                // returns is what invoke returns here.
                single.subscribe(
                    Function1Consumer(20, ReadToolbarResultCallback(activity, handler, 5)),
                    Function1Consumer(21, ReadToolbarResultCallback(activity, handler, 6))
                )
            }
        }
    }
}
