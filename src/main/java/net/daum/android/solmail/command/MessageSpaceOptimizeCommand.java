/*
 * Trims locally stored messages folder by folder toward each folder's sync limit. For every stored
 * folder of a non-POP3 account, it compares the local message count with AbstractSyncManager's
 * maximum sync count and deletes messages past that limit. The result is always null.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.util.LogUtils;

public class MessageSpaceOptimizeCommand extends BackgroundCommand {

	Account account;
	
	public MessageSpaceOptimizeCommand(Context context, Account account) {
		super(context);

		this.account = account;
	}

	@Override
	public Object action(Context context, Bundle params) throws Exception {
		MessageDAO messageDao = MessageDAO.getInstance();
		
		List<SFolder> folders = null;
		// A null account or a POP3 incoming account leaves storage untouched.
		if (account != null && !account.isIncomingPop3()) {
			folders = FolderDAO.getInstance().getFolders(context, account);
			
			if (folders != null && folders.size() > 0) {
				for (SFolder folder : folders) {
					int totalMessageCount = messageDao.getMessagesCount(context, account.getId(), folder.getId());
					int maxMessageCount = AbstractSyncManager.getMaxServerSyncCount(account, folder);

					// Example: with a limit of 300 and 1000 local messages, up to 500 messages
					// past the first 300 are fetched and deleted, which leaves 500 until a later
					// run trims further.
					if (totalMessageCount >= maxMessageCount) {
						// messages beyond the sync limit, at most 500 per folder
						List deletedMessageList = messageDao.getMessages(context, account.getId(), folder.getId(), maxMessageCount,
								500);
						LogUtils.i("MessageSpaceOptimizeCommand", "[folder_optimize] " + folder.getDisplayName() + " optimze  total:" + totalMessageCount + " delete:"
								+ deletedMessageList.size());
						messageDao.deleteMessages(context, deletedMessageList);
					} else {
						LogUtils.v("MessageSpaceOptimizeCommand", "[folder_optimize] " + folder.getDisplayName() + " no optimize count:" + totalMessageCount);
					}

				}
			}
		}

		return null;
	}

}
