/*
 * Sets the Daum account's side-menu folder rules for the shared side menu. A folder counts as
 * default or second-tier only when its runtime class matches an entry in one of two ordered class
 * arrays exactly. An empty reserve folder is dropped from the default set. execute runs the action
 * for a tapped folder: it opens the sent-notification view, starts a write-to-self, or asks before
 * emptying a trash or spam folder.
 */
package net.daum.android.solmail.fragment;

import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.util.ActivityUtils;

public class DaumSideMenuFragment extends SideMenuFragment {

    /**
     * Returned by getFolderOrderList. Matching uses class equality, so a subclass of a listed
     * folder does not match.
     */
    public static final Class[] DefaultFolderOrder = {
            DaumAllFolder.class, InboxFolder.class, DaumSelfFolder.class, DaumSentFolder.class, ArchiveFolder.class, DraftsFolder.class,
            DaumReserveFolder.class, DaumSpamFolder.class, TrashFolder.class
    };
    /**
     * The tail of DefaultFolderOrder, from ArchiveFolder onward, used for the second-tier check.
     */
    public static final Class[] SecondDefaultFolderOrder = {
            ArchiveFolder.class, DraftsFolder.class, DaumReserveFolder.class, DaumSpamFolder.class, TrashFolder.class
    };

    public static DaumSideMenuFragment newInstance() {
        DaumSideMenuFragment f = new DaumSideMenuFragment();
        return f;
    }

    @Override
    protected Class[] getFolderOrderList() {
        return DefaultFolderOrder;
    }


    @Override
    protected boolean is2NdDefaultFolder(SFolder folder) {
        for (Class folderClass : SecondDefaultFolderOrder) {
            if (folderClass == folder.getClass()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isDefaultFolder(SFolder folder) {
        // A DaumReserveFolder with a total count of 0 is left out of the default set, while one
        // with a count of 5 falls through to the array match and counts.
        if (folder.getClass() == DaumReserveFolder.class && folder.getTotalCount() == 0) {
            return false;
        }

        for (Class folderClass : DefaultFolderOrder) {
            if (folderClass == folder.getClass()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(SFolder currentFolder) {
        boolean needToConfirm = false;
        if (currentFolder instanceof DaumSentFolder) {
            // A new DaumSentNotiFolder is created and given the sent folder's account id, so
            // goFolder opens the notification view for the same account.
            SFolder daumNotiFolder = SFolderFactory.getNewFolderInstance(DaumSentNotiFolder.class);
            daumNotiFolder.setAccountId(currentFolder.getAccountId());
            goFolder(daumNotiFolder);

        } else if (currentFolder instanceof DaumSelfFolder) {
            // The click is logged under "writeself" before the write screen opens.
            sendClick("writeself");
            ActivityUtils.writeToMe(getActivity(), null);

        } else if (currentFolder instanceof TrashFolder || currentFolder instanceof DaumSpamFolder) {
            needToConfirm = true;
        } else if (currentFolder instanceof TrashFolder || currentFolder instanceof SpamFolder) {
            needToConfirm = true;
        }

        if (needToConfirm) {
            confirmEmptyFolder(currentFolder);
        }
    }

}
