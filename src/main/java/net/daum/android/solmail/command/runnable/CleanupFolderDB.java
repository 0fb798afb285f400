/*
 * Reads every stored account, joins their IDs into one comma-separated string and hands it, with a
 * writable database, to the folder DAO; any exception is logged and swallowed, so the caller's
 * thread never sees it.
 */
package net.daum.android.solmail.command.runnable;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;

// Refreshes the stored folders of every account found in the local DB.
public class CleanupFolderDB implements Runnable {
    /**
     * Held weakly so a queued task does not keep the context alive; once it has been collected,
     * run does nothing.
     */
    WeakReference<Context> contextRef = null;

    public CleanupFolderDB(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void run() {
        try {
            if (contextRef.get() != null) {
                List<Account> accountList = AccountDAO.getInstance().selectAll(contextRef.get());;
                StringBuilder accountIds = new StringBuilder();
                for (Account account : accountList) {
                    accountIds.append(account.getId() + ",");
                }
                // With no accounts the builder stays empty and no refresh is made.
                if (accountIds.length() > 0) {                    
                    // Drops the trailing comma: accounts 3 and 7 build "3,7," and send "3,7".
                    String tmpStr = accountIds.substring(0, accountIds.length() - 1);
                    FolderDAO.getInstance().refreshAllByAccounts(FolderDAO.getInstance().getWritableDatabase(contextRef.get()), tmpStr);
                }                
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

}
