/*
 * Packs several ReadViewModel callbacks into one function type, picked by kind, so they can be
 * handed to RxJava operators and ConsumerAdapter. Each branch casts its input to the type it
 * expects and works on the owning view model's state or subjects.
 */
package mail.read

import android.util.Log
import app.mail.hash.MailHashUtils
import app.read2.EventType
import app.read2.ReadEvent
import app.read2.ReadState
import app.read2.SpamUrlInfo
import android.widget.Toast
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import io.reactivex.Single

class ReadViewModelHandler(
    private val owner: ReadViewModel,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * Returns Unit for every kind except 3, which returns a Single emitting the owner's current
     * message in a list.
     */
    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> Unit.also {
            val info = o as SpamUrlInfo
            Logger2.printLog(Log.INFO, "ReadViewModel",
                "[hera/error] tempAllow(${owner.tempAllowed}) isIncomingCinnamon:${owner.account.isIncomingCinnamon}" +
                    " supportCheckSpamUrl:${owner.account.settings.isSupportCheckSpamUrl} hasHashCode:" +
                    "${MailHashUtils.hasHashCode(owner.message)} spamUrlInfo:${owner.spamUrlInfo}")
            // Stored after the log line, so the log shows the previous spamUrlInfo.
            owner.spamUrlInfo = info
        }
        1 -> Unit.also { owner.message = o as SMessage }
        // Only a javax.mail.AuthenticationFailedException error shows the auth toast; any other input is ignored.
        2 -> Unit.also { if (o is javax.mail.AuthenticationFailedException) Toast.makeText(owner.appContext,
            owner.appContext.getString(R.string.error_auth_account_simple_message), Toast.LENGTH_SHORT).show() }
        3 -> Single.just(listOf(owner.message))
        4 -> Unit.also {
            val viewModel = owner
            // The important flag is copied to the parent's selected message only when this page
            // shows that message. The star-modified event is emitted in every case.
            if (viewModel.message.id == viewModel.parentInfo.getSelectedMessage().id) {
                viewModel.parentInfo.getSelectedMessage().updateImportant(viewModel.message.isImportant)
            }
            Logger2.printLog(Log.INFO, "ReadViewModel", "${viewModel.getKey()} messageStarModified")
            viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_SMESSAGE_STAR_MODIFIED)) }
        else -> Unit.also {
            // event types are matched by their ordinal
            when ((o as ReadEvent).type.ordinal) {
                // Ordinal 7 moves the page to READ_LOADING and ordinal 14 to READ_DONE. Any other
                // ordinal leaves statusSubject unchanged.
                7 -> owner.statusSubject.onNext(ReadState.READ_LOADING)
                14 -> owner.statusSubject.onNext(ReadState.READ_DONE)
            } }
    }
}
