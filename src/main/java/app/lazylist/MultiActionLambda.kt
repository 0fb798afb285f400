package app.lazylist

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.attachment.Attachment
import app.folder.AppUtils
import app.mail.attachment.ListAttachmentView
import app.result.TiaraAnalytics
import app.result.TiaraPageInfo
import app.ui.Logger2
import app.view.animation.maskEmail
import net.daum.android.mail.legacy.model.Account

/**
 * Runs the action chosen by type on the values it was made with. Type 10 ends a mobile-login
 * refresh (first = the account, second = where the refresh was asked from, third = the completion
 * to run); type 13 opens an attachment of the read screen's list once its download finished
 * (first = the list view, second = the attachment, third = the activity); type 9 sends the
 * "firstClick" event of a page's first tracked action (first = the analytics, second = the page,
 * third = the action's name, the event's label), as the older tracker's sendFirstEvent did.
 */
class MultiActionLambda private constructor(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val type: Int
) : () -> Unit {

    constructor(account: Account, desc: String, notifyComplete: () -> Unit, type: Int) :
        this(account as Any, desc as Any, notifyComplete as Any, type)

    constructor(listView: ListAttachmentView, attachment: Attachment, activity: FragmentActivity, type: Int) :
        this(listView as Any, attachment as Any, activity as Any, type)

    constructor(analytics: TiaraAnalytics, pageInfo: TiaraPageInfo, actionName: String, type: Int) :
        this(analytics as Any, pageInfo as Any, actionName as Any, type)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (type) {
            10 -> {
                val account = first as Account
                Logger2.printLog(
                    Log.VERBOSE,
                    "LoginInterface",
                    "[mobile Login] refreshIfNeed done " + account.email?.maskEmail() + "_" + second
                )
                (third as () -> Unit).invoke()
            }
            9 -> (first as TiaraAnalytics).trackPageEvent(second as TiaraPageInfo, "firstClick", linkedMapOf("label" to third))
            13 -> {
                val listView = first as ListAttachmentView
                val attachment = second as Attachment
                // Only the attachment the user asked for last is opened.
                if (listView.pendingAttachment == attachment) {
                    AppUtils.openAttachment(third as FragmentActivity, attachment, listView.viewModel.message)
                }
            }
            else -> throw IllegalArgumentException("type $type")
        }
    }
}
