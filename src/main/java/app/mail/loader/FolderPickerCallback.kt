/*
 * Moves the currently read message into the folder picked from the read toolbar, logging an
 * analytics event first, with kind choosing between two move commands. Both branches run inside
 * presenter.runWithMessage, bind the Rx stream to the activity through RxHelper.fromContext, and
 * pass the outcome to MoveResultHandler, whose last argument is 1 for kind 0 and 0 otherwise.
 */
package app.mail.loader

import app.command.FolderCallback
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import app.command.MessageCommands
import app.folder.FolderTypes
import app.folder.RxHelper
import app.mail.util2.MailUtils
import app.move.MoveResult
import app.result.TiaraAnalytics
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * kind is compared only with 0, so every other value, negative ones included, takes the
 * single-message branch.
 */
class FolderPickerCallback(val presenter: ReadToolbarHandler, val kind: Int) : FolderCallback {

    override fun onFolderSelected(folder: SFolder) {
        // 0: 함께 이동, 그 외: 현재 메일만 이동
        when (kind) {
            0 -> {
                presenter.runWithMessage { activity, _ ->
                    MailHelper.getTaskManager().sendEvent(presenter.getHost(), "툴바_읽기_함께이동", mapOf(
                            "이동후_폴더" to FolderTypes.getFolderKey(folder)
                        ))

                    // This branch takes the message from presenter.viewModel and ignores the
                    // lambda's second argument.
                    val action = MessageCommands.moveMessagesByAddress(
                            listOf(presenter.viewModel.message), presenter.viewModel.account, folder
                        )

                    val observed = action.doOnSuccess(Function1Consumer(0, MoveResultHandler(activity, folder, presenter, 1)))
                        .compose(RxHelper.fromContext<Int>(activity))
                    // Subscription and errors are left to MailUtils.subscribeSingleForName;
                    // MoveResultHandler sees only successes, through doOnSuccess.
                    MailUtils.subscribeSingleForName(observed, "moveByAddress at read toolbar")

                }
            }
            else -> {
                presenter.runWithMessage { activity, message ->
                    MailHelper.getTaskManager().sendEvent(presenter.getHost(), "툴바_읽기_이동", mapOf(
                            "selected_mails" to 1,
                            "이동전_폴더" to FolderTypes.getFolderKey(presenter.viewModel.folder),
                            "이동후_폴더" to FolderTypes.getFolderKey(folder)
                        ))

                    val action = MessageCommands.moveMessages(
                        activity,
                        listOf(message), folder, false, true
                    )

                    action.compose(RxHelper.fromContext<MoveResult>(activity))
                        .subscribe({
                            MoveResultHandler(activity, folder, presenter, 0).invoke(it)
                        }, {
                            it.printStackTrace()
                            ActionDispatchHolder.dispatcher.showToast(activity, presenter.getStringOrEmpty(R.string.error))
                        })
                }
            }
        }

    }

    override fun onDismiss() {

    }
}
