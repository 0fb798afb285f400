/*
 * ThrowingAction that, when run, asks LoginInterface.INSTANCE for login data of the activity's
 * current account, passing true. IntervalSyncTask step 4 queues it through AppExecutor.
 */
package app.testlog;

import app.folder.ThrowingAction;

import login.LoginInterface;

import net.daum.android.mail.logger.test.TestActivity;

public final class SyncStartRunnable implements ThrowingAction
{
    public final TestActivity activity;

    public SyncStartRunnable(TestActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void run()
    {
        int defaultIndex = TestActivity.DEFAULT_INDEX;
        TestActivity activity = this.activity;
        activity.getClass();
        LoginInterface.INSTANCE.getLoginData(activity.getAccount(), true);
    }
}
