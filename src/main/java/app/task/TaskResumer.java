/*
 * Completes a continuation from a Task's outcome. A failure resumes it with a failure Result, a
 * cancellation calls l with null, and a success resumes it with the task's result.
 */
package app.task;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.Result;
import kotlin.ResultKt;

import app.mail.util2.g_2;
import app.mail.util2.h_2;

// Resumes a suspended coroutine when an Android Task completes
public final class TaskResumer implements OnCompleteListener {

    public final g_2 continuation;

    public TaskResumer(h_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onComplete(Task task) {
        Exception exception = task.getException();
        if (exception != null) {
            continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));

        } else if (task.isCanceled()) {
            continuation.l(null);

        } else {
            // This runs only after the exception and cancel checks, so getResult is never called
            // on a failed task, where it would throw.
            continuation.resumeWith(Result.constructor_impl(task.getResult()));
        }
    }
}
