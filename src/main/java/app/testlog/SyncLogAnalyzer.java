/*
 * Classifies one log line per call and adds what it finds to collections the caller owns, as when
 * IntervalSyncTask passes it to forEachLine. Sync worker starts, login refreshes for
 * incoming-Cinnamon accounts, auto login, alive workers, foreground promotion and process starts
 * become timestamps in timestampsByTag. Keyword lines go to accountLogs or mailCrashLogs, pushes
 * delayed by 3000 ms or more go to delayedLogs, and push markers bump counters in pushCounts.
 * Timestamp and keyword entries are inserted at index 0, reversing arrival order, while
 * delayedLogs appends.
 */
package app.testlog;

import android.util.Log;

import app.folder.DateFormats;
import app.setting.ui.ValueMapper;
import app.ui.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import mail.message.NotificationType;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.logger.test.TestActivity;

import model.SyncTime;

public final class SyncLogAnalyzer implements Function3
{
    public final TestActivity activity;

    /**
     * Accounts tested against every line; each one adds its own worker and refresh markers.
     */
    public final List accounts;

    public final List accountLogs;

    public final List mailCrashLogs;

    public final List delayedLogs;

    /**
     * Tag to list of timestamps. A missing tag gets its list from ValueMapper via computeIfAbsent
     * before the value is prepended.
     */
    public final HashMap timestampsByTag;

    public final PushStats pushCounts;

    public SyncLogAnalyzer(TestActivity activity, List accounts, HashMap timestampsByTag, ArrayList accountLogs, ArrayList mailCrashLogs, ArrayList delayedLogs, PushStats pushCounts)
    {
        this.activity = activity;
        this.accounts = accounts;
        this.timestampsByTag = timestampsByTag;
        this.accountLogs = accountLogs;
        this.mailCrashLogs = mailCrashLogs;
        this.delayedLogs = delayedLogs;
        this.pushCounts = pushCounts;
    }
    @Override
    public Object invoke(Object obj, Object obj2, Object obj3)
    {
        String path = (String)obj;
        String line = (String)obj2;
        Boolean logToFile = (Boolean)obj3;
        int defaultIndex = TestActivity.DEFAULT_INDEX;
        this.activity.getClass();
        Iterator iterator = this.accounts.iterator();
        while (iterator.hasNext()) {
            SyncTime labeler;
            Account account = (Account)iterator.next();
            String syncTag = "Sync(Interval)_" + account.getEmail() + "_" + account.getType();
            String workerStart = "AllSyncWorker start " + account.getEmail() + "_" + account.getType();
            // A line counts when it holds either the plain email or the TestActivity.maskAddress
            // form, so masked and unmasked logs both match. The tag always carries the plain email
            // and the account type.
            String maskedWorkerStart = "AllSyncWorker start " + TestActivity.maskAddress(account.getEmail()) + "_" + account.getType();
            if (line.contains(workerStart) || line.contains(maskedWorkerStart)) {
                // A parse failure is printed and the line is skipped for this account; the other
                // parseSyncTime calls below are not wrapped this way.
                try {
                    labeler = TestActivity.parseSyncTime(syncTag, line);
                    // parseSyncTime gives a pair: first is the map key, and second is the value
                    // stored at the head of that key's list.
                    this.timestampsByTag.computeIfAbsent(labeler.first, new ValueMapper(2));
                    List syncList = (List)this.timestampsByTag.get(labeler.first);
                    Objects.requireNonNull(syncList);
                    syncList.add(0, labeler.second);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Login refresh lines are looked for only on accounts where isIncomingCinnamon is
            // true.
            if (account.isIncomingCinnamon()) {
                String refreshLine = "[mobile Login] refreshIfNeed complete " + account.getEmail();
                String maskedRefreshLine = "[mobile Login] refreshIfNeed complete " + TestActivity.maskAddress(account.getEmail());
                if (line.contains(refreshLine) || line.contains(maskedRefreshLine)) {
                    labeler = TestActivity.parseSyncTime("Login_Refreshed(" + account.getEmail() + ")_token=" + Logger2.abbreviate(account.getToken()), line);
                    this.timestampsByTag.computeIfAbsent(labeler.first, new ValueMapper(3));
                    List notiList = (List)this.timestampsByTag.get(labeler.first);
                    Objects.requireNonNull(notiList);
                    notiList.add(0, labeler.second);
                } 
                else if (line.contains(account.getEmail())) {
                    Log.v("TestActivity", "line=" + line);
                }
            }
        }
        if (line.contains("[AutoLogin] autologin start")) {
            SyncTime labeler = TestActivity.parseSyncTime("AutoLogin", line);
            this.timestampsByTag.computeIfAbsent(labeler.first, new ValueMapper(4));
            List notiList = (List)this.timestampsByTag.get(labeler.first);
            Objects.requireNonNull(notiList);
            notiList.add(0, labeler.second);
        }
        // The periodic worker may appear anywhere in the line, the one-time worker only at its
        // end.
        if (line.contains("AppAliveWorker start") || line.endsWith("AppAliveOneTimeWorker start")) {
            SyncTime labeler = TestActivity.parseSyncTime("AutoAlive", line);
            this.timestampsByTag.computeIfAbsent(labeler.first, new ValueMapper(5));
            List notiList = (List)this.timestampsByTag.get(labeler.first);
            Objects.requireNonNull(notiList);
            notiList.add(0, labeler.second);
        }
        if (line.contains("[AbsCommonCoroutineWorker] setForeground noti")) {
            SyncTime labeler = TestActivity.parseSyncTime("SetForeground(WorkManager)_succeed", line);
            this.timestampsByTag.computeIfAbsent(labeler.first, new ValueMapper(6));
            List notiList = (List)this.timestampsByTag.get(labeler.first);
            Objects.requireNonNull(notiList);
            notiList.add(0, labeler.second);
        }
        if (line.contains("[AbsCommonCoroutineWorker] setForeground failed")) {
            SyncTime labeler = TestActivity.parseSyncTime("SetForeground(WorkManager)_failed", line);
            this.timestampsByTag.computeIfAbsent(labeler.first, new ValueMapper(7));
            List notiList = (List)this.timestampsByTag.get(labeler.first);
            Objects.requireNonNull(notiList);
            notiList.add(0, labeler.second);
        }
        // App start lines skip parseSyncTime and instead use a fixed tag with the Long from
        // parseTimeMillis.
        if (line.contains("MailApplication (Main) start")) {
            this.timestampsByTag.computeIfAbsent("MailApplication(Main)_start", new ValueMapper(8));
            List notiList = (List)this.timestampsByTag.get("MailApplication(Main)_start");
            Objects.requireNonNull(notiList);
            notiList.add(0, Long.valueOf(TestActivity.parseTimeMillis(line)));
        }
        if (line.contains("MailApplication (Remote) start")) {
            this.timestampsByTag.computeIfAbsent("MailApplication(Remote)_start", new ValueMapper(9));
            List notiList = (List)this.timestampsByTag.get("MailApplication(Remote)_start");
            Objects.requireNonNull(notiList);
            notiList.add(0, Long.valueOf(TestActivity.parseTimeMillis(line)));
        }
        // Keyword lists are rebuilt on every call; a line holding two keywords yields two entries.
        ArrayList keywords = new ArrayList();
        keywords.add("WorkManager cancel");
        keywords.add("register token from background");
        keywords.add("Login cookie is recovered");
        keywords.add("Refresh 토큰이 변경됨");
        keywords.add("[mobile Login] onLoginFail refreshIfNeed");
        keywords.add("setAccount ");
        keywords.add("setDaumAccountInfo create loginInfo:");
        keywords.add("[Push] invalid account=");
        Iterator iterator2 = keywords.iterator();
        while (iterator2.hasNext()) {
            String keyword = (String)iterator2.next();
            if (line.contains(keyword)) {
                // Each entry is substring(7, 19), meaning characters 7 to 18 of the line, then a
                // space, then the line from the keyword onward. A matching line must be at least
                // 19 characters long, or substring throws.
                this.accountLogs.add(0, line.substring(7, 19) + " " + line.substring(line.indexOf(keyword)));
            }
        }
        ArrayList keywords2 = new ArrayList();
        keywords2.add("MailCrash:");
        keywords2.add("can not enter here twice");
        keywords2.add("startForegroundService() not allowed");
        keywords2.add("java.io.InterruptedIOException:");
        Iterator iterator3 = keywords2.iterator();
        while (iterator3.hasNext()) {
            String keyword = (String)iterator3.next();
            if (line.contains(keyword)) {
                // Same slicing as accountLogs, applied to crash and failure markers.
                this.mailCrashLogs.add(0, line.substring(7, 19) + " " + line.substring(line.indexOf(keyword)));
            }
        }
        if (line.contains("onMessageReceived recvTime(") && line.contains("), sentTime")) {
            // The offsets 27, 9 and 8 are the lengths of the markers they skip. Example:
            // recvTime(4200) with sentTime(150) gives "150ms (wasp->fcm) 4200ms (fcm->device)",
            // which is kept because 4200 is at least 3000; 900 and 150 would be dropped.
            String substring = line.substring(line.indexOf("onMessageReceived recvTime(") + 27, line.indexOf("), sentTime"));
            String substring2 = line.substring(line.indexOf("sentTime(") + 9, line.indexOf("),("));
            String substring3 = line.substring(line.indexOf("subject=") + 8, line.indexOf(", mailId="));
            // Numbers that fail to parse are printed, and the line adds nothing to delayedLogs.
            try {
                if (Long.parseLong(substring) >= 3000L || Long.parseLong(substring2) >= 3000L) {
                    this.delayedLogs.add(substring2 + "ms (wasp->fcm) " + substring + "ms (fcm->device) delayed with [" + substring3 + "] at " + DateFormats.formatDateTime(TestActivity.parseTimeMillis(line)));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Counts every onMessageReceived line, delayed or not.
        if (line.contains("onMessageReceived")) {
            Logger2.printLog(Log.VERBOSE, "TestActivity", "gcmCount " + line);
            this.pushCounts.gcmCount++;
        }
        if (line.contains("[PUSH] ignored by keyword")) {
            Logger2.printLog(Log.VERBOSE, "TestActivity", "ignoreKeyword " + line);
            this.pushCounts.ignoreKeywordCount++;
        }
        if (line.contains("[PUSH] ignored by not allowed folder")) {
            Logger2.printLog(Log.VERBOSE, "TestActivity", "ignoreFolder " + line);
            this.pushCounts.ignoreFolderCount++;
        }
        // Counted without the verbose echo that most other counters print.
        if (line.contains("timeFromPushed = ")) {
            this.pushCounts.pushedCount++;
        }
        // The marker uses the string form of NotificationType.CONFIRM, and the next check uses
        // that of NEW_MAIL_DAUM.
        if (line.contains("[push] " + NotificationType.CONFIRM + " message notify")) {
            Logger2.printLog(Log.VERBOSE, "TestActivity", "confirmPush " + line);
            this.pushCounts.confirmPushCount++;
        }
        if (line.contains("[push] " + NotificationType.NEW_MAIL_DAUM + " message notify")) {
            this.pushCounts.newMailCount++;
        }
        if (line.contains("duplication push=")) {
            Logger2.printLog(Log.VERBOSE, "TestActivity", "duplication " + line);
            this.pushCounts.duplicationCount++;
        }
        // The same marker is an accountLogs keyword, so such a line is both listed and counted.
        if (line.contains("[Push] invalid account=")) {
            Logger2.printLog(Log.VERBOSE, "TestActivity", "badUser " + line);
            this.pushCounts.badUserCount++;
        }
        if (line.contains("[Push] onNewToken")) {
            this.pushCounts.newTokenCount++;
        }
        // Returns Unit to meet the Kotlin Function3 contract; callers get no result from it.
        return Unit.INSTANCE;
    }
}
