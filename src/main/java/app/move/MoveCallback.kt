/*
 * Relays a callback argument to a Single emitter, as a Boolean success for kind 0 and otherwise as
 * an error.
 */
package app.move

import app.folder.RxHelper

class MoveCallback(private val emitter: io.reactivex.SingleEmitter<Boolean>, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> emitter.onSuccess(p1 as Boolean)
            else -> RxHelper.errorSingleIfActive(emitter, p1 as Throwable)
        }
    }
}
