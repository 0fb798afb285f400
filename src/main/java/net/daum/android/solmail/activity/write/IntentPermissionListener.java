/*
 * Permission callback bound to a compose activity and an intent. When permission is granted, it
 * passes the intent to the activity's handler. A denial does nothing.
 */
package net.daum.android.solmail.activity.write;

import android.content.Intent;

import java.util.List;

import net.daum.android.solmail.permission.PermissionListener;

final class IntentPermissionListener implements PermissionListener {
    final NewWriteActivity activity;
    final Intent intent;

    IntentPermissionListener(final NewWriteActivity anActivity, final Intent anIntent) {
        activity = anActivity;
        intent = anIntent;
    }

    @Override
    public final void onPermissionGrant() {
        NewWriteActivity.access$1400(activity, intent);
    }

    @Override
    public final void onPermissionDeny(final List<String> list) {
    }
}
