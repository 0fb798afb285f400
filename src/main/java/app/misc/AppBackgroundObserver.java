/*
 * Reacts to a dismiss callback. It logs whether an activity is being opened, passes the current
 * account list to AppUtils.updateAccounts, advances a persisted evaluation counter, and clears two
 * SessionState flags. The action callback does nothing. The opening-activity flag is read through
 * BaseActivity's delegated property against the shared holder, so the result depends on state that
 * other code sets beforehand.
 */
package app.misc;

import android.util.Log;
import account.AccountManager2;
import app.base.BaseActivity;
import app.base.CurrentActivityHolder;
import app.folder.AppUtils;
import app.dispatch3.ActionCallback;
import app.update.EnvManager;
import app.preference.PreferenceUtils;
import session.SessionState;
import util.EvaluateUtils;
import app.ui.Logger2;

import java.util.regex.Pattern;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import net.daum.android.mail.MailApplication;

public final class AppBackgroundObserver implements ActionCallback {

    public final MailApplication application;

    public AppBackgroundObserver(MailApplication application) {
        this.application = application;
    }

    @Override
    public final void onAction() {/* nop */}

    @Override
    public final void onDismiss() {
        CurrentActivityHolder holder = BaseActivity.holder;
        ReadWriteProperty isOpeningActivityDelegate = BaseActivity.isOpeningActivityDelegate;
        KProperty[] properties = CurrentActivityHolder.delegatedProperties;
        // The delegate returns an Object, so the value is cast to Boolean and unboxed;
        // properties[0] names the property being read.
        Logger2.printLog(Log.VERBOSE, "MailApplication", "goBackground isOpeningActivity: " + ((Boolean) isOpeningActivityDelegate.getValue(holder, properties[0])).booleanValue());
        AppUtils.updateAccounts(AccountManager2.getInstance().getAccounts());
        // Evaluation counter: skipped once evaluated, and counted at most once every 3 seconds
        if (!PreferenceUtils.getBoolean(EnvManager.getInstance().application, "evaluate", "evaluateWorked", false) && AccountManager2.getInstance().hasAccounts()
                && System.currentTimeMillis() - EvaluateUtils.lastEvaluateTime > 3000L) {
            int count = PreferenceUtils.getInt(EnvManager.getInstance().application, 0, "evaluate", "evaluateExecuteCount");
            // Caps the stored count at 30: a stored 29 becomes 30, while a stored 30 is left as
            // is, yet the timestamp below still moves.
            if (count < 30) {
                EnvManager envManager = EnvManager.getInstance();
                count++;
                PreferenceUtils.putInt(envManager.application, count, "evaluate", "evaluateExecuteCount");
            }
            EvaluateUtils.lastEvaluateTime = System.currentTimeMillis();
            Logger2.printLog(Log.VERBOSE, "EvaluateUtils", "[evaluation] cnt:" + count);
        } else {
            // Also logged when there are no accounts or 3000 ms have not passed, e.g.
            // lastEvaluateTime 10000 and now 12000.
            Logger2.printLog(Log.VERBOSE, "EvaluateUtils", "[evaluation] already processed");
        }
        // Reset the session flags unless an activity is being opened or they are retained
        if (!(Boolean) isOpeningActivityDelegate.getValue(holder, properties[0]) && !SessionState.retained) {
            SessionState.active = false;
            SessionState.pending = false;
        }
    }

}
