/*
 * Delivers mail-service messages to registered listeners, kept in a registry keyed by hash code.
 * perform may run only on the thread of the handler created in the constructor, and both onMessage
 * and propagateGlobalEvent post there, so callers on any thread get delivery on that thread. A
 * listener that throws three times in a row is dropped. The class also binds to MailService below
 * O and, when constructed, asks MailJobWrapper to initialise the service.
 */
package net.daum.android.solmail.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.listener.Listener;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.util.LogUtils;

public class MailServiceConnector implements Listener, IMailCallback {
    private static final String logTag = MailServiceConnector.class.getSimpleName();

    private MailService.MailServiceBinder mailServiceBinder = null;
    /**
     * Becomes true only when bindService succeeds, so doUnbindService never unbinds a connection
     * that was not made.
     */
    private boolean bound = false;

    /**
     * Counts consecutive failures per listener key; a missing entry means the listener's last call
     * succeeded.
     */
    private HashMap<Integer, Integer> failureCounts = new HashMap<>();
    private Handler handler;

    /**
     * Handler() takes the looper of the constructing thread, which therefore needs one; that
     * thread becomes the only thread perform accepts.
     */
    public MailServiceConnector() {
        handler = new Handler();
        MailJobWrapper.enqueueInitService(MailApplication.getInstance(), 0 /*no action*/);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            mailServiceBinder = (MailService.MailServiceBinder) service;
            LogUtils.d(logTag, "MailApplication onServiceConnected()");
        }
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            LogUtils.d(logTag, "MailApplication onServiceDisconnected()");
            mailServiceBinder = null;
        }
    };

    private void dispatchMessage(Message msg) {
        perform(msg);
    }

    @Override
    public void onMessage(Message msg) {
        handler.post(() -> dispatchMessage(msg));
    }

    /**
     * Below O the bind uses BIND_ABOVE_CLIENT; on O+ nothing is bound and bound keeps its earlier
     * value.
     */
    public void doBindService() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            bound = MailApplication.getInstance()
                    .bindService(new Intent(MailApplication.getInstance(), MailService.class),
                            serviceConnection, Context.BIND_ABOVE_CLIENT);
        }
    }

    public void doUnbindService() {
        if (bound) {
            MailApplication.getInstance().unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Scans every running service with no limit on the count and matches the full class name
     * exactly.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private SparseArray<OnMessageListener> listeners = new SparseArray<OnMessageListener>();

    @Override
    public int addListener(OnMessageListener listener) {
        LogUtils.i("MORE_SYNC", "MailServiceConnector addListener: " + listener.hashCode());
        // The key is the listener's hashCode, so a second listener with an equal hash replaces the
        // first; the returned id is what removeListener(int) expects.
        listeners.put(listener.hashCode(), listener);
        return listener.hashCode();
    }

    @Override
    public void removeListener(int id) {
        LogUtils.i("MORE_SYNC", "MailServiceConnector removeListener: " + id);
        listeners.remove(id);
    }

    @Override
    public void removeListener(OnMessageListener listener) {
        LogUtils.i("MORE_SYNC", "MailServiceConnector removeListener: " + (listener != null ? listener.hashCode() : "null"));
        if (listener != null)
            removeListener(listener.hashCode());
    }

    @Override
    public void removeAllListener() {
        LogUtils.i("MORE_SYNC", "MailServiceConnector removeAllListener");
        listeners.clear();
    }

    @Override
    public void perform(Message msg) {
        LogUtils.i("MailSyncHandler", "message:" + AppMessage.getMessageKey(msg.what) + " listeners:"+listeners.size());

        // handler 의 스레드에서만 실행되어야 한다.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new RuntimeException("Run in UI Thread");
        }

        // Worked failure count: the first throw stores 0, the second stores 1, and the third finds
        // 1+1=2 > 1, so it removes the listener and its count and steps i back. SparseArray
        // compacts on the next size() or keyAt, so the listener after it moves into index i and is
        // not skipped.
        for (int i = 0; i < listeners.size(); i++) {
            int key = listeners.keyAt(i);
            OnMessageListener listener = listeners.get(key);
            try {
                listener.onMessageReceive(msg);

                // 성공 시 실패 기록 삭제
                failureCounts.remove(key);

            } catch (Exception e) {
                int failureCount = 0;
                if (failureCounts.containsKey(key))
                    failureCount = failureCounts.remove(key) + 1;

                failureCounts.put(key, failureCount);

                // 3회 연속 예외발생 시 삭제
                if (failureCount > 1) {
                    listeners.remove(key);
                    failureCounts.remove(key);
                    i--;
                }

                LogUtils.makeCrashReport("MailSyncHandler", "MailServiceConnector onMessageReceive e:", e);

            }
        }
    }

    public void propagateGlobalEvent(Message msg) {
        LogUtils.v("MailSyncHandler", "[event] propagateGlobalEvent msg:" + AppMessage.getMessageKey(msg.what));

        handler.post(() -> dispatchGlobalEvent(msg));
    }

    private void dispatchGlobalEvent(Message msg) {
        perform(msg);
    }

}
