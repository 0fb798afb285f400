/*
 * Picks the message-list fragment for a folder and sets the application-wide attachment-filter
 * flag to match. Combined folders and the Daum sent-notification and reservation folders get their
 * own fragment classes. All other folders use the base fragment, and only the two attachment
 * folder kinds turn the flag on.
 */
package net.daum.android.solmail.factory;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.fragment.messagelist.base.NewBaseMessageListFragment;
import net.daum.android.solmail.fragment.messagelist.base.NewCombinedMessageListFragment;
import net.daum.android.solmail.fragment.messagelist.base.NewDaumReserveMessageListFragment;
import net.daum.android.solmail.fragment.messagelist.base.NewDaumSentNotiMessageListFragment;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;

public class ListFragmentFactory {
	public static NewBaseMessageListFragment create2(SFolder folder) {

		// The flag is reset first so it is true only when an attachment folder is shown; the
		// special branches below return with it false.
		MailApplication.getInstance().setAttachmentFilteredList(false);

		// The combined check comes before the class checks, so a combined folder gets the combined
		// fragment whatever its subclass.
		if(folder.isCombined()) {
			return NewCombinedMessageListFragment.newInstance(folder);
		}
		else if (folder instanceof DaumSentNotiFolder) {
			return NewDaumSentNotiMessageListFragment.newInstance(folder);
		}
		else if (folder instanceof DaumReserveFolder) {
			return NewDaumReserveMessageListFragment.newInstance(folder);
		}

		// Both attachment folder kinds use the same base fragment as ordinary folders and differ
		// only by the flag set here.
		if((folder instanceof DaumAttachFolder) || (folder instanceof  AttachFolder)) {
			MailApplication.getInstance().setAttachmentFilteredList(true);
			return NewBaseMessageListFragment.newInstance(folder);
		}else{
			return NewBaseMessageListFragment.newInstance(folder);
		}
		
	}
}
