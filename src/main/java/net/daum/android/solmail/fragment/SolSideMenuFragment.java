/*
 * Sets the side-menu folder rules for generic accounts, and changes them when the inherited
 * account receives mail over POP3. Default and second-tier membership use exact class matches
 * against two ordered arrays. For POP3 accounts the All, Self and Archive folders are left out of
 * the default set, and Archive is left out of the second tier. execute only asks for confirmation
 * before emptying trash or spam.
 */
package net.daum.android.solmail.fragment;

import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SelfFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;

public class SolSideMenuFragment extends SideMenuFragment {

    public static final Class[] DefaultFolderOrder = {
            AllFolder.class, InboxFolder.class, SelfFolder.class, SentFolder.class, ArchiveFolder.class, DraftsFolder.class,
            SpamFolder.class, TrashFolder.class
    };
    /**
     * The tail of DefaultFolderOrder, from ArchiveFolder onward.
     */
    public static final Class[] SecondDefaultFolderOrder = {
            ArchiveFolder.class, DraftsFolder.class, SpamFolder.class, TrashFolder.class
    };

    @Override
    protected Class[] getFolderOrderList() { return DefaultFolderOrder; }


    public static SolSideMenuFragment newInstance() {
        SolSideMenuFragment f = new SolSideMenuFragment();
        return f;
    }

    @Override
    protected boolean is2NdDefaultFolder(SFolder folder) {
        for (Class folderClass : SecondDefaultFolderOrder) {
            if (folderClass == folder.getClass()) {
                // For a POP3 account, a matched ArchiveFolder returns false, while Drafts, Spam
                // and Trash still return true.
                if (!account.isIncomingPop3()) return true;

                return !(folder instanceof ArchiveFolder);
            }
        }
        return false;
    }

    @Override
    protected boolean isDefaultFolder(SFolder folder) {
        for (Class folderClass : DefaultFolderOrder) {
            if (folderClass == folder.getClass()) {
                // For a POP3 account, InboxFolder returns true and AllFolder returns false. A
                // non-POP3 account accepts every listed class.
                if (account.isIncomingPop3()) return !(folder instanceof AllFolder) && !(folder instanceof SelfFolder) && !(folder instanceof ArchiveFolder);

                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(SFolder currentFolder) {
        boolean needToConfirm = false;

        // The instanceof checks also accept subclasses, unlike the exact-class checks used for the
        // folder order.
        if (currentFolder instanceof TrashFolder || currentFolder instanceof SpamFolder) {
            needToConfirm = true;
        }

        if (needToConfirm) {
            confirmEmptyFolder(currentFolder);
        }
    }

}
