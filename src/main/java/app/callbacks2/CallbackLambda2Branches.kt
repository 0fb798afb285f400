package app.callbacks2

import alarm.DenyClick
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import app.ui.LogHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException
import dialog.DialogHelper
import net.daum.android.mail.R
import net.daum.android.mail.common.provider.MailContentProvider
import wrappers.ConfirmClick

/**
 * Branches of [CallbackLambda2] that nothing in the program creates, moved unchanged: kind 28 (the
 * exact-alarm denial dialog of an older build; app/dialog3/ExactAlarmPermissionListener does this
 * now) and the cursor-row branch for a content provider's rows (onCursorRow's last branch).
 */
public class CallbackLambda2Branches(public val caseIndex: Int, public val target: Any?, public val argument: Any?) {

    public fun onCursorRow(cursor: Cursor) {
        when (this.caseIndex) {
            else -> {
                val provider = target as MailContentProvider
                // A row that fails to build is logged and skipped, and the remaining rows are
                // still added. A NotModifiedException is logged by message only; other throwables are
                // logged with their stack.
                val row: Array<String>? = try {
                    MailContentProvider.buildRow(provider, cursor)
                } catch (e1: Throwable) {
                    if (e1 is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e1.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e1)
                    }
                    null
                }
                if (row != null) {
                    (argument as MatrixCursor).addRow(row)
                }
            }
        }
    }

    public fun invoke(input: Any?): Any? {
        when (this.caseIndex) {
            28 -> {
                val granted = input as Boolean
                val callback = argument
                // On denial, both dialog buttons receive the same callback. When granted, the
                // callback gets true at once.
                if (!granted) {
                    val context = target as Context
                    val title = context.getString(R.string.dialog_title_confirm)
                    val message = context.getString(R.string.exact_alarm_permission_deny_desc)
                    val function = callback as (Any?) -> Any?
                    DialogHelper.showConfirmDialog(context, title, message, ConfirmClick(9, function), DenyClick(0, function), 24)
                } else {
                    (callback as (Any?) -> Any?).invoke(true)
                }
                return Unit
            }
        }
        return Unit
    }
}
