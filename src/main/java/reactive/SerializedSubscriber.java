/*
 * Wraps a downstream Subscriber so that signals arriving from several threads reach it one at a
 * time and in order. Whichever thread sets emitting under the lock delivers its own value, then
 * drains a pending buffer that other threads fill in the meantime. A terminal signal that arrives
 * during emission is queued in the same way. The terminated flag is read first without the lock
 * and again inside it, and an error that arrives after termination goes to
 * MailUtils.reportUncaughtError instead of downstream.
 */
package reactive;

import androidx.activity.result.h_2;

import notification.ErrorNotification;
import notification.TerminalSignal;

import stream.Subscriber;

import lifecycle.Disposable;

import lifecycleutil.Disposables;

import app.util.MailUtils;

public final class SerializedSubscriber implements Subscriber, Disposable {

    public final Subscriber downstream;
    public Disposable upstream;
    /**
     * True while one thread owns delivery to downstream; it is read and written only while holding
     * this object's monitor.
     */
    public boolean emitting;
    public h_2 pending;
    /**
     * Volatile so that the unlocked fast-path checks see a termination that was set under the
     * lock.
     */
    public volatile boolean terminated;

    public SerializedSubscriber(Subscriber downstream) {
        this.downstream = downstream;
    }

    /**
     * s is accepted only when Disposables.setOnce allows it, and only then is this wrapper handed
     * downstream, so downstream cancels through it.
     */
    @Override
    public final void onSubscribe(Disposable s) {
        if (Disposables.setOnce(upstream, s)) {
            upstream = s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onNext(Object t) {
        if (terminated) {
            return;
        }
        // A null value is never delivered: it cancels upstream and ends the stream with a
        // NullPointerException instead.
        if (t == null) {
            upstream.cancel();
            onError(
                new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources.")
            );
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            // Another thread is delivering, so this value is queued for that thread to drain
            // rather than being sent concurrently.
            if (emitting) {
                h_2 buffer = pending;
                if (buffer == null) {
                    buffer = new h_2();
                    pending = buffer;
                }
                buffer.a(t);
                return;
            }
            emitting = true;
        }
        downstream.onNext(t);
        // Drain values queued by other threads while this one was emitting
        while (true) {
            h_2 buffer;
            synchronized (this) {
                buffer = pending;
                if (buffer == null) {
                    emitting = false;
                    return;
                }
                pending = null;
            }
            // The buffer's array is read in chunks of capacity values, and the slot at index
            // capacity links to the next chunk. A null value ends a chunk early.
            Subscriber subscriber = downstream;
            Object[] array = (Object[]) buffer.d;
            int capacity = buffer.b;
            while (array != null) {
                int i = 0;
                while (i < capacity) {
                    Object v = array[i];
                    if (v == null) {
                        break;
                    }
                    // A queued completion or error ends the drain and returns without clearing
                    // emitting, so no later signal reaches downstream.
                    if (v == TerminalSignal.COMPLETE) {
                        subscriber.onComplete();
                        return;
                    }
                    if (v instanceof ErrorNotification) {
                        subscriber.onError(((ErrorNotification) v).b);
                        return;
                    }
                    subscriber.onNext(v);
                    i++;
                }
                array = (Object[]) array[capacity];
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        boolean report;
        // An error that arrives after termination cannot go downstream, so it is reported
        // separately.
        if (terminated) {
            report = true;
        } else {
            synchronized (this) {
                if (!terminated) {
                    // If another thread is emitting, the error is stored in the buffer for that
                    // thread to deliver. terminated is set at once, so later signals are dropped.
                    if (emitting) {
                        terminated = true;
                        h_2 buffer = pending;
                        if (buffer == null) {
                            buffer = new h_2();
                            pending = buffer;
                        }
                        Object error = new ErrorNotification(t);
                        ((Object[]) buffer.d)[0] = error;
                        return;
                    }
                    // Setting emitting as well stops a racing onNext from delivering anything
                    // after the error.
                    terminated = true;
                    emitting = true;
                    report = false;
                } else {
                    report = true;
                }
            }
        }
        if (report) {
            MailUtils.reportUncaughtError(t);
        } else {
            downstream.onError(t);
        }
    }

    @Override
    public final void onComplete() {
        // Follows the same pattern as onError: completion is queued if another thread is emitting,
        // and otherwise delivered directly after terminated is set.
        if (terminated) return;
        synchronized (this) {
            if (terminated) return;
            if (emitting) {
                h_2 buffer = pending;
                if (buffer == null) {
                    buffer = new h_2();
                    pending = buffer;
                }
                buffer.a(TerminalSignal.COMPLETE);
                return;
            }
            terminated = true;
            emitting = true;
        }
        downstream.onComplete();
    }

    /**
     * cancel and isTerminated both delegate to the upstream set in onSubscribe, so calling either
     * one before onSubscribe throws a NullPointerException.
     */
    @Override
    public final void cancel() {
        upstream.cancel();
    }

    @Override
    public final boolean isTerminated() {
        return upstream.isTerminated();
    }
}
