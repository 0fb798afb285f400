/*
 * Migrates the settings of every account to per-folder push settings. needMigration returns true
 * as soon as any account's settings still report that they need the folder push migration.
 * migration then converts each account unless an attached condition asks to ignore it, in which
 * case it returns false so the runner logs a skip. setComplete stores nothing, so needMigration
 * alone decides whether the work runs again.
 */
package net.daum.android.solmail.activity.migration;

import android.content.Context;

import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;

public class MigrationForSeparateFolderPushSetting implements IMigrationWork {

    /**
     * Stays null until setCondition is called; while null, migration always converts the accounts.
     */
    IMigrationCondition condition;

    @Override
    public String migrationName() { return "PushSettingMigration"; }

    @Override
    public boolean needMigration(Context context) {
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (account.getSettings().needFolderPushSettingMigration()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean migration(Context context) throws Exception {
        if (condition != null && condition.ignoreCondition()) {
            return false;
        }
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                account.getSettings().migrationToFolderPushSetting();
            }
        }
        return true;
    }

    @Override
    public void setComplete(Context context) {
    }

    @Override
    public void setCondition(IMigrationCondition condition) {
        this.condition = condition;
    }

}
