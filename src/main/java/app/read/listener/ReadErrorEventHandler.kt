/*
 * Shows or clears the read screen's load-failure state from ReadEvents. Constructor type 0 instead
 * returns whether the fragment is added. Ordinal 7 clears the failure view. Ordinal 21 turns a
 * LoadErrorEvent into a fragment callback or a failure message, with an optional alert. Every
 * other ordinal does nothing but return Unit.
 */
package app.read.listener

import android.util.Log
import android.view.View
import app.error2.SyncStateException
import app.view.animation.anyCauseMatches
import app.mail.task.AlertModel
import app.mail.util2.MailUtils
import app.text.PlainText
import app.text.ResourceText
import app.read2.LoadErrorEvent
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.read.view.ReadErrorView

class ReadErrorEventHandler(private val errorView: ReadErrorView, private val type: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (type) {
            0 -> errorView.fragment.isAdded

            else -> {
                val event = p1 as ReadEvent
                val eventType = event.type
                // branches follow the event type ordinals
                val ordinal = eventType.ordinal
                if (ordinal != 7) {
                    if (ordinal == 21) {
                        Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "[read|error] ${errorView.fragment.logPrefix} event $eventType")
                        // Ordinal 21 must carry a LoadErrorEvent, or the cast throws.
                        val errorEvent = event as LoadErrorEvent
                        val fragment = errorView.fragment
                        val throwable = errorEvent.throwable
                        Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "[read|error] ${fragment.logPrefix} showError Throwable:$throwable")
                        // A SyncStateException is left entirely to the fragment, and the failure
                        // layout is not touched.
                        if (throwable is SyncStateException) {
                            fragment.onSyncStateException()
                        } else {
                            val context = errorView.baseActivity
                            // The checks run in order, so out-of-memory wins over too-long, which
                            // wins over the generic message. A cause chain holding both yields the
                            // out-of-memory text.
                            val message = if (throwable.anyCauseMatches(ErrorPredicates.IS_OUT_OF_MEMORY)) {
                                context.getString(R.string.read_fail_outofmemory)
                            } else if (throwable.anyCauseMatches(ErrorPredicates.IS_TOO_LONG)) {
                                context.getString(R.string.dialog_message_too_long_to_read, "5")
                            } else {
                                context.getString(R.string.read_fail)
                            }
                            // The alert needs both a matching cause and an active page. The
                            // failure layout below shows either way.
                            if (throwable.anyCauseMatches(ErrorPredicates.NEEDS_ALERT) && fragment.isActivePage()) {
                                // The alert's OK leaves the failed mail, as the older read screen did.
                                fragment.activity?.let { activity ->
                                    MailUtils.showAlertDialog(
                                        activity,
                                        AlertModel(
                                            title = ResourceText(R.string.notice),
                                            message = PlainText(message),
                                            onOk = { fragment.closeOnError() }
                                        )
                                    )
                                }
                            }
                            errorView.readLoadingFailWrap.visibility = View.VISIBLE
                            errorView.readLoadingFailMessage.text = message
                            errorView.readContentLayer.visibility = View.GONE
                            // Loading is hidden after the failure message is in place, leaving the
                            // failure view in the content area's place.
                            fragment.hideContentLoading()
                        }
                    }
                } else {
                    Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "[read|error] ${errorView.fragment.logPrefix} event $eventType")
                    errorView.readLoadingFailWrap.visibility = View.GONE
                    errorView.readContentLayer.visibility = View.VISIBLE
                }
                Unit
            }
        }
    }
}
