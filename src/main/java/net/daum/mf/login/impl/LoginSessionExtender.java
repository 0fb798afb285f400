/*
 * Keeps a login session alive by setting an AlarmManager broadcast that runs a background
 * auto-login before the token's validity term ends. The restart methods first stop any earlier
 * alarm and receiver, then compute the delay from the last login timestamp, register a
 * LoginAlarmReceiver and arm the alarm. When the alarm fires, the receiver runs an auto-login task
 * that reports back to this singleton. onSucceeded schedules the next relogin from the term the
 * server returns, and onFailed retries with a growing delay. The context field is set only by
 * startExtender, and both callbacks reschedule with it.
 */
package net.daum.mf.login.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientManager;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.tasks.LoginAsyncTask;
import net.daum.mf.login.util.LoginCookieUtils;

public final class LoginSessionExtender implements LoginClientListener {
    /**
     * An eager singleton; class initialization creates it exactly once.
     */
    private final static LoginSessionExtender instance = new LoginSessionExtender();
    private LoginAlarmReceiver receiver;
    /**
     * Retry delay for failed relogins; it starts at 5 s and is reset to 5 s after every successful
     * relogin.
     */
    private long retryInterval = 5000L;
    /**
     * Delay of the last scheduled relogin in ms; onSucceeded reuses it when the result is null.
     */
    private long reloginInterval;
    private Context context;

    private LoginSessionExtender() {
    }

    public static LoginSessionExtender getInstance() {
        return instance;
    }

    // 로그인한 계정에 대한 토큰 유효 시간 (ms)
    static long getLoginSessionTerm() {
        // The term is in seconds; a missing account or a term of 0 gives the one-day default of
        // 86400000 ms, while a term of 43200 s gives 43200000 ms.
        LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
        if (loginAccount == null || loginAccount.getTermOfLoginValidity() == 0)
            return 86400000L;

        return loginAccount.getTermOfLoginValidity() * 1000L;
    }


    static boolean isExpiringSoon(long loginTime) {
        // True once loginTime is within the 30-minute leeway of now or already past; for example,
        // loginTime = now + 20 min gives 20 − 30 < 0, which is true.
        return loginTime - System.currentTimeMillis() - LOGIN_SESSION_EXTENDER_LEEWAY <= 0;
    }

    public static boolean isValidLoginTime(long loginTime) {
        final long currentTime = System.currentTimeMillis();
        Logging.debug(TAG, "currentTime : " + Logging.formatMSec(currentTime) + ", loginTime : " + Logging.formatMSec(loginTime)
                + ", validTerm : " + Logging.formatMSec(getExtenderInterval()));
        // A login stays valid until the term minus 30 minutes has passed; with the one-day default
        // that is 22.5 hours after loginTime.
        return (currentTime < loginTime + getExtenderInterval());
    }

    private final static String TAG = "LoginSessionExtender";
    //알람 여유시간 (30분)
    private final static long LOGIN_SESSION_EXTENDER_LEEWAY = 1800000L;

    //세션 유효 체크 간격
    private static long getExtenderInterval() {
        // A term shorter than 30 minutes gives a negative value, which is replaced by 5000 ms.
        final long extenderInterval = getLoginSessionTerm() - LOGIN_SESSION_EXTENDER_LEEWAY;
        return (extenderInterval < 0) ? 5000L : extenderInterval;
    }

    /**
     * The receiver field is overwritten here, so both restart paths call stopLoginSessionExtender
     * first to unregister the old one.
     */
    private void startExtender(Context context, long when, long reloginInterval) {
        this.context = context;
        this.reloginInterval = reloginInterval;
        Logging.debug(TAG, "재로그인 타이머 시작 : " + Logging.formatMSec(when) + ", interval : " + Logging.formatMSec(reloginInterval));
        receiver = new LoginAlarmReceiver(this);

        IntentFilter filter = new IntentFilter("net.daum.mf.ex.intent.action.LOGIN_ALARM");
        context.registerReceiver(receiver, filter);
        scheduleAlarm(context, when); //AlarmManager 스케쥴 설정

    }

    private void scheduleAlarm(Context context, long when) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // when is a delay from now; ELAPSED_REALTIME is a non-wakeup alarm, so it may fire late
        // while the device sleeps.
        final long firstTime = SystemClock.elapsedRealtime() + when;
        // Built from this.context, which in every shown call is the same context that was passed
        // in.
        final PendingIntent pendingIntent = createAlarmIntent(this.context);

        // Each intent for this action with request code 0 resolves to the same PendingIntent, so
        // cancelling first leaves at most one pending relogin alarm.
        am.cancel(pendingIntent); //혹시 수행중인 알람이 있다면 삭제 한다.
        am.set(AlarmManager.ELAPSED_REALTIME, firstTime, pendingIntent);
    }


    /**
     * LoginSessionExtender 중지
     */
    public final void stopLoginSessionExtender() {
        // Does nothing before the first start; setting receiver to null lets onFailed see that the
        // extender was stopped.
        if (context != null) {
            final String alarmService = Context.ALARM_SERVICE;
            final AlarmManager am = (AlarmManager) context.getSystemService(alarmService);
            am.cancel(createAlarmIntent(context));

            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * LoginSessionExtender 재시작
     *
     * @param context
     * @param reloginInterval 재로그인할 시점
     */
    public final void restartLoginSessionExtender(Context context, final long reloginInterval) {
        // 최소 5초
        final long interval = reloginInterval < 5000L ? 5000L : reloginInterval;
        // For example, a requested 2000 ms is raised to 5000 ms, and getAlarmDelay then subtracts
        // the time already elapsed since the last login.
        final long alarmTime = getAlarmDelay(interval);

        stopLoginSessionExtender();
        startExtender(context, alarmTime, interval);
    }

    /**
     * LoginSessionExtender 재시작
     *
     * @param context
     */
    public final void defaultRestartLoginSessionExtender(Context context) {
        long loginValidInterval = getLoginSessionTerm();
        // Relogs one hour before the term ends; with the default term this is 86400000 − 3600000 =
        // 82800000 ms (23 h).
        long reloginInterval = loginValidInterval - 3600000L;
        long when = getAlarmDelay(reloginInterval);

        stopLoginSessionExtender();
        startExtender(context, when, reloginInterval);
    }

    /**
     * For example, with a 23 h interval and a last login 10 h ago, the alarm is set for 13 h from
     * now; a last login more than 23 h ago makes the value negative, and it becomes 5000 ms. A
     * timestamp of 0 uses the full interval.
     */
    private static long getAlarmDelay(long reloginInterval) {
        long lastLoginTimestamp = LoginCookieUtils.getLastLoginTimestamp();
        long returnValue = reloginInterval;
        if (lastLoginTimestamp != 0) {
            long alreadyElapsed = System.currentTimeMillis() - lastLoginTimestamp;
            returnValue -= alreadyElapsed;
        }
        //최소 5초
        if (returnValue < 0) {
            returnValue = 5000L;
        }
        return returnValue;
    }

    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent("net.daum.mf.ex.intent.action.LOGIN_ALARM");
        // Carries the package name so onReceive can ignore broadcasts whose sender extra does not
        // match this app.
        intent.putExtra("extra.login.alarm.sender", context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, 0); //PendingIntent 생성
    }

    static final class LoginAlarmReceiver extends BroadcastReceiver {
        private final LoginClientListener listener;

        public LoginAlarmReceiver(LoginClientListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Logging.debug(TAG, "authtoken called by AlarmManger");

            if (!"net.daum.mf.ex.intent.action.LOGIN_ALARM".equals(intent.getAction())) {
                return;
            }

            if (context == null
                    || TextUtils.isEmpty(context.getPackageName())
                    || !context.getPackageName().equals(intent.getStringExtra("extra.login.alarm.sender"))) {
                return;
            }

            LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
            // Sets 30 s connect and read timeouts on the shared manager before the relogin client
            // is created.
            LoginClientManager.getInstance().setNetworkTimeout(30000, 30000);
            // The task reports to the stored listener, which is the LoginSessionExtender, so its
            // onSucceeded or onFailed schedules the next alarm.
            LoginAsyncTask.backgroundAutoLoginWithAccount(LoginClientManager.getInstance().newLoginClient(), listener, loginAccount).execute();
        }
    }

    @Override
    public final void onSucceeded(LoginClientResult result) {
        // The server's term is in seconds and is converted by getReloginInterval.
        final long termOfLoginValidity = result == null ? reloginInterval : getReloginInterval(result.getTermOfLoginValidity());
        Logging.debug(TAG, "relogin Success : it's retry after " + Logging.formatMSec(termOfLoginValidity));
        reloginInterval = termOfLoginValidity;
        // A success resets the retry sequence, so the next failure starts again at 5 s.
        retryInterval = 5000L;

        scheduleAlarm(context, reloginInterval);
    }

    @Override
    public final void onFailed(LoginClientResult result) {
        // Retries only while the extender is running and the error code is 5; any other failure
        // ends the cycle until a restart.
        if (receiver == null // stopLoginSessionExtender 성공
                || context == null
                || result == null
                || result.getErrorCode() != 5
                || retryInterval > 1800000L) {
            return;
        }
        Logging.debug(TAG, "onFail retry called : after " + Logging.formatMSec(retryInterval));

        scheduleAlarm(context, retryInterval); //AlarmManager 스케쥴 설정
        // Trace: the first failure schedules 5 s and sets 300000; the second schedules 5 min and
        // sets 1800000; the third schedules 30 min and sets 10800000; the fourth exceeds 1800000
        // and returns, so there are three retries at most.
        if (retryInterval < 300000L)
            retryInterval = 300000L;
        else
            retryInterval *= 6;
    }

    //defultTermOfLoginValidity의 기본값은 1일 인데 이 기본값보다 1시간 적게 리로그인을 시도 한다.
    public static long getReloginInterval(long termOfLoginValidity) {
        // For example, a term of 86400 s gives 82800000 ms; a term of 3600 s or less falls back to
        // the default, which also gives 82800000 ms.
        final long reloginInterval = (termOfLoginValidity * 1000L) - 3600000L;

        return reloginInterval > 0 ? reloginInterval : (getDefaultTermOfLoginValidity() * 1000L) - 3600000L;
    }

    //현재는 termOfLoginValidity의 기본값은 1일 이다.
    public static long getDefaultTermOfLoginValidity() {
        // The value is in seconds; callers multiply it by 1000.
        return 24 * 60 * 60; //1day
    }
}
