/*
 * Exposes a single ListObservable through getProvider.
 */
package app.queue;

import app.observable.ListObservable;

public interface Provider {
    ListObservable getProvider();
}
