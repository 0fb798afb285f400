/*
 * Decides whether a per-key action is due, using the rule found for the key in rules. Interval
 * rules compare the stored last time with now; -2 rules allow one check per UTC day and record the
 * time inside isExpired itself; -3 rules allow one check per validator through checkedFlags.
 * updateTimestamp runs the check and, when due, stores the current time under the rule's key.
 */
package app.ui;

import android.util.Log;
import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.daum.android.mail.MailApplication;

import app.mail.util.MailUtils;
import app.preference.PreferenceUtils;

/**
 * ExpireValidator - 만료일을 체크해주는 유틸 클래스 이다.
 */
public final class ExpireValidator {
  public HashMap<PrefKey, ExpireRule> rules;

  public HashMap<String, Boolean> checkedFlags;

  /**
   * The key must have a rule in rules, since its entry is read before any check.
   */
  public final boolean isExpired(final PrefKey key) {
    final String pref = rules.get(key).key;
    boolean isExpired = false;
    if (rules.get(key).intervalMillis == -2) {
      boolean alreadyCalledToday = ExpireValidator.alreadyCheckedToday(pref);
      if (!alreadyCalledToday) {
        PreferenceUtils.putLong(MailUtils.getInstance().getApplicationContext(), "default", pref, System.currentTimeMillis());
        isExpired = true;
      } else {
        isExpired = false;
      }
    } else if (rules.get(key).intervalMillis == -3) {
      // The first query per key sets the flag and reports expired; later calls return false while
      // the flag stays true, and the map lives only in memory.
      if (checkedFlags.get(pref) == null) {
        checkedFlags.put(pref, true);
        isExpired = true;
      } else {
        isExpired = !Boolean.TRUE.equals(checkedFlags.get(pref));
      }
    } else {
      long lastCalled = PreferenceUtils.getLong(MailUtils.getInstance().getApplicationContext(), pref);
      // Strict comparison: with a four-hour interval, a last time exactly four hours ago is not
      // expired, five hours ago is.
      boolean calledEarlierThanExpired = System.currentTimeMillis() - lastCalled > rules.get(key).intervalMillis;
      if (calledEarlierThanExpired) {
        Logger2.printLog(Log.VERBOSE, "ExpireValidator", key + " is expired");
        isExpired = true;
      } else {
        isExpired = false;
      }
    }
    return isExpired;
  }

  public final void updateTimestamp(final PrefKey key) {
    // For -2 and -3 rules this call already records the check by itself.
    boolean isExpired = this.isExpired(key);
    if (isExpired) {
      Logger2.printLog(Log.VERBOSE, "ExpireValidator", key + " is updated");
      if (rules.get(key) != null) {
        MailApplication application = MailUtils.getInstance();
        ExpireRule expireRule = rules.get(key);
        PreferenceUtils.putLong(application, expireRule.key, System.currentTimeMillis());
      }
    }

  }

  private static boolean alreadyCheckedToday(final String pref) {
    Context context = MailUtils.getInstance(
      )
      .getApplicationContext();
    long lastCalled = PreferenceUtils.getLong(context, "default", pref, -1L);
    long today = System.currentTimeMillis();
    // Whole days since the epoch in UTC; the -1 default truncates to day 0, so a key never written
    // counts as not yet checked today.
    long lastCalledDay = TimeUnit.MILLISECONDS.toDays(lastCalled);
    long todayTime = TimeUnit.MILLISECONDS.toDays(today);

    Logger2.printLog(Log.DEBUG, "ExpireValidator", "[alreadyCheckedToday] lastCheckDay : " + lastCalledDay + ", today : " + todayTime);

    boolean passedOneDay = true;
    if (lastCalledDay < todayTime) {
      passedOneDay = false;
    }

    return passedOneDay;
  }
}
