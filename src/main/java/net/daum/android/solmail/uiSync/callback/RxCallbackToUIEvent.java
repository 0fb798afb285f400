/*
 * An Observer that takes batches of sync results and delivers each android Message among them to
 * the param's local listener. processMessage also routes selected event codes to a global listener
 * or the mail service connector. On completion or error it removes its own entry, keyed by
 * param.getKey(), from the subscriptions map it shares with its creator, and unsubscribes that
 * entry. An error is wrapped in a 515 Message that is both sent through SyncObservable and
 * dispatched locally.
 */
package net.daum.android.solmail.uiSync.callback;

import android.os.Message;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.Observable.SyncObservable;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.LogUtils;

import rx.Observer;

public class RxCallbackToUIEvent<T> implements Observer<List<T>> {
    public static final String TAG = "RxCallbackToUIEvent";

    SyncHandlerParam param;
    /**
     * Owned by the creator and shared across observers; remove by key makes the cleanup take
     * effect once, and a second terminal call finds null.
     */
    ConcurrentHashMap<String, MailSyncHandler.OldSyncSubscriptionType> subscriptions;

    public RxCallbackToUIEvent(SyncHandlerParam param, ConcurrentHashMap<String, MailSyncHandler.OldSyncSubscriptionType> subscriptions) {
        this.param = param;
        this.subscriptions = subscriptions;
    }

    @Override
    public void onCompleted() {
        MailSyncHandler.OldSyncSubscriptionType value = this.subscriptions.remove(param.getKey());
        if(value != null && value.s != null) {
            LogUtils.i(TAG, "[observable map] " + param.getKey() + " remove " + value.s.toString() + " size:" + subscriptions.size());
        }
        if (value != null && value.s != null && !value.s.isUnsubscribed()) {
            value.s.unsubscribe();
            // Clears the reference held by the removed map entry.
            value.s = null;
        }
    }

    @Override
    public void onNext(List<T> msgs) {
        // Items that are not Message instances are skipped without notice.
        for (T msgO : msgs) {
            if (msgO instanceof Message) {
                Message msg = (Message) msgO;
                dispatchLocal(msg);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        MailSyncHandler.OldSyncSubscriptionType value = this.subscriptions.remove(param.getKey());
        if(value != null && value.s != null) {
            LogUtils.w(TAG, "[observable map] " + param.getKey() + " remove " + value.s.toString() + " size:" + subscriptions.size());
            LogUtils.exception(TAG, " class name:" + value.s.getClass() + " message:" + e.getMessage(), e);
        }
        if (value != null && value.s != null && !value.s.isUnsubscribed()) {
            value.s.unsubscribe();
            value.s = null;
        }
        // Every cause, whatever its type, is reported as SYNC_UNKNOWN_ERROR.
        SyncError error = new SyncError(SyncError.Code.SYNC_UNKNOWN_ERROR, e);
        if (param.getListener() != null) {
            Message msg = Message.obtain();
            msg.what = 515;
            msg.obj = error;
            msg.setData(param.getParam());
            SyncObservable.sendMessage(null, param, msg);
            // Local dispatch runs processMessage too: code 515 goes out globally again, and since
            // the code here is unknown-error, not maintenance, the local listener also receives
            // it.
            dispatchLocal(msg);
        } else {
            LogUtils.e(TAG, "[event] no service no send error " + e.getMessage());
        }
    }

    private void dispatchLocal(Message msg) {
        boolean processed = processMessage(msg);
        // Only messages that processMessage does not claim reach the local listener, and only if a
        // listener is set.
        if (!processed) {
            if (param.getListener() != null) {
                if(AbstractSyncManager.SYNC_DEBUG_LOG_FOR_BACKPRESSURE) LogUtils.i(TAG, "[event] event:" + AppMessage.getMessageKey(msg.what) + " sended for localy");
                param.getListener().onMessageReceive(msg);
            }
        }
    }

    /**
     * Sends some events globally; returns true when the event must not be delivered locally.
     */
    private boolean processMessage(Message msg) {
        SyncError error = (msg.obj != null && msg.obj instanceof SyncError) ? ((SyncError) msg.obj) : null;
        // Codes 221, 525, 527 and 700 go out globally and still return false, so they are
        // delivered locally as well.
        switch (msg.what) {
            case 221:
            case 525:
            case 527:
            case 700: {
                sendGlobally(msg);
                break;
            }
            case 515: {
                // For 515 the global send always happens; true is returned only for a server
                // maintenance error, which keeps that error away from the local listener.
                boolean maintenance = error.code == SyncError.Code.SYNC_SERVER_MAINTENANCE_ERROR;
                sendGlobally(msg);
                return maintenance;
            }
        }
        return false;
    }

    private void sendGlobally(Message msg) {
        LogUtils.i(TAG, "[event] event:" + AppMessage.getMessageKey(msg.what) + " sended for globally");
        // Any exception while sending globally is logged and swallowed, so local delivery still
        // goes ahead.
        try {
            // A global listener on the param takes priority; the application's service connector
            // is used only when none is set.
            if (param.getGlobalListener() != null) {
                param.getGlobalListener().performCallback(msg);
            } else {
                if (MailApplication.getInstance() != null && MailApplication.getInstance().getMailServiceConnector() != null) {
                    MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(msg);
                } else {
                    LogUtils.e(TAG, "[event] no service no send event to globally " + AppMessage.getMessageKey(msg.what));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(e);
            LogUtils.e(TAG, "[event] no service no send event to globally " + AppMessage.getMessageKey(msg.what) + " " + e.getMessage());
        }
    }
}
