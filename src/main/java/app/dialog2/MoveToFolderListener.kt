/*
 * Moves the selected mails into the folder the user picks and wires up the result handlers.
 * onFolderSelected sends an event with the selection size and both folder keys, using one of two
 * event keys depending on whether the screen is a SearchActivity. It then runs the move as an Rx
 * Single.
 */
package app.dialog2

import app.command.MessageCommands
import app.folder.FolderTypes
import app.folder.RxHelper
import mail.sync4.MailHelper
import app.result.TiaraAnalytics
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.search.SearchActivity

class MoveToFolderListener(
    private val host: ListActionHelper,
    private val selectedMails: List<SMessage>
) : app.command.FolderCallback {

    override fun onFolderSelected(destFolder: SFolder) {
        val tiaraKey = if (host.activity is SearchActivity) {
            "툴바_검색_이동"
        } else {
            "툴바_목록_이동"
        }
        val currentFolder = host.folder
        MailHelper.getTaskManager().sendEvent(host.activity, tiaraKey,
            MailHelper.buildLinkedMap(
                Pair("selected_mails", selectedMails.size),
                Pair("이동전_폴더", FolderTypes.getFolderKey(currentFolder)),
                Pair("이동후_폴더", FolderTypes.getFolderKey(destFolder))
            ))
        // doOnError and doOnSuccess run before the subscriber. A failure first shows the kind-16
        // warning and is then logged by MoveErrorLogger. A success first updates the toolbar (kind
        // 17), and then MoveResultHandler shows the message.
        val single = MessageCommands.moveMessages(
            host.context, selectedMails, destFolder,
            currentFolder.isThreadView(), true
        ).compose(RxHelper.fromContext(host.activity))
            .doOnError(ActionResultHandler(host, 16))
            .doOnSuccess(ActionResultHandler(host, 17))
        single.subscribe(
            MoveResultHandler(host, destFolder, 0),
            MoveErrorLogger
        )
    }

    override fun onDismiss() {}
}
