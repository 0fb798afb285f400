/*
 * Copies legacy settings from the default SharedPreferences file into the app's own preference
 * stores, guarded by the envMigration flag. needMigration reads that flag, migration runs
 * EnvMigrationManagerProxy.migrationEnv unless the condition vetoes it, and setComplete stores
 * false. The proxy reads old values from defaultPrefs, and each helper copies a key only when the
 * new store lacks it and the old store has it, so values already in the new store are kept.
 * migrationAccountEnv does the same per account, writing into the account's own file and
 * converting old push and sync settings into current codes.
 */
package net.daum.android.solmail.activity.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;

/**
 * 이전 Environment Manager 의 환경설정 값을 PreferenceManager 로 변경
 *
 */
public class MigrationForLegacyEnvManager implements IMigrationWork {

    /**
     * Optional veto set through setCondition; null lets migration run without a check.
     */
    IMigrationCondition condition;

    @Override
    public void setCondition(IMigrationCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean needMigration(Context context) {
        // The flag defaults to true, so the work counts as needed until setComplete has stored
        // false.
        return PreferenceUtils.getBooleanSharedPreference(context, "envMigration", true);
    }

    @Override
    public boolean migration(Context context) throws Exception {
        if (condition != null && condition.ignoreCondition()) {
            // A vetoed run does no copying and returns false instead of true.
            return false;
        }
        // Only global settings are copied here; per-account settings go through
        // migrationAccountEnv on a proxy instance.
        new EnvMigrationManagerProxy(context).migrationEnv(context);
        return true;
    }

    @Override
    public void setComplete(Context context) {
        PreferenceUtils.putSharedPreference(context, "envMigration", false);
    }

    @Override
    public String migrationName() {
        return "legacyEnvManager";
    }

    public static class EnvMigrationManagerProxy {
        private final String logTag = "MigrationSetting";
        private final String syncMinuteKey="syncMinute";
        /**
         * Source of legacy values; the proxy only reads from it.
         */
        private SharedPreferences defaultPrefs;
        /**
         * Used only to test whether a global key already exists; writes go through
         * PreferenceUtils.
         */
        private SharedPreferences appPrefs;

        public EnvMigrationManagerProxy(Context context) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            appPrefs = PreferenceUtils.getPreference(context);
        }

        public void migrationEnv(Context context) {
            LogUtils.i(logTag, "[migration] env migrationEnv");
            // Each setting is copied in its own try block, so a failing key is logged and the rest
            // still run.
            migrateBooleanSetting(context, "displayPreview");
            // 다음 앱이 업데이트된 경우 guide 의 firstRunning 값을 false 로 설정
            if (AppProperties.getApplicationType() == ApplicationType.DAUM && isUpdated()) {
                PreferenceUtils.putSharedPreference(context, "guide", "firstRunning", false);
            }
            migrateIntSetting(context, "rotation", 0);
            migrateBooleanSetting(context, "displayImage");
            migrateIntSetting(context, "readSize", 0);
            migrateIntSetting(context, "fontTheme", 1);
            try {
                // downPath is a string with no global string helper, so it is copied inline with
                // the same exists-checks.
                if (needMigrationOldKey("downPath")) {
                    String value = defaultPrefs.getString("downPath", "");
                    LogUtils.v(logTag, "[migration] migrationSettingKey old downPath migration " + value);
                    PreferenceUtils.putSharedPreference(context, "downPath", value);
                }
            } catch (Throwable t) {
                LogUtils.exception(logTag, "[migration] migrationSettingKey fail", t);
            }
        }

        /**
         * Per-account values are written to the file named from the account id, while prefixed
         * legacy keys are looked up as the account uid plus an underscore plus the key.
         */
        public void migrationAccountEnv(Context context, Account account) {
            String fileName = AccountSettings.getEnvAccountFileName(account.getId());
            LogUtils.i(logTag, "[migration] DAUM migrationAccountEnv " + LogUtils.getMaskedEmail(account.getDisplayName()));

            // 이전 설정에서 푸시를 사용하지 않았으면 푸시 메일 상태를 2 로 설정
            if (defaultPrefs.contains(account.getUid() + "_usePush") && !defaultPrefs.getBoolean(account.getUid() + "_usePush", true)) {
                if (!PreferenceUtils.hasKey(context, fileName, "pushMailStatus")) {
                    account.getSettings().setUsePushMailStatus(2);
                }
                if (!PreferenceUtils.hasKey(context, fileName, "pushReceiveConfirm")) {
                    PreferenceUtils.putSharedPreference(context, AccountSettings.getEnvAccountFileName(account.getId()), "pushReceiveConfirm", false);
                }
            } else {

                // Nothing changes when the account file already has a status or the legacy file
                // never stored the _pushMail key.
                if (PreferenceUtils.hasKey(context, fileName, "pushMailStatus")
                        || !defaultPrefs.contains(account.getUid() + "_pushMail")) {

                    LogUtils.i(logTag, "Account: checkPush KEY_PUSH_MAIL_STATUS=TRUE || KEY_PUSH_USE=FALSE ");
                } else {
                    boolean usePushMail = defaultPrefs.getBoolean(account.getUid() + "_pushMail", true);
                    LogUtils.i(logTag, "Account: checkPush KEY_PUSH_MAIL_STATUS=FASLE ,KEY_PUSH_MAIL=TRUE usePush=TRUE, usePushMail:" + usePushMail);

                    if (usePushMail) {
                        // A _pushFrom of 1, or none stored, gives status 0 and any other value
                        // gives 1; push mail turned off gives 2.
                        int pushType = defaultPrefs.getInt(account.getUid() + "_pushFrom", 1);
                        if (pushType == 1) {
                            account.getSettings().setUsePushMailStatus(0);
                        } else {
                            account.getSettings().setUsePushMailStatus(1);
                        }
                    } else {
                        account.getSettings().setUsePushMailStatus(2);
                    }
                }
                // Copied from the uid-prefixed key only on this branch; the branch above already
                // wrote false when the key was absent.
                migrateAccountBooleanSetting(context, account, "pushReceiveConfirm", true, true);
            }
            // withPrefix true reads the uid-prefixed legacy key; false reads the bare key shared
            // by all accounts and copies it into each account file.
            migrateAccountBooleanSetting(context, account, "useSign", false, true);
            migrateAccountStringSetting(context, account, "sign", "", true);
            migrateAccountBooleanSetting(context, account, "pushDenyUse", false, false);
            migrateAccountStringSetting(context, account, "pushDenyTime", "", false);

            try {
                // pushType comes from one global legacy key and is written into the account file
                // under the same name.
                if (needMigrationOldAccountKey(context, AccountSettings.getEnvAccountFileName(account.getId()), "pushType", "pushType")) {
                    int value = defaultPrefs.getInt("pushType", 0);
                    LogUtils.v(logTag, "[migration] migrationAccountSettingKey old pushType migration -> " + account.getDisplayName());
                    PreferenceUtils.putSharedPreference(context, AccountSettings.getEnvAccountFileName(account.getId()), "pushType", value);
                }
            } catch (Throwable t) {
                LogUtils.exception(logTag, "[migration] migrationAccountSettingKey fail", t);
            }

            migrateAccountStringSetting(context, account, "pushSoundUri", "", false);

            // 이전 동기화 주기(분)를 syncIntervalType 값으로 변환
            if (!PreferenceUtils.hasKey(context, fileName, "syncIntervalType") && defaultPrefs.contains(syncMinuteKey)) {
                int usePush = defaultPrefs.getInt(syncMinuteKey, 0);
                LogUtils.i(logTag, "Account: checkSyncInterval KEY_SYNC_INTERVAL_TYPE=FASLE ,KEY_SYNC_MINUTE=TRUE, usePush : " + usePush);
                int type = 0;
                // Minutes map to types 0 to 0, 10 to 2, 30 to 3, 60 to 4, 180 to 5, 360 to 6, 720
                // to 7 and 1440 to 8; any other value, such as 15, matches no case and keeps type
                // 0.
                switch (usePush) {
                    case 0:
                        type = 0;
                        break;
                    case 10:
                        type = 2;
                        break;
                    case 30:
                        type = 3;
                        break;
                    case 60:
                        type = 4;
                        break;
                    case 180:
                        type = 5;
                        break;
                    case 360:
                        type = 6;
                        break;
                    case 720:
                        type = 7;
                        break;
                    case 1440:
                        type = 8;
                        break;
                }

                account.getSettings().setSyncIntervalType(type);
            } else {
                LogUtils.i(logTag, "Account: checkSyncInterval KEY_SYNC_INTERVAL_TYPE=TRUE || KEY_SYNC_MINUTE=FALSE ");
            }
        }

        /**
         * Copies one string when the account file lacks key and the legacy file has oldKey; errors
         * are logged, not rethrown, so the caller continues.
         */
        private void migrateAccountStringSetting(Context context, Account account, String key, String defaultValue, boolean withPrefix) {
            try {
                String oldKey = key;
                if (withPrefix) {
                    oldKey = account.getUid() + "_" + key;
                }
                if (needMigrationOldAccountKey(context, AccountSettings.getEnvAccountFileName(account.getId()), key, oldKey)) {
                    String value = defaultPrefs.getString(oldKey, defaultValue);
                    LogUtils.v(logTag, "[migration] migrationAccountSettingKey old " + key + " migration -> " + account.getDisplayName());
                    PreferenceUtils.putSharedPreference(context, AccountSettings.getEnvAccountFileName(account.getId()), key, value);
                }
            } catch (Throwable t) {
                LogUtils.exception(logTag, "[migration] migrationAccountSettingKey fail", t);
            }
        }

        /**
         * Boolean counterpart of migrateAccountStringSetting, with the same key and error rules.
         */
        private void migrateAccountBooleanSetting(Context context, Account account, String key, boolean defaultValue, boolean withPrefix) {
            try {
                String oldKey = key;
                if (withPrefix) {
                    oldKey = account.getUid() + "_" + key;
                }
                if (needMigrationOldAccountKey(context, AccountSettings.getEnvAccountFileName(account.getId()), key, oldKey)) {
                    boolean value = defaultPrefs.getBoolean(oldKey, defaultValue);
                    LogUtils.v(logTag, "[migration] migrationAccountSettingKey old " + key + " migration -> " + account.getDisplayName());
                    PreferenceUtils.putSharedPreference(context, AccountSettings.getEnvAccountFileName(account.getId()), key, value);
                }
            } catch (Throwable t) {
                LogUtils.exception(logTag, "[migration] migrationAccountSettingKey fail", t);
            }
        }


        private void migrateIntSetting(Context context, String key, int defaultValue) {
            try {
                if (needMigrationOldKey(key)) {
                    int value = defaultPrefs.getInt(key, defaultValue);
                    LogUtils.v(logTag, "[migration] migrationSettingKey old " + key + " migration " + value);
                    PreferenceUtils.putSharedPreference(context, key, value);
                }
            } catch (Throwable t) {
                LogUtils.exception(logTag, "[migration] migrationSettingKey fail", t);
            }
        }

        /**
         * Unlike the int helper, the fallback value is fixed at true.
         */
        private void migrateBooleanSetting(Context context, String key) {
            try {
                if (needMigrationOldKey(key)) {
                    boolean value = defaultPrefs.getBoolean(key, true);
                    LogUtils.v(logTag, "[migration] migrationSettingKey old " + key + " migration " + value);
                    PreferenceUtils.putSharedPreference(context, key, value);
                }
            } catch (Throwable t) {
                LogUtils.exception(logTag, "[migration] migrationSettingKey fail", t);
            }
        }

        /**
         * True only when appPrefs lacks the key and defaultPrefs has it, so an existing new value
         * is never overwritten.
         */
        private boolean needMigrationOldKey(String key) {
            if (!appPrefs.contains(key) && defaultPrefs.contains(key)) {
                LogUtils.i(logTag, "[migration] needMigrationOldKey [" + key + "] = true");
                return true;
            } else {
                LogUtils.i(logTag, "[migration] needMigrationOldKey [" + key + "] = false");
                return false;
            }
        }

        private boolean needMigrationOldAccountKey(Context context, String preferenceName, String key, String oldKey) {
            // MODE_MULTI_PROCESS makes Android reload the account file if another process changed
            // it, before the existence check.
            SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
            if (!preferences.contains(key) && defaultPrefs.contains(oldKey)) {
                LogUtils.i(logTag, "[migration] " + preferenceName + " needMigrationOldAccountKey [" + key + "] = true");
                return true;
            } else {
                LogUtils.i(logTag, "[migration] " + preferenceName + " needMigrationOldAccountKey [" + key + "] = false" + " newKey(" + key + "):" + preferences.contains(key) + ", oldKey(" + oldKey + "):" + defaultPrefs.contains(oldKey));
                return false;
            }
        }

        /**
         * @return 이전 설정에 guideLayerHome 값이 있으면 true, 아닐경우 false
         */
        public boolean isUpdated() {
            // The presence of guideLayerHome is the only sign used to treat the install as an
            // update.
            if (defaultPrefs.contains("guideLayerHome")) {
                return true;
            }
            return false;
        }
    }
}
