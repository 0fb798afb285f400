/*
 * Callback for history sync: one method syncs an account's folders, the other updates a local
 * folder from its remote IMAP folder.
 */
package net.daum.android.solmail.sync;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.base.SFolder;

public interface IHistoryCallback {
    void syncFolder(Context context, Account account);
    void updateFolder(Context context, Account account, SFolder folder, IMAPFolder remoteFolder);
}
