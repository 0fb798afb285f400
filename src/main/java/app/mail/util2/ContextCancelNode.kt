package app.mail.util2

import ae.a_2
import ae.b_2
import ae.n_2
import androidx.emoji2.text.s_2
import app.mail.util2.z1_2

internal class ContextCancelNode(
    val segment: n_2,
    val queue: z1_2,
    val marker: Any?
) : b_2() {
    var next: n_2? = null

    // The operation only goes on while the job is still in the expected state
    override fun c(affected: Any?): s_2? =
        if (queue.F() !== marker) a_2.d
        else null

    /**
     * On success the descriptor in the node's next pointer becomes segment, which is then linked
     * to next; on failure it becomes next. The loop retries only while the pointer still holds
     * this descriptor.
     */
    override fun b(affected: Any?, failure: Any?) {
        val node = affected as n_2
        val success = failure == null
        val update = if (success) segment else next
        if (update != null) {
            // Replace this descriptor in the affected node's next pointer with the final value
            val updater = n_2.b
            do {
                if (updater.compareAndSet(node, this, update)) {
                    if (success) {
                        // Requires next to be set before a successful completion.
                        segment.f(next!!)
                    }
                    return
                }
            } while (updater.get(node) === this)
        }
    }
}
