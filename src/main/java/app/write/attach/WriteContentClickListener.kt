/*
 * Handles taps on the compose screen's toolbar, one action per instance. Action 0 opens the
 * sticker panel, setting up the sticker view and manager on first use. Actions 1 and 2 hide the
 * keyboard, log an event and request storage permission, handing the outcome to
 * PermissionResultLambda with kind 0 for the image picker or 1 for the file chooser. Any other
 * action toggles the scheduled send: a set date-time is cleared, otherwise a warning dialog is
 * shown.
 */
package app.write.attach

import android.view.View
import app.folder.AppExecutor
import app.mail.sync5.MailSyncHelper
import app.mail.util2.MailUtils
import app.result.TiaraAnalytics
import app.settings.ThemeResolver
import app.sidemenu.MultiActionLambda
import app.sticker.StickerManager
import dialog.DialogClickListener
import dialog.showTwoButtonDialog
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.write.view.WriteContentView

class WriteContentClickListener(
    private val action: Int,
    private val contentView: WriteContentView,
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (action) {
            0 -> {
                // The first tap opens the sticker panel. Once stickerShown is true, later taps
                // only bring the keyboard back.
                val stickerView = contentView.stickerView
                if (!contentView.stickerShown) {
                    // The view builds its tab layout and progress content once.
                    if (!stickerView.isInitialized) {
                        val initialized = StickerManager.getInstance().initialized
                        // StickerManager must be initialised before the view loads its packs.
                        if (!initialized) {
                            StickerManager.init(stickerView.context)
                        }
                        stickerView.initialize()
                    }

                    // The keyboard is hidden now and the MultiActionLambda step runs on the main
                    // thread 100 ms later.
                    MailUtils.hideKeyboard(stickerView)
                    AppExecutor.runMainDelayed(100L, MultiActionLambda(contentView, 8))
                    // stickerShown is set at once, before the delayed step runs, so a second tap
                    // within those 100 ms already takes the keyboard branch.
                    contentView.stickerShown = true

                    MailHelper.getTaskManager().sendEvent(contentView.activity, "스티커", null)
                } else {
                    MailUtils.showKeyboard(stickerView)
                }
            }
            1 -> {
                MailUtils.hideKeyboard(contentView.stickerView)
                val taskManager = MailHelper.getTaskManager()
                val activity = contentView.activity
                taskManager.sendEvent(activity, "이미지_첨부", null)
                // The image picker opens only from PermissionResultLambda and only on a granted
                // result; kind 0 there selects images, matching this action.
                MailSyncHelper.checkStoragePermission(
                    activity,
                    PermissionResultLambda(0, contentView),
                )
            }
            2 -> {
                MailUtils.hideKeyboard(contentView.stickerView)
                val taskManager = MailHelper.getTaskManager()
                val activity = contentView.activity
                taskManager.sendEvent(activity, "파일_첨부", null)
                // Kind 1 sends a granted result to the system file chooser for any file type.
                MailSyncHelper.checkStoragePermission(
                    activity,
                    PermissionResultLambda(1, contentView),
                )
            }
            else -> {
                MailUtils.hideKeyboard(contentView.stickerView)
                val viewModel = contentView.viewModel
                val activity = contentView.activity
                // A non-blank dateTime means a send time is set. This tap clears it, shows a toast
                // and restores the plain schedule icon. After clearing, the next tap fails this
                // check and takes the dialog branch.
                if (viewModel.dateTime.isNotBlank()) {
                    viewModel.setDateTime("")
                    MailHelper.makeToastFromResId(R.string.write_dialog_reserve_cancel).show()
                    contentView.reserveButton.setBackgroundResource(
                        ThemeResolver.instance.resolveDrawableRes(activity, R.drawable.btn_i_schedule),
                    )
                } else {
                    // Nothing is scheduled in this branch; it only shows the OK/cancel warning
                    // dialog, whose buttons are handled by the DialogClickListener.
                    val title = activity.getString(R.string.write_dialog_reserve_warning_title)
                    val message = activity.getString(R.string.write_dialog_reserve_warning)
                    showTwoButtonDialog(activity, title, message, R.string.dialog_button_ok, R.string.cancel, DialogClickListener(contentView, 18)).show()
                }
            }
        }
    }
}
