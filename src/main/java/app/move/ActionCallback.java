/*
 * Snackbar dismiss callback whose kind, fixed at construction, picks one of two actions on
 * dismissal. With kind 0 it walks the move result's entries and requests a history sync for each
 * one whose account can still be found. With any other kind it finishes the activity held in
 * payload.
 */
package app.move;

import android.util.Log;
import app.base.BaseAppCompatActivity;
import app.mail.util.MailUtils;
import app.ui.Logger2;
import account.AccountManager2;
import mail.sync.SyncHandlerHolder;
import mail.sync.SyncRequester;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.daum.android.mail.legacy.model.Account;

/**
 * The undo snackbar's dismiss callback. Behaviour depends on kind: 0 treats payload as a
 * MoveResult and requests history syncs, any other value treats it as an activity to finish.
 */
public final class ActionCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    public final Object payload;
    public final int kind;

    public ActionCallback(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onDismissed(Snackbar callback, int action) {
        switch (kind) {
            case 0:
                Logger2.printLog(Log.VERBOSE, "MoveResult", "[history] sync when onDismissed");

                // payload must really be a MoveResult for kind 0, or this cast throws
                // ClassCastException.
                MoveResult result = (MoveResult) payload;
                for (MoveInfo item : result.moveInfoList) {
                    Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
                    long accountId = item.getAccountId();

                    Account account = MailUtils.getAccountManager().getAccountById(accountId);
                    // Entries whose account id no longer resolves are skipped. Entries that share
                    // an account each trigger their own request.
                    if (account != null) {
                        AtomicBoolean pending = SyncRequester.historySyncPending;
                        long accountRowId = account.getId();
                        SyncHandlerHolder.instance.requestHistorySync(accountRowId, null);
                    }
                }

                // Detaching after the syncs stops the snackbar from calling this callback again.
                // The activity branch below never detaches.
                if (callback != null) {
                    callback.removeCallback(this);
                }
                return;

            default:
                // Any kind other than 0 needs payload to be a BaseAppCompatActivity, or this cast
                // throws.
                BaseAppCompatActivity activity = (BaseAppCompatActivity) payload;
                activity.finish();
        }
    }
}
