/*
 * Process-wide singleton that routes permission results to waiting listeners by request code.
 * Listeners register with a code (PermissionHelper uses its own hash code) and are kept in a list.
 * A grant or deny call walks the list and posts the callback to each entry with a matching code on
 * the main thread. A deny is re-checked against the current grant state before the listener hears
 * it. A real denial also shows the request's warning toast.
 */
package net.daum.android.solmail.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailToast;

public class PermissionEventHandler {
    final static class InstanceHolder {
        /**
         * The instance is created when the holder class is first loaded, that is, on the first
         * getInstance call.
         */
        static volatile PermissionEventHandler instance = new PermissionEventHandler();
    }

    /**
     * Built on the main looper, so callbacks run on the UI thread whichever thread reports the
     * result.
     */
    Handler mainHandler = new Handler(MailApplication.getInstance().getMainLooper());
    ArrayList<ListenerEntry> listeners = new ArrayList<>();

    private PermissionEventHandler() {
    }

    public static PermissionEventHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void addEventListener(int requestCode, PermissionListener listener) {
        LogUtils.d(PermissionHelper.TAG, "add hashCode:" + requestCode);
        // No duplicate check: registering the same code and listener twice means two callbacks per
        // result.
        listeners.add(new ListenerEntry(requestCode, listener));
    }

    public void removeEventListener(int requestCode, PermissionListener listener) {
        LogUtils.d(PermissionHelper.TAG, "remove hashCode:" + requestCode);
        // Works through ListenerEntry.equals. It removes the first entry with the same code and
        // the identical listener object.
        listeners.remove(new ListenerEntry(requestCode, listener));
    }

    public void permissionGrant(final int requestCode) {

        for (final ListenerEntry entry : listeners) {
            LogUtils.d(PermissionHelper.TAG, "grant");
            if (entry.requestCode == requestCode) {
                // The grant callback is posted with a 100 ms delay, while the deny callback is
                // posted at once. Because the callbacks are posted, PermissionHelper's
                // unregistering in clean happens after this loop ends, not during the iteration.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        entry.onPermissionGrant();
                    }
                }, 100);
            }
        }
    }

    public void permissionDeny(final int requestCode, final PermissionInfo info, final List<String> permissions) {

        for (final ListenerEntry entry : listeners) {
            if (entry.requestCode == requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 권한을 명시적으로 checkSelfPermission에서 한번 더 체크하여 Grand로 우회하는 방어코드 .
                        boolean isGranded = true;
                        try {
                            // The reported denial is confirmed first. If every listed permission
                            // is in fact granted now, the listener gets a grant instead.
                            for (String p : permissions) {
                                if (ContextCompat.checkSelfPermission(MailApplication.getInstance().getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                                    isGranded = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.exception(e);
                            isGranded = false;
                        }
                        if (isGranded) {
                            LogUtils.d(PermissionHelper.TAG, "deny -> recheck -> grant");
                            entry.onPermissionGrant();
                        } else {
                            LogUtils.d(PermissionHelper.TAG, "deny");
                            // Uses the warning text carried in the PermissionInfo, which
                            // PermissionHelper sets from the last permission added.
                            MailToast.makeText(MailApplication.getInstance().getApplicationContext(), info.mDenyWarnMessage, Toast.LENGTH_SHORT).show();
                            entry.onPermissionDeny(permissions);
                        }
                    }
                });
            }
        }
    }

    /**
     * Pairs a listener with its request code and forwards both callbacks unchanged.
     */
    final class ListenerEntry implements PermissionListener {
        PermissionListener listener;
        int requestCode;

        public ListenerEntry(int requestCode, PermissionListener listener) {
            this.requestCode = requestCode;
            this.listener = listener;
        }

        @Override
        public final void onPermissionGrant() {
            listener.onPermissionGrant();
        }

        @Override
        public final void onPermissionDeny(List<String> permission) {
            listener.onPermissionDeny(permission);
        }

        @Override
        public boolean equals(Object obj) {
            ListenerEntry m = (ListenerEntry) obj;
            // Listeners are compared by identity, not by equals, so removal needs the same object
            // that was added.
            return requestCode == m.requestCode && listener == m.listener;
        }
    }
}
