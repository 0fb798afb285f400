/*
 * Looks up Thread's static getUncaughtExceptionPreHandler by reflection and passes each coroutine
 * exception to the handler it returns. The lookup runs at most once per instance unless first
 * calls race. preHandler holds this as a not-yet-looked-up marker, then the found Method or null.
 * On API 28 and above, handleException does nothing. Failures while reflecting or inside the
 * pre-handler propagate through rethrow.
 */
package app.choreo;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

// Forwards coroutine exceptions to the platform's uncaught-exception pre-handler below API level 28.
public final class CoroutineExceptionLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Volatile so every thread sees the cached lookup. Racing first calls may each do the lookup,
     * but they store the same outcome.
     */
    private volatile Object preHandler;

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        try {
            Method getPreHandler;
            Object result;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Object cached = preHandler;
                Object handler = null;
                // cached equals this only before the first lookup. Afterwards it is the stored
                // Method, which is null when the lookup failed.
                if (cached != this) {
                    getPreHandler = (Method) cached;
                } else {
                    Method declaredMethod;
                    try {
                        declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                        // Only a public static method is kept, because it is invoked below with a
                        // null receiver.
                        if (!Modifier.isPublic(declaredMethod.getModifiers()) || !Modifier.isStatic(declaredMethod.getModifiers())) {
                            declaredMethod = null;
                        }
                    } catch (Throwable e) {
                        declaredMethod = null;
                    }
                    getPreHandler = declaredMethod;
                    // Null is cached as well, so a failed lookup is not retried on later
                    // exceptions.
                    this.preHandler = declaredMethod;
                }
                if (getPreHandler != null) {
                    result = getPreHandler.invoke(null, new Object[0]);
                    // A null or non-handler result leaves handler null, and no handler is called.
                    if (result instanceof Thread.UncaughtExceptionHandler) {
                        handler = result;
                    }
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) handler;
                    if (uncaughtExceptionHandler != null) {
                        uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Throws the original throwable from invoke or from the pre-handler, so checked ones
            // such as IllegalAccessException leave undeclared.
            throw rethrow(undeclared);
        }
    }

    public CoroutineExceptionLogger() {
        super(CoroutineExceptionHandler.Key);
        // this marks the lookup as not yet done. Null cannot serve as the marker, since null is a
        // valid cached result.
        this.preHandler = this;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
