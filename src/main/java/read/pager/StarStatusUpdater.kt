/*
 * Brings a read fragment's message flags back in line with storage. Only when the fragment is
 * added and has a view model, it reloads the message by id through MessageDao. It copies the
 * stored status mask onto the message on screen and emits star-modified, then seen-modified
 * events.
 */
package read.pager

import app.dao.MessageDao
import mail.read.ReadFragment
import app.read2.EventType
import app.read2.ReadEvent

object StarStatusUpdater : (ReadFragment) -> Unit {

    override fun invoke(fragment: ReadFragment) {
        if (fragment.isAdded) {
            val viewModel = fragment.viewModel
            if (viewModel != null) {
                val dao = MessageDao.instance
                val updatedMessage =
                    dao.getMessageById(viewModel.appContext, viewModel.message.id)
                // When no stored message is found, nothing is changed and no event is sent.
                if (updatedMessage != null) {
                    viewModel.message.mailStatusMask = updatedMessage.mailStatusMask
                    val eventSubject = viewModel.eventSubject
                    eventSubject.onNext(ReadEvent(EventType.EVENT_SMESSAGE_STAR_MODIFIED))
                    eventSubject.onNext(
                        ReadEvent(
                            EventType.EVENT_SMESSAGE_SEEN_MODIFIED
                        )
                    )
                }
            }
        }
    }
}
