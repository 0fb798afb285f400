/*
 * Keys into ExpireValidator's rules; the default config gives each one an ExpireRule.
 */
package app.ui;

public enum PrefKey {
  KEY_STATISTICS_SETTING,
  KEY_INTERVAL_CHECK_FAVICON,
  KEY_IGNORE_TIME_FOR_DATA_SAVER,
  KEY_DEVICE_ID_CLEANUP_PERIOD,
  KEY_PUSH_LAST_REGISTERED_INTERVAL,
  KEY_CHECK_BASIC_SETTING_INTERVAL,
  KEY_CHECK_HERA_SETTING_INTERVAL
}
