/*
 * An RxJava operator that suppresses repeats of the same key inside a time window. An item passes
 * when its key has no recorded emit time, when that time is older than timeoutMs, or when its key
 * differs from the previous item's key. Each subscriber gets its own previous key and its own map
 * of last emit times per key. The map is released when the stream ends.
 */
package net.daum.android.solmail.uiSync.Observable.test;

import android.os.Handler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.util.LogUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Drops an item only when its key equals the previous key and was already emitted within the timeout.
 */
public class OperatorDistictLast<T, U> implements Observable.Operator<T, T> {

    final Func1<? super T, ? extends U> keySelector;
    final long timeout;
    final long timeoutMs;
    final TimeUnit timeUnit;
    Handler handler;


    public OperatorDistictLast(long timeout, TimeUnit timeUnit, Func1<? super T, ? extends U> keySelector) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.keySelector = keySelector;
        // Only SECONDS is converted, so timeout 5 gives 5000 ms. Any other unit gives 3000 ms
        // whatever the timeout value is.
        if(timeUnit == TimeUnit.SECONDS) {
            timeoutMs = timeout * 1000;
        } else {
            timeoutMs = 3000;
        }
        // new Handler() binds to the constructing thread's Looper, so the operator must be built
        // on a thread that has one.
        handler = new Handler();
        LogUtils.e("NewBase", "timeoutms:" + timeoutMs);
    }


    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        return new Subscriber<T>(child) {
            U previousKey = null;
            T previousValue = null;

            // Holds one entry per distinct key ever emitted, and an entry is refreshed only when
            // that item is passed on.
            HashMap<U, Long> lastTimes = new HashMap<U, Long>();
            @Override
            public final void onNext(T t) {
                U key = keySelector.call(t);
                Long time = null;
                if (lastTimes.containsKey(key)) {
                    time = lastTimes.get(key);
                }
                LogUtils.v("NewBase", "key:" + key + " time:" + time + " " + (time != null && (System.currentTimeMillis() - time) <= timeoutMs ? " false" : "true") + " previousKey != key:" + (previousKey == null || !previousKey.equals(key)));

                // With timeoutMs 3000: A at 0 ms is emitted; A at 1000 ms follows A and is
                // dropped; B at 1500 ms is emitted; A at 2000 ms follows B, so it is emitted and
                // its time reset.
                if (time == null || (System.currentTimeMillis() - time) > timeoutMs) {
                    LogUtils.v("NewBase", "time over");
                    lastTimes.put(key, System.currentTimeMillis());
                    child.onNext(t);
                } else {
                    if (previousKey != null && previousKey.equals(key)) {
                        // A dropped item still used one unit of downstream demand, so one more is
                        // requested from upstream to keep the flow going.
                        request(1);
                    } else {
                        LogUtils.v("NewBase", "changed");
                        lastTimes.put(key, System.currentTimeMillis());
                        child.onNext(t);
                    }
                }

                // Updated for dropped items too, so the next item is compared with the last item
                // received, not the last one emitted.
                previousKey = key;
                previousValue = t;
            }

            @Override
            public final void onError(Throwable e) {
                // Releases the per-key times; the terminal event is then forwarded unchanged.
                lastTimes = null;
                child.onError(e);
            }

            @Override
            public final void onCompleted() {
                lastTimes = null;
                child.onCompleted();
            }

        };
    }
}
