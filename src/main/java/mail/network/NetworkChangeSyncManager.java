/*
 * Singleton network listener that logs the metered flag on each connect. It then passes a
 * NetworkChangeSyncTask carrying that flag to AppExecutor.debounceById, using the
 * REDUCE_TOO_MANY_ON_CONNECT_EVENT key and a 1000 ms delay.
 */
package mail.network;

import app.folder.AppExecutor;
import app.folder.EventType;
import app.ui.Logger2;

public final class NetworkChangeSyncManager implements NetworkChangeListener {

    public static final NetworkChangeSyncManager INSTANCE = new NetworkChangeSyncManager();

    @Override
    public final void onConnected(final boolean metered) {
        // 지연시간 적용
        Logger2.info("NetworkChangeSyncManager", "onConnected metered:" + metered);
        AppExecutor.debounceById(EventType.REDUCE_TOO_MANY_ON_CONNECT_EVENT, 1000L, new NetworkChangeSyncTask(metered));
    }
}
