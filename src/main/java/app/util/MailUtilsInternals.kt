package app.util

import handler.SharedHandler
import kotlinx.coroutines.flow.Flow

/**
 * Two members of [MailUtils], moved unchanged: a shared handler slot and a flow adapter that
 * nothing in the program reads or calls (their types, handler.SharedHandler and FlowAdapter, exist
 * nowhere in the tree).
 */
object MailUtilsInternals {
    @JvmField
    var sharedHandler: SharedHandler? = null

    /* ==================== adaptFlow ==================== */
    @JvmStatic
    fun <T> adaptFlow(flow: Flow<T>): FlowAdapter {
        return FlowAdapter(flow, 3)
    }
}
