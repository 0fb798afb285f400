/*
 * Copies the first message's mail status mask onto the second, skipping a null second message.
 */
package app.mail.loader

import net.daum.android.mail.legacy.model.SMessage

internal object FlagMaskCopier : Function2<SMessage, SMessage?, Unit> {
    override fun invoke(message: SMessage, message2: SMessage?) {
        message2?.mailStatusMask = message.mailStatusMask
    }
}
