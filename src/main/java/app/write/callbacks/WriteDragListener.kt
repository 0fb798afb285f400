/*
 * Handles drag-and-drop on the write screen and attaches dropped URIs to the current sender's
 * mail. The numeric cases are the platform DragEvent action codes: 1 started, 3 drop, 4 ended, 5
 * entered and 6 exited. Code 2, location, falls through to false. A drop reads URIs from the clip
 * data and runs the attachment picker's chain. Read permissions for the drop are requested when
 * the chain is subscribed, kept in activity.dragPermissions and released when the chain ends. A
 * non-null field therefore means an earlier drop is still running, and a new drop is refused with
 * a warning.
 */
package app.write.callbacks

import android.util.Log
import android.view.DragEvent
import android.view.View
import app.account.actions.ConsumerCallback
import io.reactivex.functions.Action
import app.mail.util2.MailUtils
import app.ui.Logger2
import app.view.animation.getUris
import net.daum.android.mail.R
import net.daum.android.mail.write.WriteActivity
import io.reactivex.internal.functions.Functions

class WriteDragListener(private val activity: WriteActivity) : View.OnDragListener {
    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        // A null event throws here.
        when (event!!.action) {
            1 -> {
                Logger2.printLog(Log.INFO, "WriteActivity", "[DragEvent] ACTION_DRAG_STARTED")
                // Returning true for the start event keeps this view receiving the rest of the
                // drag.
                return true
            }

            3 -> {
                Logger2.printLog(Log.INFO, "WriteActivity", "[DragEvent] ACTION_DROP")

                val clipData = event.clipData
                if (clipData == null || clipData.itemCount == 0) {
                    // With no clip data or no items, the drop is reported as not handled.
                    return false
                } else {
                    val uriList = clipData.getUris()

                    // When getUris returns null, control leaves the when and the drop returns
                    // false.
                    if (uriList != null) {
                        if (activity.dragPermissions != null) {
                            val errorMessage = activity.getString(R.string.toast_message_common_activity_error)
                            activity.showWarnSnackbar(errorMessage, null, null)
                            // True is returned although nothing was attached, so the drag still
                            // counts as handled.
                            return true
                        } else {
                            // The dropped URIs may be read while the chain runs: their permissions
                            // are taken on subscribe and given back when it ends.
                            val onDraftSaveAction = ConsumerCallback(29) { activity.dragPermissions = activity.requestDragAndDropPermissions(event) }

                            val viewModel = activity.viewModel
                            val account = viewModel.getCurrentSender()
                            val attachmentPicker = viewModel.attachmentPicker

                            // URIs are attached for the current sender through the picker chain,
                            // and the chain is subscribed with logging.
                            val attachmentUris = attachmentPicker.attachDataWithUris(activity, account, uriList)
                            // Subscribing triggers the permission request; disposal runs an empty
                            // action, so release is left to doFinally.
                            val attachedChain = attachmentUris.doOnLifecycle(onDraftSaveAction, Functions.EMPTY_ACTION)
                            val onErrorAction = Action {
                                activity.dragPermissions?.release()
                                activity.dragPermissions = null
                            }
                            // doFinally runs after completion, error or disposal, so the
                            // permissions are always released and the field cleared for the next
                            // drop.
                            val dropChain = attachedChain.doFinally(onErrorAction)
                            MailUtils.subscribeObservableWithLog(dropChain, "noname")

                            // True is returned once the chain is subscribed, before the
                            // attachments finish.
                            return true
                        }
                    }
                }
            }

            4 -> {
                Logger2.printLog(Log.INFO, "WriteActivity", "[DragEvent] ACTION_DRAG_ENDED")
                // event.result reports whether a drop target returned true for the drop.
                if (event.result) {
                    Logger2.printLog(Log.INFO, "WriteActivity", "The drop was handled")
                } else {
                    Logger2.printLog(Log.INFO, "WriteActivity", "The drop didn't work.")
                }
                return true
            }
            5 -> {
                Logger2.printLog(Log.INFO, "WriteActivity", "[DragEvent] ACTION_DRAG_ENTERED")
                return true
            }
            6 -> {
                Logger2.printLog(Log.INFO, "WriteActivity", "[DragEvent] ACTION_DRAG_EXITED")
                return true
            }
        }

        return false
    }
}
