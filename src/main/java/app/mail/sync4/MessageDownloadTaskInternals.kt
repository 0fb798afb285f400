/*
 * Runs as a continuation after two prerequisite tasks. If either of them failed, it returns a
 * failed Task wrapping that task's exception. Otherwise it calls the component's a with both
 * results, the date and the map, and returns a Task of that outcome. The task handed to then is
 * not read.
 */
package app.mail.sync4

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Serializable
import java.util.Date

/**
 * Decompiled library code that shared MessageDownloadTask's fields and that nothing in the
 * program calls (a remote-config fetch continuation), kept apart from the IMAP download task
 * unchanged. then casts the fields to config component, two tasks, date and map.
 */
class MessageDownloadTaskInternals(
    private val owner: Any,
    private val item: Any,
    private val source: Any,
    private val scope: Serializable,
    private val target: Any
) : Continuation<Any, Any?> {

    override fun then(task: Task<Any>): Any? {
        val remoteConfigComponent = owner as mb.h_2
        val task1 = item as Task<*>
        val task2 = source as Task<*>
        val date = scope as Date
        val map = target as Map<String, *>
        // task1 is checked first, so when both failed only its exception is carried.
        val resultTask = if (!task1.isSuccessful) {
            Tasks.forException<Any>(lb.c_2("Firebase Installations failed to get installation ID for fetch.", task1.exception))
        } else if (!task2.isSuccessful) {
            Tasks.forException<Any>(lb.c_2("Firebase Installations failed to get installation auth token for fetch.", task2.exception))
        } else {
            val str = task1.result as String
            val token = (task2.result as qa.a_2).a
            try {
                val configUpdate = remoteConfigComponent.a(str, token, date, map)
                // A nonzero a returns the update at once; zero chains two steps on the storage's
                // executor and a last one on the executor in the component's c.
                if (configUpdate.a != 0) {
                    Tasks.forResult(configUpdate)
                } else {
                    val storage = remoteConfigComponent.f
                    val contents = configUpdate.b
                    val executor = storage.a
                    Tasks.call(executor, va.j_2(1, storage, contents))
                        .onSuccessTask(executor, va.k_2(1, storage, contents, true))
                        .onSuccessTask(remoteConfigComponent.c, b3.h_2(configUpdate, 20))
                }
            } catch (e: lb.e_2) {
                // Only lb.e_2 turns into a failed Task; any other exception leaves then.
                Tasks.forException<Any>(e)
            }
        }
        return resultTask
    }
}
