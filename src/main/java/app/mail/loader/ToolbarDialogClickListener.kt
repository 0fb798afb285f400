/*
 * Handles button and item clicks on the read toolbar's dialogs, turning a confirmed choice into
 * work on the current message through readToolbarContext. Confirmed actions go through
 * runWithMessage. They use a MessageActionHandler built with a fixed code per mode, or, in mode 0,
 * a mover or ComposableBlock whose invoke result is cast to Disposable. Mode 4 instead opens a
 * folder picker wired to ReadMessageInfoTask and FolderPickerCallback, and mode 1 stores a size
 * choice and walks the pager's fragments.
 */
package app.mail.loader

import android.util.Log
import android.content.DialogInterface
import io.reactivex.disposables.Disposable
import app.mail.util2.MailUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import read.pager.FragmentStateLogger

/**
 * Mode picks the dialog being answered. Most modes act
 * only on the positive button. Mode 1 reads which as the chosen item.
 */
class ToolbarDialogClickListener(
    private val readToolbarContext: ReadToolbarHandler,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            // Non-positive buttons do nothing here, and this mode never calls dismissSafely.
            0 -> when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val type = readToolbarContext.dialogManager.readInfo2.getMessageType()
                    val viewModel = readToolbarContext.viewModel
                    // Message type 1 is moved, passing whether the viewed folder is a
                    // DaumReserveFolder. Any other type works on its sent-notification message.
                    if (type == 1) {
                        val isReservedMailBox = viewModel.folder is DaumReserveFolder
                        readToolbarContext.runWithMessage { a, m -> app.command.MessageFolderMover(isReservedMailBox, readToolbarContext).invoke(a, m) as Disposable }
                    } else {
                        val actualMsg = util.MailUtils.getSentNotiMessage(viewModel.message)
                        // If no sent-notification message is found, the click does nothing.
                        if (actualMsg != null) {
                            if (viewModel.account.isIncomingCinnamon()) {
                                readToolbarContext.runWithMessage { a, m -> app.dispatch2.ComposableBlock(12, readToolbarContext, actualMsg).invoke(a, m) as Disposable }
                            } else {
                                // On non-Cinnamon accounts this exception propagates out of
                                // onClick.
                                throw java.lang.UnsupportedOperationException("only support this action with cinnamon account")
                            }
                        }
                    }
                    return
                }
            }

            1 -> {
                val current = which
                // The clicked index is saved as the readSize preference, so tapping the third item
                // stores 2. application!! throws if no application is set.
                PreferenceUtils.putInt(
                    EnvManager.getInstance().application!!,
                    current,
                    "readSize"
                )
                val pager = readToolbarContext.dialogManager
                Logger2.printLog(Log.INFO, "ReadPagerFragment", "[read|pager] zoomFragment")
                // With no current adapter the fragment walk is skipped, but the dialog is still
                // dismissed.
                pager.getCurrentAdapter()?.forEachFragment(FragmentStateLogger(pager, 1))
                MailUtils.dismissSafely(dialog)
                return
            }

            2 -> {
                // Modes 2, 3 and the default run MessageActionHandler codes 5, 2 and 6, and any
                // button dismisses the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    readToolbarContext.runWithMessage(
                        MessageActionHandler(
                            readToolbarContext,
                            5
                        )
                    )
                }
                MailUtils.dismissSafely(dialog)
                return
            }

            3 -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    readToolbarContext.runWithMessage(
                        MessageActionHandler(
                            readToolbarContext,
                            2
                        )
                    )
                }
                MailUtils.dismissSafely(dialog)
                return
            }

            4 -> {
                // Opens the folder picker for the account, with the message's current folder as
                // the only list entry. This branch does not call dismissSafely.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val viewModel = readToolbarContext.viewModel
                    MailUtils.showMoveFolderDialog(
                        viewModel.account.id,
                        readToolbarContext.getHost(),
                        listOf(viewModel.message.folderId),
                        ReadMessageInfoTask(
                            readToolbarContext,
                            2
                        ),
                        FolderPickerCallback(
                            readToolbarContext,
                            0
                        )
                    )
                }
                return
            }

            else -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    readToolbarContext.runWithMessage(
                        MessageActionHandler(
                            readToolbarContext,
                            6
                        )
                    )
                }
                MailUtils.dismissSafely(dialog)
                return
            }
        }
    }
}
