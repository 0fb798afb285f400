/*
 * Serves several write-screen buttons with one listener class, where the action number chosen at
 * construction picks what a click does. Action 0 sends, 1 asks to exit, 2 selects the to-me state,
 * and any other number deselects it.
 */
package app.write.callbacks

import android.view.View
import app.folder.MultiCallback
import app.mail.util.SendMailHelper
import app.mail.util2.MailUtils
import net.daum.android.mail.write.WriteActivity

class WriteActionClickListener(
    private val activity: WriteActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val context = activity
        when (action) {
            0 -> {
                val buttonView = context.binding.writeSendBtn
                MailUtils.hideKeyboard(buttonView)
                // All three address fields are flushed before buildWriteEntity, so the entity is
                // built from their flushed state.
                context.toCcBccView.flushBubbles(context.toCcBccView.toEdit)
                context.toCcBccView.flushBubbles(context.toCcBccView.ccEdit)
                context.toCcBccView.flushBubbles(context.toCcBccView.bccEdit)
                val writeEntity = context.buildWriteEntity()
                // Analytics are sent before the checks, so they are sent even if the checks stop
                // the send.
                context.sendAnalytics(writeEntity)
                SendMailHelper.sendMailWithChecks(context, writeEntity, MultiCallback(context, 1))
            }
            1 -> context.confirmExit()
            // Any action number other than 0, 1 or 2 lands here.
            2 -> context.viewModel.setToMeState(context, ToMeState.SELECTED)
            else -> context.viewModel.setToMeState(context, ToMeState.DESELECTED)
        }
    }
}
