/*
 * Wraps each incoming UiEvent in a StateHolder, pairs it with the stored block as a ProducerBlock,
 * and passes that runner with the flow to MailUtils.runCollect.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paging

import androidx.compose.ui.platform.StateHolder
import app.util.MailUtils
import app.util3.PagingFlow

class CollectSuspendLambda(
    private val flow: PagingFlow,
    private val block: Function3<*, *, *, *>
) {

    suspend operator fun invoke(item: UiEvent) {
        val holder = StateHolder(item)
        val runner = ProducerBlock(block, holder)
        MailUtils.runCollect(flow, runner)
    }
}
