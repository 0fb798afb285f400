/*
 * Reports the outcome of a batch folder operation on an AccountSettingAdapter by comparing a
 * success count with the size of the list given at construction. Kind 0 handles moving unread mail
 * to trash, and every other kind handles marking folder mail as seen. Both log the count, then
 * choose a success, failure or partial snackbar the same way.
 */
package app.setting;

import android.util.Log;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.notify2.MailNotifier;
import app.ui.Logger2;
import io.reactivex.functions.Consumer;
import mail.widget.ActionDispatchHolder;

import net.daum.android.mail.R;

public final class FolderSeenCallback implements Consumer<Object> {
    public final AccountSettingAdapter adapter;
    public final int kind;
    public final List folders;

    public FolderSeenCallback(AccountSettingAdapter adapter, ArrayList uids, int type) {
        this.kind = type;
        this.adapter = adapter;
        this.folders = uids;
    }

    /**
     * The argument must be an Integer, or ClassCastException is thrown before any snackbar. The
     * tests run in the order full, zero, partial. With 3 folders, a count of 3 gives the success
     * message, 0 gives failure, and 1, 2 or a count above 3 gives partial. With an empty list a
     * count of 0 meets the first test, so success is reported.
     */
    public final void accept(Object myPair) {
        AccountSettingAdapter adapter;
        MailNotifier notifier;
        String trashUnreadStr;
        int v;
        switch (this.kind) {
            case 0:
                adapter = this.adapter;
                List folders = this.folders;
                int success = ((Integer) myPair).intValue();
                Logger2.printLog(Log.INFO, "AccountSettingAdapter", "trashUnreadSelectedFolder " + myPair + " success");
                if (folders.size() == success) {
                    notifier = ActionDispatchHolder.dispatcher;
                    trashUnreadStr = adapter.context.getString(R.string.setting_folder_trash_unread_success);
                    // Success and partial outcomes pass message type 0, while failure passes 1.
                    v = 0;
                    notifier.showSnackbar((Activity) adapter.context, trashUnreadStr, null, v, -1, null);
                    return;
                } else if (success == 0) {
                    notifier = ActionDispatchHolder.dispatcher;
                    trashUnreadStr = adapter.context.getString(R.string.setting_folder_trash_unread_fail);
                    v = 1;
                    notifier.showSnackbar((Activity) adapter.context, trashUnreadStr, null, v, -1, null);
                    return;
                } else {
                    notifier = ActionDispatchHolder.dispatcher;
                    trashUnreadStr = adapter.context.getString(R.string.setting_folder_trash_unread_success_partial);
                    v = 0;
                    notifier.showSnackbar((Activity) adapter.context, trashUnreadStr, null, v, -1, null);
                    return;
                }
            // Makes the same three-way choice as kind 0, using the seen/unread strings and log
            // text.
            default:
                adapter = this.adapter;
                List folders2 = this.folders;
                int success2 = ((Integer) myPair).intValue();
                Logger2.printLog(Log.INFO, "AccountSettingAdapter", "seenMessageInFolder " + myPair + " success");
                if (folders2.size() == success2) {
                    notifier = ActionDispatchHolder.dispatcher;
                    trashUnreadStr = adapter.context.getString(R.string.setting_folder_unread_success);
                    v = 0;
                    notifier.showSnackbar((Activity) adapter.context, trashUnreadStr, null, v, -1, null);
                    return;
                } else if (success2 == 0) {
                    notifier = ActionDispatchHolder.dispatcher;
                    trashUnreadStr = adapter.context.getString(R.string.setting_folder_unread_fail);
                    v = 1;
                    notifier.showSnackbar((Activity) adapter.context, trashUnreadStr, null, v, -1, null);
                    return;
                } else {
                    notifier = ActionDispatchHolder.dispatcher;
                    trashUnreadStr = adapter.context.getString(R.string.setting_folder_unread_success_partial);
                    v = 0;
                    notifier.showSnackbar((Activity) adapter.context, trashUnreadStr, null, v, -1, null);
                    return;
                }
        }
    }
}
