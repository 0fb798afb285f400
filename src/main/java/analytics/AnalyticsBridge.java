/*
 * Forwards analytics events to an AppMeasurementSdk after checking them with EventValidator. It
 * also keeps at most one event listener per origin in a concurrent map. logEvent silently drops
 * any event that fails a check. registerListener wraps the caller's listener in an origin-specific
 * adapter built around the same sdk.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.concurrent.ConcurrentHashMap;

import callback.EventListener;
import callback.ListenerHandle;

import measurement.ClxEventListener;
import measurement.EventValidator;
import measurement.FiamEventListener;

public final class AnalyticsBridge implements AnalyticsEventSink {

    public static volatile AnalyticsBridge instance;

    public final AppMeasurementSdk sdk;
    /**
     * Keyed by origin string, holding the adapter that registerListener creates; a present,
     * non-null entry blocks a second registration for that origin.
     */
    public final ConcurrentHashMap listeners;

    public AnalyticsBridge(AppMeasurementSdk sdk) {
        Preconditions.checkNotNull(sdk);
        this.sdk = sdk;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * The three checks run in this order and any failure returns without logging, so params is
     * only changed once all of them pass.
     */
    public final void logEvent(String origin, String name, Bundle params) {
        if (!EventValidator.isValidOrigin(origin)) {
            return;
        }
        if (!EventValidator.isValidParams(params, name)) {
            return;
        }
        if (!EventValidator.isValidEvent(origin, name, params)) {
            return;
        }
        // Only the pair of origin "clx" and event "_ae" gets the extra long "_r" set to 1 before
        // forwarding.
        if ("clx".equals(origin) && "_ae".equals(name)) {
            params.putLong("_r", 1);
        }
        sdk.logEvent(origin, name, params);
    }

    public final ListenerHandle registerListener(String origin, EventListener listener) {
        Preconditions.checkNotNull(listener);
        if (!EventValidator.isValidOrigin(origin)) {
            return null;
        }
        // An empty origin skips the duplicate check, but it matches neither known origin below, so
        // it still yields null.
        boolean isPlatformListener = origin.isEmpty();
        if (!isPlatformListener && listeners.containsKey(origin) && listeners.get(origin) != null) {
            return null;
        }
        Object platformListener;
        // Only "fiam" and "clx" get an adapter; any other valid origin returns null and stores
        // nothing in the map.
        if ("fiam".equals(origin)) {
            platformListener = new FiamEventListener(sdk, listener);
        } else if ("clx".equals(origin)) {
            platformListener = new ClxEventListener(sdk, listener);
        } else {
            platformListener = null;
        }
        if (platformListener != null) {
            listeners.put(origin, platformListener);
            return new ListenerHandle(this, origin, 15);
        }
        return null;
    }
}
