/*
 * Holds the shared ExpireValidator, built with one ExpireRule per PrefKey naming a preference key
 * and an interval. Positive intervals are milliseconds, while -2 and -3 select the once-a-day and
 * once-per-validator checks in ExpireValidator.isExpired.
 */
package app.ui;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class ExpireConfig {

  /**
   * Volatile so a replacement validator assigned on one thread is seen by others.
   */
  public static volatile ExpireValidator config = ExpireConfig.defaultConfig();

  private static ExpireValidator defaultConfig() {
    ExpireValidator config = new ExpireValidator();
    HashMap<PrefKey, ExpireRule> rules = new HashMap<>();
    config.rules = rules;
    config.checkedFlags = new HashMap<>();
    // TimeUnit.DAYS.toMillis(1) gives 86,400,000 ms; the four-hour rule below gives 14,400,000.
    rules.put(PrefKey.KEY_STATISTICS_SETTING, new ExpireRule("user_setting_last_update_time", TimeUnit.DAYS.toMillis(1)));
    rules.put(PrefKey.KEY_INTERVAL_CHECK_FAVICON, new ExpireRule("faviconLastCalled_v4", TimeUnit.HOURS.toMillis(4)));
    rules.put(PrefKey.KEY_IGNORE_TIME_FOR_DATA_SAVER, new ExpireRule("dataRestrictedPopupIgnore", TimeUnit.DAYS.toMillis(1)));
    rules.put(PrefKey.KEY_DEVICE_ID_CLEANUP_PERIOD, new ExpireRule("deivceIDCleanUpPeriod", TimeUnit.DAYS.toMillis(3)));
    rules.put(PrefKey.KEY_PUSH_LAST_REGISTERED_INTERVAL, new ExpireRule("lastTokenRegisteredDate", TimeUnit.HOURS.toMillis(12)));
    rules.put(PrefKey.KEY_CHECK_BASIC_SETTING_INTERVAL, new ExpireRule("key_check_premium_setting_interval", -2));
    rules.put(PrefKey.KEY_CHECK_HERA_SETTING_INTERVAL, new ExpireRule("key_check_hera_setting_interval", -3));
    return config;
  }

}
