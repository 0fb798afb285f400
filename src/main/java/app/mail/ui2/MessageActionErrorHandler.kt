/*
 * Reports the outcome of a single-message action from the sender view as a snackbar through
 * ActionDispatchHolder.dispatcher. Each instance holds one kind and serves as one Rx callback.
 * Kinds 0, 2 and 4 are success callbacks that ignore their argument and show completion text with
 * the count fixed at 1. Every other kind casts the argument to Throwable and lets applySafe log it
 * and choose the failure text. FromViewMessageAction pairs them as 0/1 for archive, 2/3 for
 * reservation delete, 4/5 for other deletes, and 6 for read-state errors.
 */
package app.mail.ui2

import app.notify2.MailNotifier
import app.ui.Logger2
import app.ui.MailStringUtils
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.exception.DefaultStatusException

class MessageActionErrorHandler(
    private val activity: FromViewActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * Kinds 1 and 5 and the fallback give a DefaultStatusException its own action-specific text
     * and show the common failure text for anything else. Kind 3 always shows the common failure
     * text, and every branch uses TYPE_WARN.
     */
    private fun applySafe(throwable: Throwable) {
        when (kind) {
            1 -> {
                Logger2.error(
                    "BaseSyncFragmentActivity",
                    "archive error", throwable
                )
                if (throwable is DefaultStatusException) ActionDispatchHolder.dispatcher
                    .showSnackbarSimple(
                        activity,
                        activity.getString(R.string.toast_archive_fail_nomessage),
                        MailNotifier.TYPE_WARN
                    )
                else ActionDispatchHolder.dispatcher.showSnackbarSimple(
                    activity,
                    activity.getString(R.string.toast_common_fail),
                    MailNotifier.TYPE_WARN
                )
            }

            3 -> {
                Logger2.error(
                    "ReadToolbarAction",
                    "delete reserve error", throwable
                )
                ActionDispatchHolder.dispatcher.showSnackbarSimple(
                    activity,
                    activity.getString(R.string.toast_common_fail),
                    MailNotifier.TYPE_WARN
                )
            }

            5 -> {
                Logger2.error(
                    "BaseSyncFragmentActivity",
                    "trash error", throwable
                )
                if (throwable is DefaultStatusException) ActionDispatchHolder.dispatcher
                    .showSnackbarSimple(
                        activity,
                        activity.getString(R.string.toast_trash_fail_nomessage),
                        MailNotifier.TYPE_WARN
                    ) else ActionDispatchHolder.dispatcher
                    .showSnackbarSimple(
                        activity,
                        activity.getString(R.string.toast_common_fail),
                        MailNotifier.TYPE_WARN
                    )
            }

            else -> {
                // This branch covers kind 6 and any other kind outside 0 to 5, so all of them are
                // logged as read errors.
                Logger2.error(
                    "BaseSyncFragmentActivity",
                    "read error", throwable
                )
                if (throwable is DefaultStatusException) ActionDispatchHolder.dispatcher
                    .showSnackbarSimple(
                        activity,
                        activity.getString(R.string.toast_seen_fail_nomessage),
                        MailNotifier.TYPE_WARN
                    ) else ActionDispatchHolder.dispatcher
                    .showSnackbarSimple(
                        activity,
                        activity.getString(R.string.toast_common_fail),
                        MailNotifier.TYPE_WARN
                    )
            }
        }
    }

    override fun invoke(p1: Any?) {
        // Even kinds handle success results, odd kinds and 6 handle errors
        when (kind) {
            0 -> {
                // The count is the literal 1, matching the single-message lists
                // FromViewMessageAction passes. TYPE_CONFIRM marks the snackbar as a success.
                ActionDispatchHolder.dispatcher.showSnackbarSimple(
                    activity, MailStringUtils.getTemplateSpanned(
                        activity, R.string.toast_archive_complete, "1"
                    ).toString(), MailNotifier.TYPE_CONFIRM
                )
            }

            2 -> {
                ActionDispatchHolder.dispatcher.showSnackbarSimple(
                    activity, MailStringUtils.getTemplateSpanned(
                        activity, R.string.toast_delete_complete, "1"
                    ).toString(), MailNotifier.TYPE_CONFIRM
                )
            }

            // This shows the same text as kind 2, so both delete paths report the same completion.
            4 -> {
                ActionDispatchHolder.dispatcher.showSnackbarSimple(
                    activity, MailStringUtils.getTemplateSpanned(
                        activity, R.string.toast_delete_complete, "1"
                    ).toString(), MailNotifier.TYPE_CONFIRM
                )
            }

            else -> {

                // A non-Throwable argument, null included, makes this cast throw.
                applySafe(throwable = p1 as Throwable)
            }
        }
    }
}
