/*
 * Builds the single shared SyncRequester when the class loads, with a zero account count and a
 * SyncHandler on its own HandlerThread.
 */
package mail.sync;

import android.content.Context;
import android.os.HandlerThread;

import app.mail.util.MailUtils;

public abstract class SyncHandlerHolder {
    public static volatile SyncRequester instance;

    static {
        SyncRequester watchSync = new SyncRequester();
        watchSync.accountCount = 0;
        Context applicationContext = MailUtils.getContext().getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("mailSyncHandler");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        watchSync.handler = new SyncHandler(applicationContext, handlerThread.getLooper());
        instance = watchSync;
    }
}
