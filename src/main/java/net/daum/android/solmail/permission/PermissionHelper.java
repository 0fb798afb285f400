/*
 * Fluent builder for one runtime permission request. The caller adds permissions, sets a listener
 * (which registers the helper with PermissionEventHandler under its hash code) and then calls
 * validate. validate reports a grant at once, launches PermissionActivity, or denies directly when
 * the app is in the background. Results come back through this helper's own callbacks, which
 * forward to the caller's listener and then unregister. So a helper serves one result. A small
 * key/value map lets callers carry their own data.
 */
package net.daum.android.solmail.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;

public class PermissionHelper implements PermissionListener {
    public static final String TAG = "PermissionHelper";
    public static final String EXTRA_KEY_PERMISSION_LIST = "permissionlist";
    public static final String EXTRA_KEY_PERMISSION_DESC = "permissiondesc";
    public static final String EXTRA_KEY_PERMISSION_WARN = "permissionwarn";
    public static final String EXTRA_KEY_PERMISSION_SHOW = "permissionShow";
    public static final String EXTRA_KEY_HASHCODE = "permissionHashCode";
    public static final String EXTRA_KEY_PERMISSION_INFO = "permissionInfo";
    /**
     * Caller-owned values. The permission flow never reads them.
     */
    HashMap<String, Object> params = new HashMap<>();
    /**
     * Held weakly so the helper does not keep the caller alive. validate throws once the context
     * is gone.
     */
    WeakReference<Context> contextRef;
    PermissionInfo info = new PermissionInfo();
    PermissionListener listener;

    public PermissionHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }



    public PermissionHelper setPermissionDesc(String permissionDesc) {
        info.mPermissionDesc = permissionDesc;
        return this;
    }
    public PermissionHelper setShowDesc(boolean show) {
        info.mShowDesc = show;
        return this;
    }

    /**
     * Only storage, contacts, phone state and accounts are accepted. Anything else throws. Each
     * call overwrites the deny warning, so the last permission added decides the toast text.
     * Accounts reuse the contacts message.
     */
    public PermissionHelper addPermission(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            info.mDenyWarnMessage = contextRef.get().getString(R.string.storage_permission_deny_desc);
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            info.mDenyWarnMessage = contextRef.get().getString(R.string.contact_permission_deny_desc);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            info.mDenyWarnMessage = contextRef.get().getString(R.string.phone_permission_deny_desc);
        } else if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            info.mDenyWarnMessage = contextRef.get().getString(R.string.contact_permission_deny_desc);
        }
        else {
            throw new RuntimeException("not support permission :" + permission);
        }
        // Duplicates are not filtered out.
        info.mPermissionList.add(permission);
        return this;
    }

    /**
     * Registers this helper, not the caller's listener, so results pass through
     * onPermissionGrant/onPermissionDeny here. Calling twice adds a second registration while
     * keeping only the newest listener.
     */
    public PermissionHelper addPermissionListener(PermissionListener listener) {
        this.listener = listener;
        PermissionEventHandler.getInstance().addEventListener(hashCode(), this);
        return this;
    }

    public void setParams(String key, Object o) {
        params.put(key, o);
    }

    public void clearParam(String key) {
        params.remove(key);
    }

    public void clearParam() {
        params.clear();
    }

    /**
     * Returns null both for a missing key and for a key stored with null.
     */
    public Object getParams(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Removes this helper's registration. After this, no result for its hash code reaches it.
     */
    public void clean() {
        PermissionEventHandler.getInstance().removeEventListener(hashCode(), this);
    }

    @Override
    public void onPermissionGrant() {
        if (listener != null) {
            listener.onPermissionGrant();
        }
        // Unregisters after forwarding, so later results with the same code are ignored.
        clean();
    }

    @Override
    public void onPermissionDeny(List<String> permission) {
        if (listener != null) {
            listener.onPermissionDeny(permission);
        }
        clean();
    }

    public void validate() {
        // Needs at least one permission, a live context, a warning message (set by addPermission)
        // and a listener. Otherwise it throws with each value in the message.
        if (info.mPermissionList.size() <= 0 || contextRef.get() == null || TextUtils.isEmpty(info.mDenyWarnMessage) || listener == null) {
            throw new RuntimeException("Invalid params size:" + info.mPermissionList.size() + " context:" + (contextRef.get() != null) + " listener:" + listener + " message:" + (TextUtils.isEmpty(info.mDenyWarnMessage)) );
        }
        boolean isAllGranded = true;
        // Below Android M there is no runtime prompt. The grant goes through the handler, so it
        // arrives on the main thread after 100 ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionEventHandler.getInstance().permissionGrant(hashCode());
        } else {
            Intent intent2 = new Intent(contextRef.get(), PermissionActivity.class);
            intent2.putStringArrayListExtra(PermissionHelper.EXTRA_KEY_PERMISSION_LIST, info.mPermissionList);
            intent2.putExtra(PermissionHelper.EXTRA_KEY_PERMISSION_WARN, info.mDenyWarnMessage);
            intent2.putExtra(PermissionHelper.EXTRA_KEY_PERMISSION_DESC, info.mPermissionDesc);
            intent2.putExtra(PermissionHelper.EXTRA_KEY_PERMISSION_SHOW, info.mShowDesc);
            intent2.putExtra(PermissionHelper.EXTRA_KEY_HASHCODE, hashCode());
            // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP brings back an
            // existing PermissionActivity instead of stacking another.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            for (String permission : info.mPermissionList) {
                if (ContextCompat.checkSelfPermission(contextRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranded = false;
                    break;
                }
            }

            // If everything is already granted, the activity is skipped and only the grant event
            // is sent.
            if (isAllGranded) {
                PermissionEventHandler.getInstance().permissionGrant(hashCode());
            } else {
                // Prompting is only attempted in the foreground. In the background, the ungranted
                // permissions are reported straight through onPermissionDeny. This happens
                // synchronously and without the handler's toast.
                if (ActivityUtils.isAppForegroundRunning(contextRef.get())) {
                    contextRef.get().startActivity(intent2);
                } else {
                    LogUtils.w(TAG, "App is Background");
                    List<String> denied = new ArrayList<>();
                    for (String permission : info.mPermissionList) {
                        if (!hasPermission(contextRef.get(), permission)) {
                            denied.add(permission);
                        }
                    }
                    onPermissionDeny(denied);
                }
            }
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
