/*
 * Fold step run over an emitting coroutine's context. It checks each element against the entry
 * with the same key in the collector's c map.
 */
package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import app.mail.util2.l_2
import app.mail.util2.z1_2
import flow.w_2

class InvariantCheck(private val collector: w_2) :
    Function2<Int, CoroutineContext.Element, Int> {

    override fun invoke(count: Int, element: CoroutineContext.Element): Int {
        val key = element.key
        val collectElement = collector.c[key]
        // For the job element, it walks up through parent jobs while they are ae.w_2. It throws
        // IllegalStateException unless the walk reaches the collector's job.
        if (key == Job) {
            val collectJob = collectElement as Job?
            var job: Job? = element as Job
            // Walk up through scope coroutines until the collector's job or another job is reached
            while (true) {
                if (job == null) break
                if (job === collectJob || job !is ae.w_2) break
                val parentHandle = z1_2.c.get(job as z1_2) as l_2?
                job = parentHandle?.parent
            }

            if (job !== collectJob) error(
                "Flow invariant is violated:\n" +
                        "\t\tEmission from another coroutine is detected.\n" +
                        "\t\tChild of $job, expected child of $collectJob.\n" +
                        "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
            )

            // A job is counted only when the collector also holds one.
            return if (collectJob != null) count + 1 else count
        }
        // Any mismatched element returns Int.MIN_VALUE, keeping the total far below any real
        // element count.
        return if (element !== collectElement) Int.MIN_VALUE else count + 1
    }

}
