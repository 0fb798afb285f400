/*
 * Starts or resumes coroutines by intercepting a continuation and dispatching a Unit result
 * through SegmentSentinels. If dispatch throws, the error is delivered as a failed Result to a
 * second continuation and is then rethrown to the caller, so both the waiting continuation and the
 * caller see it.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import mail.sync.request.SegmentSentinels;

import app.mail.util2.MailCommand;

public abstract class CoroutineUtils {
    /**
     * Resumes completion with Unit on its interceptor; continuation receives anything only when
     * that dispatch throws.
     */
    public static final void resumeOrFail(Continuation completion, Continuation continuation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(completion);
            Result.Companion companion = Result.Companion;
            SegmentSentinels.dispatch(intercepted, Result.constructor_impl(Unit.INSTANCE), null);
        } catch (Throwable throwable) {
            Result.Companion companion2 = Result.Companion;
            continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
            throw throwable;
        }
    }

    public static void startCoroutine(Function2 function2, MailCommand mailCommand, MailCommand mailCommand2) {
        try {
            // Builds an unstarted coroutine from function2 with mailCommand as receiver and
            // mailCommand2 as completion, then intercepts it so the first step runs on its
            // dispatcher.
            Continuation continuationIntercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, mailCommand, mailCommand2));
            Result.Companion companion = Result.Companion;
            SegmentSentinels.dispatch(continuationIntercepted, Result.constructor_impl(Unit.INSTANCE), null);
        } catch (Throwable throwable) {
            Result.Companion companion2 = Result.Companion;
            // mailCommand2 is the completion, so it learns of the failure before the exception
            // propagates.
            mailCommand2.resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
            throw throwable;
        }
    }
}
