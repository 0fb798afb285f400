/*
 * Builds, in the background, the folder list shown for one account: virtual folders first, with
 * their message counts, then the account's stored folders when it is a single account. action
 * reads an optional account id from the Bundle that setParams(long) fills, picks that account or
 * the current one, and branches on whether the account is combined and then on whether it is a
 * Daum account. Counts come from the message DAO chosen by the thread-view setting, from the
 * MessageDAO singleton, and from per-folder totals kept in the account settings.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.AbstractMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.SFolderUtils;

public class FolderListCommand extends BackgroundCommand<List<SFolder>> {
	public FolderListCommand(Context context) {
		super(context);
	}

	@Override
	public List<SFolder> action(Context context, Bundle params)
			throws Exception {
		// -2 means "no account given": use the current account
		long accountId = -2L;
		// A null Bundle, or one without ACCOUNT_ID, keeps the -2 marker and so falls back to the
		// current account; since setParams always stores the key, passing -2 to it also selects
		// the current account.
		if (params != null && params.containsKey("ACCOUNT_ID")) {
			accountId = params.getLong("ACCOUNT_ID", -2L);
		}
		Account account = accountId == -2L ? AccountManager.getInstance().getAccount() : AccountManager.getInstance().getAccount(accountId);

		// This thread-view-dependent DAO is used only for the All folder count in the combined and
		// non-Daum branches; every other count goes through the MessageDAO singleton.
		AbstractMessageDAO dao = EnvManager.getInstance().isThreadView() ? ThreadMessageDAO.getInstance() : MessageDAO.getInstance();
		List<SFolder> folders = null;
		// A combined account gets nine virtual folders in a fixed order (All, Unread, Inbox, Sent,
		// Drafts, Trash, Archive, Attachment, Important) and no stored folders are appended.
		if (account.isCombined()) { // 메일함
			SFolder allFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, AllFolder.class);
			SFolder unReadFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, UnreadFolder.class);
			SFolder inboxFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, InboxFolder.class);
			SFolder sendFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, SentFolder.class);
			SFolder draftsFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, DraftsFolder.class);
			SFolder trashFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, TrashFolder.class);
			SFolder archiveFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, ArchiveFolder.class);
			SFolder attachFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, AttachFolder.class);
			SFolder importanceFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, ImportantFolder.class);
			
			folders = new ArrayList<SFolder>();
			
			folders.add(allFolder);
			folders.add(unReadFolder);
			folders.add(inboxFolder);
			folders.add(sendFolder);
			folders.add(draftsFolder);
			folders.add(trashFolder);
			folders.add(archiveFolder);
			folders.add(attachFolder);
			folders.add(importanceFolder);
			
			// Only the All and Unread folders get counts in this branch, and the Unread folder's
			// total is the unread message count.
			allFolder.setTotalCount(dao.getMessageCountByType(context, account.getId(), UISyncManager.getInstance().getAllFolderType(), false));
			unReadFolder.setTotalCount(MessageDAO.getInstance().getUnreadMessageCount(context, account));

		} else { // 개별 계정
			folders = new ArrayList<SFolder>();
			
			SFolder allFolder;
			SFolder unreadFolder;
			SFolder importantFolder;
			SFolder attachFolder;
			// Daum accounts use Daum-specific folder classes, and most totals take the larger of
			// the count kept in settings and the local database count; for example, settings 120
			// and local 80 gives 120.
			if (account.isDaum()) {
				allFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumAllFolder.class);
				unreadFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumUnreadFolder.class);
				importantFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumImportantFolder.class);
				attachFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumAttachFolder.class);
				
				allFolder.setTotalCount(Math.max(account.getSettings().getSpecialFolderTotalCount(allFolder.getFolderId())
						, MessageDAO.getInstance().getMessageCountByType(context, account.getId(), UISyncManager.getAllFolderType(), false)));
				// The unread count is zeroed on the All, Important and Attachment folders, so only
				// the Unread folder shows one.
				allFolder.setUnreadCount(0);
				
				// The Unread folder uses the settings value alone, with no local count compared,
				// for both its total and its unread count.
				int unreadCount = account.getSettings().getSpecialFolderTotalCount(unreadFolder.getFolderId());
				unreadFolder.setTotalCount(unreadCount);
				unreadFolder.setUnreadCount(unreadCount);
				
				importantFolder.setTotalCount(Math.max(account.getSettings().getSpecialFolderTotalCount(importantFolder.getFolderId())
						, MessageDAO.getInstance().getImportantMessageCount(context, account)));
				importantFolder.setUnreadCount(0);
				
				attachFolder.setTotalCount(Math.max(account.getSettings().getSpecialFolderTotalCount(attachFolder.getFolderId())
						, MessageDAO.getInstance().getAttachMessageCount(context, account)));
				attachFolder.setUnreadCount(0);
			} else {
				// Other single accounts take every count from the local database only.
				allFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, AllFolder.class);
				unreadFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, UnreadFolder.class);
				importantFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, ImportantFolder.class);
				attachFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, AttachFolder.class);
				
				allFolder.setTotalCount(dao.getMessageCountByType(context, account.getId(), UISyncManager.getInstance().getAllFolderType(), false));
				unreadFolder.setTotalCount(MessageDAO.getInstance().getUnreadMessageCount(context, account));
				unreadFolder.setUnreadCount(unreadFolder.getUnreadCount());
				
				importantFolder.setTotalCount(MessageDAO.getInstance().getImportantMessageCount(context, account));
				
				attachFolder.setTotalCount(MessageDAO.getInstance().getAttachMessageCount(context, account));
			}
			
			// Virtual folders go first in the order All, Unread, Important, Attachment, followed
			// by the account's stored folders from FolderDAO.
			folders.add(allFolder);
			folders.add(unreadFolder);
			folders.add(importantFolder);
			folders.add(attachFolder);
			folders.addAll(FolderDAO.getInstance().getFolders(context, account));
		}

		return folders;
	}

	@SuppressWarnings("unchecked")
	public FolderListCommand setParams(long accountId) {
		Bundle params = new Bundle();
		params.putLong("ACCOUNT_ID", accountId);
		setParams(params);
		return this;
	}
}
