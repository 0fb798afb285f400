/*
 * Re-runs thread lookup over every stored message of every account, page by page, while optionally
 * showing progress. needMigration reads a counter from EnvManager and reports work needed while it
 * is between 1 and 4; a failed run raises the counter by one and rethrows, and setComplete resets
 * it to 0, so a run that keeps failing stops once the counter reaches 5. migration runs on the
 * calling thread and posts every view change to the application handler, and views change only
 * when the context is an Activity with migration_wrap and migration_progress.
 */
package net.daum.android.solmail.activity.migration;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.ThreadUtils;
import net.daum.mf.common.BuildSettings;

/**
 * 각 계정의 기존 메시지에 대해 쓰레드를 다시 찾는 마이그레이션
 */
public class MigrationForLegacyThreadView implements IMigrationWork {
    IMigrationCondition condition;

    public MigrationForLegacyThreadView(IMigrationCondition condition) {
        this.condition = condition;
    }

    @Override
    public void setCondition(IMigrationCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean needMigration(Context context) {
        int migration = EnvManager.getInstance().getNeedThreadMigration();
        return migration > 0 && migration < 5;
    }

    @Override
    public boolean migration(Context context) throws Exception {
        // Activity 가 넘어 왔을 경우 프로그래스 바를 표시
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // The veto is checked before the progress view is posted, so a skipped run leaves the UI
        // untouched.
        if (condition != null && condition.ignoreCondition()) {
            return false;
        }

        final Activity threadActivity = activity;
        MailApplication.getInstance().getApplicationHandler().post(() -> showProgressView(threadActivity));
        try {
            List<Account> accounts = AccountManager.getInstance().getAccounts();
            final int size = accounts.size();
            int accountProcessedCount = 0;
            for (Account account : accounts) {
                int page = 0;
                int offset = 0;
                int totalCount;
                // Messages are read 200 at a time by offset until offset passes the count taken
                // before the loop.
                final int THREAD_PAGE = 200;
                List<SMessage> list;
                SQLiteDatabase db = MessageDAO.getInstance().getReadableDatabase(context);
                totalCount = MessageDAO.getInstance()
                        .getTotalCount(db, account);
                while (offset < totalCount) {
                    list = MessageDAO.getInstance().getAllMessagesForMigrate(db, account, offset, THREAD_PAGE);
                    int msgTotalCnt = list.size();
                    for (int i = 0; i < msgTotalCnt; i++) {
                        // Overall percent across accounts, e.g. with 2 accounts, the first
                        // account, page 1, i 50 and 400 messages: (0 + 250/400) / 2 * 100 = 31.
                        updateProgress(threadActivity, (int) (((float) accountProcessedCount + ((float) (page * THREAD_PAGE + i) / (float) totalCount)) / (float) size * 100));
                        ThreadUtils.findThread(context, account, list.get(i));
                    }
                    if (BuildSettings.getInstance().isDebug()) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ignore) {
                            // ignore
                        }
                    }
                    page++;
                    offset += THREAD_PAGE;
                }
                accountProcessedCount++;
                updateProgress(threadActivity, (int) (((float) accountProcessedCount) / (float) size * 100));
            }
        } catch (Throwable t) {
            EnvManager.getInstance().setNeedThreadMigration(EnvManager.getInstance().getNeedThreadMigration() + 1);
            throw t;
        } finally {
            // Hiding is posted after success and after failure alike.
            hideProgressView(threadActivity);
        }
        return true;
    }

    @Override
    public void setComplete(Context context) {
        EnvManager.getInstance().setNeedThreadMigration(0);
    }

    private static void showProgressView(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.findViewById(R.id.migration_wrap);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void hideProgressView(final Activity activity) {
        MailApplication.getInstance().getApplicationHandler().post(() -> hideProgressViewNow(activity));
    }

    private static void hideProgressViewNow(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.findViewById(R.id.migration_wrap);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private static void updateProgress(final Activity activity, final int value) {
        MailApplication.getInstance().getApplicationHandler().post(() -> setProgressValue(activity, value));
    }

    private static void setProgressValue(Activity activity, int value) {
        if (activity == null) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.migration_progress);
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    @Override
    public String migrationName() {
        return "legacyThreadMigration";
    }
}
