package net.daum.android.solmail.util;

import java.util.HashMap;

import net.daum.android.solmail.MailApplication;
import net.daum.mf.common.BuildSettings;

/**
 * @file ExpireValidator.java
 * @desc 일정 주기별로 호출이 필요한 로직을 관리한다. 남용하지 말것
 */
public class ExpireValidator {
    /**
     * Each key must also be registered in the constructor; isExpire, update and clear throw
     * NullPointerException for a key with no entry.
     */
    public static enum Key {
        KEY_STATICSTICS_SETTING(), // 사용자 설정 통계 
        KEY_STATICSTICS_ACCOUNT(), // 사용자 계정 통계
        KEY_INTERVAL_CHECK_FAVICON, // 파비콘 캐시 유효셩 체크 
        KEY_IGNORE_TIME_FOR_DATA_SAVER, // 데이터 절약팝업 무시 시간 체크
        KEY_DEVICE_ID_CLEANUP_PERIOD, // Device ID cleanup 주기 관리
    }

    // 각종 expire 값 저장 자료구조
    HashMap<ExpireValidator.Key, ExpiryEntry> entries = new HashMap<ExpireValidator.Key, ExpiryEntry>();

    /**
     * @brief 주기별 preference 키와 호출 주기를 담는 데이터 모델
     */
    final class ExpiryEntry {
        long intervalMillis;
        String prefKey;

        public ExpiryEntry(String prefKey, long intervalMillis) {
            this.prefKey = prefKey;
            this.intervalMillis = intervalMillis;
        }
    }

    /**
     * @brief Lazy holder 패턴으로 구현한 ExpireValidator
     */
    private static final class InstanceHolder {
        private static volatile ExpireValidator instance = new ExpireValidator();
    }

    private ExpireValidator() {
        // 호출 주기 키/value로 적용 
        entries.put(Key.KEY_STATICSTICS_SETTING, new ExpiryEntry("user_setting_last_update_time", 86400000L));
        entries.put(Key.KEY_STATICSTICS_ACCOUNT, new ExpiryEntry("account_info_last_update_time", 86400000L));
        entries.put(Key.KEY_INTERVAL_CHECK_FAVICON, new ExpiryEntry("faviconLastCalled", 14400000L));
        entries.put(Key.KEY_IGNORE_TIME_FOR_DATA_SAVER, new ExpiryEntry("dataRestrictedPopupIgnore", 86400000L));
        entries.put(Key.KEY_DEVICE_ID_CLEANUP_PERIOD, new ExpiryEntry("deivceIDCleanUpPeriod", 2592000000L));
    }

    public static ExpireValidator getInstance() {
        return ExpireValidator.InstanceHolder.instance;
    }

    /**
     * @brief 호출 주기 체크 여부
     * @param key
     * @return true if 호출 주기가 지남
     */
    public boolean isExpire(Key key) {
        // The second store supplies the default when the first has no value; a stored 0 makes the
        // next check expired.
        long lastUpdateTime = PreferenceUtils.getPreference(MailApplication.getInstance()).getLong(entries.get(key).prefKey,
                PreferenceUtils.getLongSharedPreference(MailApplication.getInstance(), entries.get(key).prefKey, 0L));
        long currentTime = System.currentTimeMillis();
        long intervalMillis = entries.get(key).intervalMillis;

        // Debug builds shorten every interval to one hour so expiry can be tested.
        if (BuildSettings.getInstance().isDebug()) {
            intervalMillis = 3600000L;
        }

        // Strictly greater, so exactly one interval is not yet expired. A clock set back gives a
        // negative difference and stays unexpired.
        if ((currentTime - lastUpdateTime) > intervalMillis) {
            LogUtils.v("ExpireValidator", key + " is expired");
            return true;
        }

        return false;
    }

    /**
     * @brief 해당 주기에 대한 타이머 시작
     * @param key
     */
    public void update(Key key) {
        LogUtils.v("ExpireValidator", key + " is updated");
        // apply() writes asynchronously, but later reads in this process already see the new time.
        PreferenceUtils.getPreference(MailApplication.getInstance()).edit().putLong(entries.get(key).prefKey, System.currentTimeMillis()).apply();
    }

    /**
     * @brief 해당 주기에 대한 타이머 제거
     * @param key
     */
    public void clear(Key key) {
        for (Key k : Key.values()) {
            // A null key resets every registered timer.
            if (key == null || key == k) {
                PreferenceUtils.getPreference(MailApplication.getInstance()).edit().putLong(entries.get(k).prefKey, 0L).apply();
            }
        }
    }
}
