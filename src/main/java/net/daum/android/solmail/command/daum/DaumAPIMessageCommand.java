/*
 * Finds a sent-folder message for an account, first in the local database and, if it is not there,
 * by syncing it from the server. The key depends on the account: accounts with Cinnamon incoming
 * mail look up by mid, others by uid. Both lookups are made within that account's DaumSentFolder.
 * setParams must supply uid and mid before action runs.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.MailException;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.sync.imap.SyncManager;

public class DaumAPIMessageCommand extends DaumAPICommand<SMessage> {
    public DaumAPIMessageCommand(Context context, Account account) {
        super(context, account);
    }

    public DaumAPIMessageCommand(Context context, long accountId) {
        super(context, accountId);
    }

    public @Override SMessage action(Context context, Bundle params) throws Exception {
        long uid = params.getLong("uid");
        String mid = params.getString("mid");
        Account account = getAccount();

        SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), DaumSentFolder.class);

        SMessage sMessage;

        // The local lookup comes first, so a stored copy avoids any network work.
        if (account.isIncomingCinnamon()) {
            sMessage = MessageDAO.getInstance().getMessageByMID(context, account.getId(), folder.getId(), mid);
        } else {
            sMessage = MessageDAO.getInstance().getMessageByUID(context, account.getId(), folder.getId(), uid);
        }

        if (sMessage == null) {
            // The sync manager is created for this one fetch and destroyed in finally, even when
            // syncMessage throws. Errors from destroy are swallowed so they cannot replace the
            // sync result or its exception.
            SyncManager syncManager = SyncManagerFactory.create(context, getAccount(), 14, false);
            try {
                if (account.isIncomingCinnamon()) {
                    sMessage = syncManager.syncMessage(folder, mid);
                } else {
                    sMessage = syncManager.syncMessage(folder, uid);
                }
            } finally {
                try {
                    syncManager.destroy();
                } catch (Exception e2) {
                }
            }
            // When neither the database nor the sync finds the message, callers get a
            // MailException with code 1404 instead of a null message.
            if (sMessage == null) {
                throw new MailException(1404, "No Message");
            }
        }
        return sMessage;
    }

    public DaumAPIMessageCommand setParams(String folderName, long uid, String mid) {
        Bundle params = new Bundle();
        params.putString("folderName", folderName);
        params.putLong("uid", uid);
        params.putString("mid", mid);
        setParams(params);
        return this;
    }

}
