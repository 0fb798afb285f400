package app.move;

import app.base.BaseAppCompatActivity;
import app.mail.util.MailUtils;
import app.ui.Logger2;
import account.AccountManager2;
import mail.sync.SyncHandlerHolder;
import mail.sync.SyncRequester;
import z8.l_2;
import z8.m_2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.daum.android.mail.legacy.model.Account;

/**
 * Behaviour depends on kind: 0 treats payload as a MoveResult and requests history syncs, any
 * other value treats it as an activity to finish.
 */
public final class ActionCallback extends l_2 {

    public final Object payload;
    public final int kind;

    public ActionCallback(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void a(int action, Object data) {
        // Both branches cast data to m_2, so any other type throws ClassCastException.
        switch (kind) {
            case 0:
                m_2 callback0 = (m_2) data;
                c(callback0, action);
                return;

            default:
                m_2 callback1 = (m_2) data;
                c(callback1, action);
        }
    }

    @Override
    public void c(m_2 callback, int action) {
        switch (kind) {
            case 0:
                Logger2.printLog(2, "MoveResult", "[history] sync when onDismissed");

                MoveResult result = (MoveResult) payload;
                for (MoveInfo item : (List<MoveInfo>) result.moveInfoList) {
                    Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
                    long accountId = item.accountId;

                    Account account = MailUtils.getAccountManager().getAccountById(accountId);
                    // Accounts no longer found by id are skipped without a sync request.
                    if (account != null) {
                        AtomicBoolean pending = SyncRequester.historySyncPending;
                        long accountRowId = account.getId();
                        // Keyed by the id read back from the Account, not by the MoveInfo's
                        // accountId.
                        SyncHandlerHolder.INSTANCE.requestHistorySync(accountRowId, null);
                    }
                }

                // A null callback is allowed; the syncs above are requested either way.
                if (callback != null) {
                    callback.e(this);
                }
                return;

            default:
                BaseAppCompatActivity activity = (BaseAppCompatActivity) payload;
                activity.finish();
        }
    }
}
