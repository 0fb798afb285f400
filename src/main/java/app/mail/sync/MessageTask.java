/*
 * Runnable that delivers one Android Message to a UISyncManager. Mode 0 rebuilds a SyncEvent from
 * the message's data Bundle and calls onMessageUpdate on each SyncListener in the manager's
 * listeners. Any other mode forwards only message.what to notifyEtcEvent, and the Bundle is not
 * read.
 */
package app.mail.sync;

import android.util.Log;
import android.os.Message;

import app.sync.request.SyncEvent;

import app.ui.Logger2;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageTask implements Runnable {

    public final int mode;
    public final UISyncManager manager;
    public final Message message;

    public MessageTask(UISyncManager manager, Message message, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Message message = this.message;
        UISyncManager manager = this.manager;
        switch (mode) {
            case 0:
                manager.getClass();
                // The model is built once and the same instance goes to every listener.
                SyncEvent model = new SyncEvent(message.getData());
                String modelText = String.valueOf(model);
                // Iterating a CopyOnWriteArrayList works on a snapshot, so listeners added or
                // removed during delivery do not affect this loop.
                CopyOnWriteArrayList listeners = manager.listeners;
                Logger2.printLog(
                    Log.VERBOSE,
                    "UISyncManager",
                    "[event] notifyMessageUpdate model:" + modelText + " to " + listeners.size()
                );
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    SyncListener listener = (SyncListener) iterator.next();
                    // An exception from one listener is logged and the loop goes on to the rest.
                    try {
                        listener.onMessageUpdate(model);
                    } catch (Exception e) {
                        Logger2.error("UISyncManager", "notifyFolderUpdate", e);
                    }
                }
                return;
            default:
                manager.getClass();
                manager.notifyEtcEvent(message.what);
                return;
        }
    }

}
