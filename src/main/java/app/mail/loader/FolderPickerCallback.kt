package app.mail.loader

import app.command.FolderCallback
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import app.command.MessageCommands
import app.folder.ActivityHelper
import app.result.TiaraAnalytics
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * kind picks the move mode: 0 moves messages by the current message's address, any other value
 * moves only the current message.
 */
class FolderPickerCallback(val presenter: ReadToolbarHandler, val kind: Int) : FolderCallback {

    override fun onFolderSelected(folder: SFolder) {
        // 0: 함께 이동, 그 외: 현재 메일만 이동
        when (kind) {
            0 -> {
                presenter.runWithMessage { activity, _ ->
                    MailHelper.getTaskManager().sendEvent(presenter.host, "툴바_읽기_함께이동", mapOf(
                            "이동후_폴더" to folder.folderKey
                        ))

                    // message2 must be non-null when kind is 0, or the !! throws before the move
                    // starts or is logged as done.
                    val action: Task<String> = presenter.viewModel.message?.let {
                         MessageCommands.moveMessagesByAddress(
                            listOf(
                                it
                               ), presenter.viewModel.account, folder
                             )
                    }!!

                    // Results are observed on the UI thread, so the success and error handlers can
                    // use the activity.
                    action.doOnSuccess { MoveResultHandler(activity, folder, presenter, true) }
                        .doOnError { ActivityHelper(activity) }
                        .observeOnUIThread(activity)
                        .subscribeSingleForName("moveByAddress at read toolbar")

                }
            }
            else -> {
                presenter.runWithMessage { activity, message ->
                    MailHelper.getTaskManager().sendEvent(presenter.host, "툴바_읽기_이동", mapOf(
                            "selected_mails" to 1,
                            "이동전_폴더" to presenter.viewModel.currentFolder.folderKey,
                            "이동후_폴더" to folder.folderKey
                        ))

                    // Only the single message handed to runWithMessage is moved.
                    val action: Task<String> = MessageCommands.moveMessages(
                        activity,
                        listOf(message), folder, false, true
                    )

                    action.observeOnUIThread(activity)
                        .subscribe({
                            presenter.fragment.setMoveResult(folder, presenter)
                        }, {
                            it.printStackTrace()
                            ActionDispatchHolder.dispatcher.showToast(activity, presenter.getStringOrEmpty(R.string.error))
                        })
                }
            }
        }

    }

    /**
     * Closing the picker needs no cleanup here.
     */
    override fun onDismiss() {

    }
}
