package app.mail.loader

import net.daum.android.mail.legacy.model.SMessage

/**
 * After the read screen changed a mail's seen state, carries it over to the read list's copy of
 * the same mail (null when the list's selected mail is another one, which is left as it is).
 */
class SeenModifiedUpdate : (SMessage, SMessage?) -> Unit {
    override fun invoke(message: SMessage, listMessage: SMessage?) {
        listMessage?.updateSeen(message.isSeen)
    }

    companion object {
        @JvmField
        val INSTANCE = SeenModifiedUpdate()
    }
}
