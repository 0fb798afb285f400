/*
 * Copies stored preferences into the preference provider while PreferenceUtils reports it
 * unsupported: first the named default groups, then the file of each account AccountManager
 * currently holds. migration returns false without work when the condition vetoes it, and
 * setComplete marks the migration done.
 */
package net.daum.android.solmail.activity.migration;

import android.content.Context;

import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.util.PreferenceUtils;

public class MigrationForPreferenceDB implements IMigrationWork {

    IMigrationCondition condition;

    private final String tag = "MigrationForPreferenceDB";

    @Override
    public boolean needMigration(Context context) {
        // Work is needed only while isSupportPreferenceProvider returns false.
        boolean hasSupported = PreferenceUtils.isSupportPreferenceProvider(context);
        return !hasSupported;
    }

    @Override
    public void setCondition(IMigrationCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean migration(Context context) throws Exception {
        if (condition != null && condition.ignoreCondition()) {
            return false;
        }
        // default prefercense db 값은 migration 을 하고
        PreferenceUtils.migrationDefaultKey(context, "campaign");
        PreferenceUtils.migrationDefaultKey(context, "evaluate");
        PreferenceUtils.migrationDefaultKey(context, "guide");
        PreferenceUtils.migrationDefaultKey(context, "default");
        PreferenceUtils.migrationDefaultKey(context, "migration");

        // application 그리고 각 계정별 file 에 저장된 값도 migration 을 수행한다.
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        // Account files are named from the account id, so only currently registered accounts are
        // migrated.
        for (Account account : accounts) {
            PreferenceUtils.migrationAccountKey(context, AccountSettings.getEnvAccountFileName(account.getId()));
        }
        return true;
    }

    @Override
    public void setComplete(Context context) {
        // migration 완료 flag 를 설정한다.
        PreferenceUtils.setMigrated(context, true);
    }

    @Override
    public String migrationName() {
        return "PreferenceDB";
    }

}
