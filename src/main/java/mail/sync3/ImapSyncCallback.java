/*
 * Declares two IMAP sync callbacks: one per folder, which receives both the stored folder and its
 * IMAP folder, and one per account.
 */
package mail.sync3;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

public interface ImapSyncCallback {
    void onFolderSynced(Context context, Account account, SFolder folder, IMAPFolder imapFolder);
    void onAccountSynced(Context context, Account account);
}
