/*
 * Handles the folder choice for moving messages by address: once a destination is picked, it logs
 * an analytics event and moves folderList's messages for the account there.
 */
package app.dialog2

import app.command.FolderCallback
import app.command.MessageCommands
import app.folder.FolderTypes
import app.folder.RxHelper
import app.mail.util2.MailUtils
import app.move.MoveResult
import app.result.TiaraAnalytics
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.search.SearchActivity

class MoveByAddressAction(
    private val helper: ListActionHelper,
    private val account: Account,
    private val folderList: List<SMessage>
) : FolderCallback {

    override fun onFolderSelected(destFolder: SFolder) {
        // The event name depends only on whether the helper's activity is a SearchActivity, and
        // the destination folder key is its one parameter.
        val eventName = if (helper.activity is SearchActivity) {
            "툴바_검색_함께이동"
        } else {
            "툴바_목록_함께이동"
        }
        with(TiaraAnalytics.shared) {
            MailHelper.getTaskManager().sendEvent(
                helper.activity,
                eventName,
                linkedMapOf("이동후_폴더" to FolderTypes.getFolderKey(destFolder))
            )
        }
        // Success goes to MoveResultHandler with the destination, and errors go to
        // ActionResultHandler kind 18. The chain is bound to the activity before it is subscribed.
        MessageCommands.moveMessagesByAddress(folderList, account, destFolder)
            .let { it.doOnSuccess(MoveResultHandler(helper, destFolder, 1)) }
            .let { it.doOnError(ActionResultHandler(helper, 18)) }
            .compose(RxHelper.fromContext<Int>(helper.activity))
            .run {
                MailUtils.subscribeSingleForName(this, "moveByAddress at read toolbar")
            }
    }

    /**
     * Closing without a choice starts no move and sends no event.
     */
    override fun onDismiss() {

    }
}
