/*
 * Callback for either refreshing the folder list or choosing one folder of an account.
 */
package app.mail.folder;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

public interface FolderActionListener {

    void onRefresh();
    void onAccountFolder(Account account, SFolder folder);
}
