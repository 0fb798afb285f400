/*
 * Maps values inside Rx chains: kind 1 builds a fresh SideMenuState, and every other kind turns a
 * Throwable into the no-op mail event, so errors are absorbed instead of propagated. The companion
 * holds shared instances for each kind.
 */
package app.sidemenu

import app.mail.MailEvent
import sidemenu.SideMenuState

class ErrorMapper(val kind: Int) : (Any?) -> Any {
    companion object {
        @JvmField
        val ON_ERROR_NOP: ErrorMapper = ErrorMapper(0)
        @JvmField
        val EMPTY_FACTORY=ErrorMapper(1)
        @JvmField
        val ON_ERROR_NOP_SECOND: ErrorMapper = ErrorMapper(2)
        @JvmField
        val ON_ERROR_NOP_THIRD: ErrorMapper = ErrorMapper(3)
        @JvmField
        val ON_ERROR_NOP_FOURTH: ErrorMapper = ErrorMapper(4)
    }


    fun toNopEvent(e: Throwable): MailEvent {
        return MailEvent.EVENT_NOP
    }

    override fun invoke(p1: Any?): Any {
        return when (kind) {
            1 -> SideMenuState()
            else -> toNopEvent(p1 as Throwable)
        }
    }
}
