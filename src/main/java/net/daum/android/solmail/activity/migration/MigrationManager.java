/*
 * Holds one ordered list of migration works and runs them in the background when migrate is
 * called. init registers four works in a fixed order, and runMigrations processes them in that
 * order on the mail thread pool; the result reaches the callback on the Android main thread. Each
 * work is asked needMigration, then run, and it is marked complete only when migration returns
 * true. An exception thrown by one work is logged and the loop moves on to the next, and the
 * Single reports true once the loop ends. setCondition finds works by their class, so it only
 * affects works that init has already added.
 */
package net.daum.android.solmail.activity.migration;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MigrationManager {
    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance
         * call.
         */
        static volatile MigrationManager instance = new MigrationManager();
    }

    private MigrationManager() {}

    public static MigrationManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A copy-on-write list lets the background loop iterate over a snapshot while init, clear or
     * setCondition change the list from another thread.
     */
    private List<IMigrationWork> works = new CopyOnWriteArrayList<IMigrationWork>();

    /**
     * The order of these calls is the order of execution, and calling init twice adds a second
     * copy of each work.
     */
    public void init() {
        addWork(new MigrationForLegacyEnvManager());
        addWork(new MigrationForLegacyThreadView(null));
        addWork(new MigrationForPreferenceDB());
        addWork(new MigrationForSeparateFolderPushSetting());
    }

    private void addWork(IMigrationWork m) {
        this.works.add(m);
    }

    public void clear() {
        this.works.clear();
    }

    /**
     * The subscription is not kept, so a started run cannot be cancelled, and the callback always
     * fires on the main thread.
     */
    public void migrate(final Context context,
            final IResultMigration resultCallback) {

        Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {

                runMigrations(context, singleSubscriber);
            }
        }).subscribeOn(Schedulers.from(MailThreadPool.getPool()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        notifySuccess(resultCallback, aBoolean);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        notifyFailure(resultCallback, throwable);
                    }
                }
        );

    }

    private void runMigrations(Context context, SingleSubscriber<? super Boolean> singleSubscriber) {

        for (IMigrationWork work : works) {
            try {
                LogUtils.i("Migration", "[migration] "+work.migrationName()+" start");
                // A work that no longer needs migration is skipped without calling setComplete
                // again.
                if (!work.needMigration(context)) {
                    LogUtils.i("Migration", "[migration] "+work.migrationName()+" already done");
                    continue;
                }
                // A false result counts as a skip, so setComplete is not called and the work is
                // tried again on a later run if needMigration still returns true.
                boolean result = work.migration(context);
                if (result) {
                    LogUtils.i("Migration", "[migration] " + work.migrationName() + " done");
                    work.setComplete(context);
                } else {
                    // skip적용
                    LogUtils.i("Migration", "[migration] " + work.migrationName() + " skipped");
                }
            } catch (Exception e) {
                // ignore error
                LogUtils.exception("Migration", "[migration] " + work.migrationName() + " exception", e);
            }
        }

        singleSubscriber.onSuccess(true);
    }


    private static void notifySuccess(IResultMigration callback, Boolean b) {
        callback.done(b, null);
    }

    /**
     * Reached only if the Single itself errors, that is, when an exception escapes runMigrations
     * outside the per-work try.
     */
    private static void notifyFailure(IResultMigration callback, Throwable e) {
        callback.done(false, e);
        LogUtils.exception(e);
    }

    public void setCondition(Class workClass, IMigrationCondition c) {
        for (IMigrationWork m : works) {
            // The match uses == on the runtime class, so subclasses are not matched, and every
            // registered instance of that class receives the condition.
            if (m.getClass() == workClass) {
                m.setCondition(c);
            }
        }
    }

    public interface IResultMigration {
        // @param error : null if is successful
        void done(boolean success, Throwable error);
    }

}
