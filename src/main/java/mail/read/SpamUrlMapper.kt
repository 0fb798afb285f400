/*
 * Converts values inside Rx chains by kind. Kind 0 turns a CinnamonSpamUrlInfo into a SpamUrlInfo
 * with the same URLs and flag. Any other kind ignores its input and yields an EVENT_NONE
 * ReadEvent.
 */
package mail.read

import app.read2.EventType
import app.read2.ReadEvent
import app.read2.SpamUrlInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo

class SpamUrlMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?) = when (kind) {
        0 -> (o as CinnamonSpamUrlInfo)
            .let { SpamUrlInfo(urls = it.spamUrls, hasSpamUrl = it.isSpamUrl) }
        else -> ReadEvent(EventType.EVENT_NONE)
    }
    companion object {
        /**
         * Shared instances; ReadViewModel's event stream uses errorMapper in onErrorReturn.
         */
        val spamMapper = SpamUrlMapper(0)
        val errorMapper = SpamUrlMapper(1)
    }
}
