/*
 * Keeps a saved list of per-account, per-action periodic intervals and drives them all from one
 * AlarmManager alarm set to the shortest interval. addInterval and removeInterval edit the list,
 * save it as JSON in shared preferences, and then refreshInterval recomputes minInterval and
 * restarts the alarm when it changes. On each tick, the wall-clock time since the stored
 * "service-tick" timestamp is added to every entry. Entries whose total has been reached fire
 * their listeners on the main thread, and the new timestamp is then stored. The list, the
 * listeners, minInterval and that timestamp are shared state, guarded by the instance lock in most
 * methods.
 */
package net.daum.android.solmail.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.push.MailBroadcastReceiver;
import net.daum.android.solmail.service.module.ICompleteCallback;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.mf.common.BuildSettings;

public class AlarmHandler {
    public static final String TAG = "AlarmHandler";
    /**
     * Registered listeners, in call order; tick copies them so each run works on a fixed snapshot.
     */
    final ArrayList<AlaramListener> listeners = new ArrayList<AlaramListener>();

    /**
     * Field initializers run in source order, so appContext is set before loadAlarmInfos reads
     * preferences for alarmInfos below.
     */
    Context appContext = MailApplication.getInstance().getApplicationContext();
    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

    Handler mainHandler = new Handler(appContext.getMainLooper());

    private AlarmHandler() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then.
     */
    private static class Holder {
        static volatile AlarmHandler instance = new AlarmHandler();
    }

    public static AlarmHandler getInstance() {
        return Holder.instance;
    }

    // Serialized names keep the stored JSON format
    final class AlarmInfo implements Serializable {
        @SerializedName("a")
        long version = 4;
        @SerializedName("b")
        long totalTick;
        @SerializedName("c")
        long currentTick;
        @SerializedName("e")
        long accountId;
        @SerializedName("d")
        String action;

        public AlarmInfo(long account, String action, long interval) {
            this.totalTick = interval;
            this.currentTick = 0;
            this.action = action;
            this.accountId = account;
        }

        @Override
        public final boolean equals(Object o) {
            AlarmInfo info = (AlarmInfo) o;
            return accountId == info.accountId
                    && (action == info.action || action.equals(info.action));
        }

        /**
         * Above one minute it shows whole minutes, otherwise whole seconds: 90000 gives "1m" and
         * 60000 gives "60s".
         */
        private String formatDuration(long ms) {
            if (ms > 60000) {
                return ms / 60 / 1000 + "m";
            } else {
                return ms / 1000 + "s";
            }
        }

        @Override
        public final String toString() {
            // The account is looked up again on each call, and its email is masked before it
            // reaches the log.
            Account account = AccountManager.getInstance().getAccount(accountId);

            StringBuilder sb = new StringBuilder();
            sb.append("account:")
                    .append(account != null ? LogUtils.getMaskedEmail(account.getEmail()) : "null")
                    .append(" action:").append(action)
                    .append(" total_tick:").append(formatDuration(totalTick))
                    .append(" current_tick:").append(formatDuration(currentTick));

            return sb.toString();
        }

    }

    final ArrayList<AlarmInfo> alarmInfos = loadAlarmInfos();

    private static final String ALARM_INFO_PREF_KEY = "Alaram_Info";

    /**
     * start and stop build the same intent and request code, so cancel in stop matches the alarm
     * that start scheduled.
     */
    private static PendingIntent buildPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, MailBroadcastReceiver.class);
        intent.setAction(action);

        PendingIntent pending = PendingIntent.getBroadcast(context, 11000, intent, 0);
        return pending;
    }

    /**
     * Long.MAX_VALUE means no interval is registered.
     */
    long minInterval = Long.MAX_VALUE;

    /**
     * Times the next alarm from the last stored tick, so time already spent counts toward it. With
     * a 5-minute minInterval and a last tick 2 minutes ago, the alarm is set 3 minutes ahead; if 5
     * minutes or more have passed, a full interval is used.
     */
    public synchronized void start() {
        final PendingIntent pending = buildPendingIntent(appContext, "net.daum.android.mail.service.INTERVAL");

        final long interval = minInterval;
        final long tick = System.currentTimeMillis()
                - PreferenceUtils.getLongSharedPreference(appContext, "service-tick", -1);
        final long remainTick = interval - tick;
        final long alarmInterval;

        if (tick < interval) {
            alarmInterval = remainTick;
            LogUtils.d(TAG, "trigger change:" + remainTick / 60000 + "m interval:" + interval
                    / 60000 + "m");
        } else {
            alarmInterval = interval;
            LogUtils.d(TAG, "trigger same interval:" + alarmInterval / 60000 + "m interval:"
                            + interval / 60000 + "m"
            );
        }

        LogUtils.i(TAG, "start:" + alarmInterval / 1000 + "s interval:" + minInterval / 1000 + "s");

        try {
            // From M onward the alarm is one-shot, so tickListeners re-arms it on every tick;
            // older versions use a repeating alarm with minInterval as the period.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + alarmInterval,
                        pending);
            } else {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                        + alarmInterval, minInterval, pending);
            }
        } catch (SecurityException e) {
            LogUtils.makeCrashReport(TAG, e);
        }

    }

    public synchronized void stop() {
        LogUtils.i(TAG, "stop");

        final PendingIntent pending = buildPendingIntent(appContext, "net.daum.android.mail.service.INTERVAL");

        alarmManager.cancel(pending);
        pending.cancel();
    }

    public synchronized void tick() {
        ArrayList<AlaramListener> targets = new ArrayList<AlaramListener>();
        targets.addAll(listeners);

        tickListeners(targets, null);
    }

    /**
     * The given listener goes first, so for each fired entry it is called before the registered
     * ones; if it is also registered, it is called twice.
     */
    public synchronized void tick(AlaramListener doneListener, ICompleteCallback complete) {
        ArrayList<AlaramListener> targets = new ArrayList<>();
        targets.add(doneListener);

        targets.addAll(listeners);

        tickListeners(targets, complete);
    }

    private synchronized void tickListeners(ArrayList<AlaramListener> targets,
                                            ICompleteCallback complete) {
        // The one-shot alarm is re-armed here, before "service-tick" is updated below, so start
        // still measures from the previous tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (alarmInfos.size() > 0) {
                stop();
                start();
            } else {
                stop();
                minInterval = Long.MAX_VALUE;
            }
        }

        final long now = System.currentTimeMillis();
        // The same elapsed time is added to every entry. If the timestamp was never set, it reads
        // -1, which makes the elapsed time larger than any interval.
        final long tickDuration = now
                - PreferenceUtils.getLongSharedPreference(appContext, "service-tick", -1);

        LogUtils.i(TAG, "tick:" + tickDuration / 1000 + "s " + tickDuration / 1000 / 60 + "m mAlaramInfos:" + alarmInfos.size());

        boolean processing = false;
        try {
            // Counts outstanding listener calls: one increment per fired entry per listener, and
            // one decrement when each listener reports completion.
            final AtomicInteger counter = new AtomicInteger(0);
            final long cachedTickDuration = tickDuration;

            for (final AlarmInfo info : alarmInfos) {
                info.currentTick += cachedTickDuration;
                // Example: an entry with totalTick 5000 and currentTick 3000 that gets a 2500 ms
                // tick reaches 5500, fires, and goes back to 0; the extra 500 ms is not carried
                // over.
                if (info.currentTick >= info.totalTick) {
                    info.currentTick = 0;
                    LogUtils.d(TAG, "fired " + info);
                    for (final AlaramListener listener : targets) {
                        counter.incrementAndGet();

                        processing = true;

                        // Listeners run later on the main looper, outside this lock.
                        mainHandler.post(() -> onListenerDone(listener, info, counter, complete));
                    }
                } else {
                    LogUtils.v(TAG, "remain " + info);
                }
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport("tick:process:event", e);
        } finally {
            // nothing was posted, so no listener will complete the callback
            if (!processing && complete != null) {
                complete.onComplete();
            }
        }

        if (alarmInfos.size() > 0) {
            saveAlarmInfos(alarmInfos);
        }

        PreferenceUtils.putSharedPreference(appContext, "service-tick", now);
    }

    /**
     * Passes each listener a callback that decrements the shared counter; the caller's completion
     * runs only after the last of them.
     */
    private static void onListenerDone(AlaramListener listener, AlarmInfo info, AtomicInteger counter, ICompleteCallback oncomplete) {

        listener.onInterval(info.action, info.accountId, () -> onListenerDone(counter, oncomplete));
    }

    private static void onListenerDone(AtomicInteger count, ICompleteCallback doneListener) {
        if (count.decrementAndGet() == 0 && doneListener != null) {
            doneListener.onComplete();
        }
    }

    /**
     * Takes the smallest totalTick over all entries; for entries of 10000, 5000 and 3000 ms, that
     * is 3000. Returns true only when that value differs from the stored one and the alarm was
     * restarted. With no entries, it stops the alarm, resets to Long.MAX_VALUE and returns false.
     */
    public boolean refreshInterval() {
        if (alarmInfos == null || alarmInfos.size() == 0) {
            stop();
            minInterval = Long.MAX_VALUE;
            return false;
        }

        // This local shadows the field until it is compared with this.minInterval below.
        long minInterval = Long.MAX_VALUE;

        for (AlarmInfo info : alarmInfos) {
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.v(TAG, "refreshInterval:" + info);
            }
            if (info.totalTick < minInterval) {
                minInterval = info.totalTick;
            }
        }

        boolean changedFlag = false;

        if (minInterval != Long.MAX_VALUE) {
            changedFlag = (this.minInterval != minInterval);

            if (changedFlag) {
                LogUtils.i(TAG, " Changed refresh " + " from " + this.minInterval + " to " + minInterval);
                this.minInterval = minInterval;
                stop();
                start();
            } else {
                LogUtils.i(TAG, " no change " + minInterval);
            }
        }

        return changedFlag;
    }

    /**
     * Removing first keeps each listener in the list only once and moves a re-registered one to
     * the end.
     */
    public synchronized void registerListener(AlaramListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    public synchronized boolean exist(long accountId, String action) {
        AlarmInfo target = new AlarmInfo(accountId, action, 0);

        for (AlarmInfo info : alarmInfos) {
            if (info.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addInterval(long accountId, String action, long interval) {
        // Seeds the tick timestamp on first use, so the first tick measures from now and not from
        // -1.
        if (PreferenceUtils.getLongSharedPreference(appContext, "service-tick", -1) == -1) {
            PreferenceUtils.putSharedPreference(appContext, "service-tick",
                    System.currentTimeMillis());
        }

        AlarmInfo target = new AlarmInfo(accountId, action, interval);

        boolean updated = false;

        // An existing entry gets its new length but keeps its accumulated currentTick.
        for (AlarmInfo info : alarmInfos) {
            if (info.equals(target)) {
                info.totalTick = interval;
                updated = true;
            }
        }

        if (!updated) {
            alarmInfos.add(target);
        }

        LogUtils.d(TAG, "addInterval added:" + accountId + "/" + action
                + " interval:" + interval / 1000 / 60 + "m updated:" + updated + " listener-cnt:" + alarmInfos.size());

        saveAlarmInfos(alarmInfos);

        refreshInterval();
    }

    public synchronized void removeInterval(long accountId, String action) {
        // Probe for the equals lookup; only accountId and action count.
        AlarmInfo target = new AlarmInfo(accountId, action, -1);

        for (AlarmInfo info : alarmInfos) {
            if (info.equals(target)) {
                alarmInfos.remove(target);
                LogUtils.d(TAG, "removeInterval action:" + action + " intervals:" + alarmInfos.size());
                saveAlarmInfos(alarmInfos);

                refreshInterval();
                // Returning right after the removal stops the loop before it moves on over the
                // changed list.
                return;
            }
        }
    }

    /**
     * Gson writes the fields under their SerializedName keys. On failure, the error is logged and
     * the in-memory list stays as it is.
     */
    private void saveAlarmInfos(ArrayList<AlarmInfo> alarmInfos) {
        Gson gson = new Gson();
        try {
            String stored = gson.toJson(alarmInfos);

            LogUtils.d(TAG, "save pref key list:" + alarmInfos.size() + " json:" + stored);
            PreferenceUtils.putSharedPreference(appContext, ALARM_INFO_PREF_KEY, stored);

        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    private ArrayList<AlarmInfo> loadAlarmInfos() {
        Gson gson = new Gson();
        // A missing key or a parse error gives an empty list.
        String stored = PreferenceUtils.getSharedPreference(appContext, ALARM_INFO_PREF_KEY, null);
        if (stored != null) {
            try {
                ArrayList<AlarmInfo> ret = gson.fromJson(stored,
                        new TypeToken<List<AlarmInfo>>() {
                        }.getType());

                // Only the first entry's version is checked; a mismatch drops the whole stored
                // list.
                if (ret != null && ret.size() > 0 && ret.get(0).version != 4) {
                    LogUtils.w(TAG, "pref key removed");
                    PreferenceUtils.removeKey(appContext, ALARM_INFO_PREF_KEY);
                    return new ArrayList<>();
                }

                LogUtils.d(TAG, "load pref key list:" + ret.size());
                return ret;
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Cancels the given intent both in AlarmManager and as a PendingIntent, as stop does for the
     * interval alarm.
     */
    public void unregisterAlaram(PendingIntent pending) {
        alarmManager.cancel(pending);
        pending.cancel();
    }

    // 20min
    private static final long OUTLOOK_IMAP_INTERVAL = 1000 * 60 * 20;

    // 5min
    private static final long IMAP_INTERVAL = 1000 * 60 * 5;

    /**
     * Accounts for which isOutlook is true are polled at the longer interval; all others use the
     * shorter one.
     */
    public long getIMAPPushInterval(Account account) {
        if (account.isOutlook() == true) {
            return OUTLOOK_IMAP_INTERVAL;
        } else {
            return IMAP_INTERVAL;
        }

    }

    /**
     * Runs a background loop that ticks once per second, then registers three sample entries,
     * which makes minInterval 3000 ms.
     */
    public void test() {
        MailThreadPool.getPool().execute(this::runTickLoop);

        addInterval(1, "test1", 10000);
        addInterval(1, "test2", 5000);
        addInterval(2, "test1", 3000);
    }

    private void runTickLoop() {
        while (true) {
            try {
                // An interruption is only printed, and the loop carries on; it has no exit.
                Thread.sleep(1000);
                tick();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each onInterval call must call its complete callback, or the counter in tickListeners never
     * reaches zero and the caller's completion never runs.
     */
    public interface AlaramListener {
        void onInterval(String action, long accountId, ICompleteCallback complete);
    }
}
