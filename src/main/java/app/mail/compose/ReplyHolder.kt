/*
 * Pairs a ReplyBody for the shared WriteEntityHelper with an untyped weak reference.
 */
package app.mail.compose

import java.lang.ref.WeakReference

class ReplyHolder(val entityUseCase: WriteEntityHelper) {
    val replyBody: ReplyBody = ReplyBody(this.entityUseCase)
    var reference: WeakReference<*>? = null
}
