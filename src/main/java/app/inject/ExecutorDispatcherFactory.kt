/*
 * Builds an i1_2 around an Executor that is looked up from a container, with kind choosing the
 * qualifier class of the lookup key. Four shared instances cover kinds 0 to 3. b, the r9.d_2
 * override, delegates to createDispatcher.
 */
package app.inject

import app.actionbar.o3_2
import q9.a_2
import q9.b_2
import q9.c_2
import r9.s_2
import app.mail.util2.i1_2
import java.util.concurrent.Executor

class ExecutorDispatcherFactory(private val kind: Int) : r9.d_2 {

    fun createDispatcher(container: o3_2): i1_2 {
        when (kind) {
            0 -> {
                // Each key pairs a qualifier class with Executor: kind 0 uses a_2, 1 uses c_2 and
                // 2 uses b_2.
                val key = s_2(a_2::class.java, Executor::class.java)
                // The cast throws ClassCastException if the container returns something other than
                // an Executor.
                val executor = container.d(key) as Executor
                return i1_2(executor)
            }
            1 -> {
                val key = s_2(c_2::class.java, Executor::class.java)
                val executor = container.d(key) as Executor
                return i1_2(executor)
            }
            2 -> {
                val key = s_2(b_2::class.java, Executor::class.java)
                val executor = container.d(key) as Executor
                return i1_2(executor)
            }
            else -> {
                // Every other kind lands here and uses q9.d_2, which is written in full to tell it
                // apart from r9.d_2.
                val key = s_2(q9.d_2::class.java, Executor::class.java)
                val executor = container.d(key) as Executor
                return i1_2(executor)
            }
        }
    }

    override fun b(container: o3_2): Any {
        return createDispatcher(container)
    }

    companion object {
        @JvmField
        val ARCHIVE_EXECUTOR = ExecutorDispatcherFactory(0)

        @JvmField
        val IO_EXECUTOR = ExecutorDispatcherFactory(1)

        @JvmField
        val NETWORK_EXECUTOR = ExecutorDispatcherFactory(2)

        @JvmField
        val DEFAULT_EXECUTOR = ExecutorDispatcherFactory(3)
    }
}
