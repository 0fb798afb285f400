package app.listener

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Completion listener that ignores the result; the update flow reports its outcome through the
 * install state listener instead.
 */
class EmptyCompleteListener<T> : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
    }
}
