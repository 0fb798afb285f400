/*
 * Handles ReadEvents for a ReadAttachmentView. Type 0 acts as a filter that passes events only
 * while the fragment is added; any other type handles the event and returns Unit. On ordinal 7 it
 * logs, waits for the thread loader's attachments when they are not yet loaded, and then runs
 * ActionCallback(view, 16), with ReadAttachmentFunction.INSTANCE_1 wrapped for errors. On ordinal
 * 5 it logs and refreshes the header.
 */
package app.read.listener

import app.folder.ActionCallback
import app.folder.RxHelper
import app.mail.loader.ActionConsumer
import app.mail.util2.MailUtils
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.read.view.ReadAttachmentView
import io.reactivex.Completable

class ViewEventHandler(val view: ReadAttachmentView, val type: Int) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return when (type) {
            0 -> (p0 as ReadEvent).let {
                view.fragment.isAdded
            }
            else -> (p0 as ReadEvent).let { event ->
                val type = event.type
                // Matches on EventType ordinals, so reordering that enum changes which events take
                // these branches.
                when (type.ordinal) {
                    7 -> {
                        Logger2.printLog(
                            2, "ReadAttachmentView", "[read|attach] "
                                + view.fragment.logPrefix + " event " + type
                        )
                        val threadLoader = view.viewModel.threadLoader
                        // Completes at once when the attachments are already loaded
                        val source: io.reactivex.Completable = if (threadLoader.attachmentsLoaded.get()) {
                            Completable.complete()
                        } else {
                            Completable.create(ActionCallback(threadLoader, 11))
                        }
                        // The RxHelper.fromMailPool transformer is applied before subscribing.
                        val completable = source.compose(RxHelper.fromMailPool<Any>())
                        val callback = ActionCallback(view, 16)
                        MailUtils.subscribeCompletable(
                            completable, callback, ActionConsumer(9, ReadAttachmentFunction.INSTANCE_1)
                        )
                    }
                    5 -> {
                        Logger2.printLog(
                            2, "ReadHeaderView", "[read|attach] "
                                + view.fragment.logPrefix + " event " + type
                        )
                        ReadAttachmentView.updateHeader(view)
                    }
                    else -> {}
                }
                Unit
            }
        }
    }
}
