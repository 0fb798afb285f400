package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.legacy.model.SMessage

internal object MoveWithAddressFromAddressParam : (SMessage) -> String? {
    /**
     * Passes addressFrom as is, with no trimming or format check.
     */
    override fun invoke(message: SMessage): String?
          = message.addressFrom
}
