package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.legacy.model.SMessage

internal object MoveWithAddressMailIdParam : (SMessage) -> String {
    /**
     * A null mailId becomes the literal "invalid", so a String is always returned.
     */
    override fun invoke(message: SMessage): String
            = message.mailId ?: "invalid"
}
