/*
 * Copies preference values left by an earlier app configuration into the current settings.
 * migrationEnv moves the display, rotation, reading-size and font settings and the download path
 * through MigrationPrefs. In a Daum build it also marks the first-run guide as done when the old
 * guide flag exists. The two account methods hand one account's old settings to
 * MigrationPrefs.migrateAccountSetting. The SOL variant does nothing unless the app type is SOL,
 * while the Daum variant runs in any build.
 */
package net.daum.android.solmail.env;

import android.content.Context;

import java.util.Properties;

import net.daum.android.solmail.MailProperties;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;

/**
 * Env manager
 *
 * 이전 환경설정을 현재 설정으로 migration 한다.
 */
public class EnvMigrationManager {

	private final String preferenceName = "MigrationSetting";

	public EnvMigrationManager() {

	}

	public static void migrationEnv(Context context, Properties accountPreferences) {
		MigrationPrefs migrationPrefs = new MigrationPrefs(context);
		LogUtils.i("MigrationSetting", "DAUM  migrationEnv");

		migrationPrefs.migrateSetting(context, "displayPreview");

		// 이전 설정에 가이드 레이어 기록이 있으면 최초 실행 가이드를 생략
		if(MailProperties.getApplicationType() == ApplicationType.DAUM && migrationPrefs.prefs.contains("guideLayerHome")){
			// This runs whenever the old prefs contain guideLayerHome at all; the stored value
			// itself is never read.
			PreferenceUtils.putSharedPreference(context, "guide", "firstRunning", false);
		}

		migrationPrefs.migrateSetting(context, "rotation", 0);
		migrationPrefs.migrateSetting(context, "displayImage");
		migrationPrefs.migrateSetting(context, "readSize", 0);
		migrationPrefs.migrateSetting(context, "fontTheme", 1);

		// Only the download path step is wrapped here, so a failure in it is logged and the method
		// still returns normally; exceptions from the earlier calls are not caught in this method.
		try {
			if(migrationPrefs.hasSetting("downPath")) {
				String storedPath = migrationPrefs.prefs.getString("downPath", "");
				LogUtils.i("MigrationSetting", "-- old downPath migration " + storedPath);
				PreferenceUtils.putSharedPreference(context, "downPath", storedPath);
			}
		} catch (Throwable t) {
			LogUtils.w("MigrationSetting", "migrationSettingKey fail", t);
		}

	}

	public static void solMigrationAccountEnv(Context context, String loginId, Account account) {
		if (MailProperties.getApplicationType() == ApplicationType.SOL) {
			MigrationPrefs migrationPrefs = new MigrationPrefs(context);
			// For any other app type this call is skipped and the account keeps its current
			// settings.
			migrationPrefs.migrateAccountSetting(context, loginId, account);
		}
	}

	public static void daumMigrationAccountEnv(Context context, String loginId, Account account) {
		MigrationPrefs migrationPrefs = new MigrationPrefs(context);
		migrationPrefs.migrateAccountSetting(context, loginId, account);
	}
	
}
