/*
 * Declares what a sync engine offers: folder-list sync, history and push sync, message sync and
 * download, attachment and inline-image download, appending a message, and lifecycle control
 * through cancel, timeout and destroy. Several operations take a shared ReentrantReadWriteLock.
 * DaumIMAPSyncManager's syncFolder, for example, uses it to guard account-settings updates.
 */
package net.daum.android.solmail.sync.imap;

import android.content.Context;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.event.ReadListener;

import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.listener.Listener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.thread.IdleAbortThreadHelper;

public interface SyncManager extends Listener {
	
	public void syncFolder(final Account account, ReentrantReadWriteLock rwlock) throws MessagingException;
	
	/**
	 * Unlike syncHistory, this declares only AuthenticationFailedException as a checked exception.
	 */
	public void syncHistorySilently(ReentrantReadWriteLock rwlock) throws AuthenticationFailedException;
	
	public void syncHistory(ReentrantReadWriteLock rwlock) throws HistoryException, MessagingException;
	
	public void syncMessages(final SFolder folder, int startIndex, int requestMessageCount) throws MessagingException;
	
	/**
	 * startIndex and requestMessageCount select a window; DaumIMAPSyncManager passes 0 and 40.
	 */
	public void syncAndDownloadMessages(final SFolder folder, final int startIndex, final int requestMessageCount) throws MessagingException;
	
	public void syncPush(ReentrantReadWriteLock rwlock, IdleAbortThreadHelper idleChecker) throws MessagingException;

	public void downloadMessage(Context context, SFolder folder, SMessage message) throws Throwable;
	
	public void downloadAllInlineImageAttachments(final Context context, SFolder folder, SMessage message) throws Exception;
	
	/**
	 * Overloaded by key type: a numeric uid here, a String key in the next one.
	 */
	public SMessage syncMessage(SFolder folder, long uid) throws MessagingException;
	
	public SMessage syncMessage(SFolder folder, String dataInitKey) throws MessagingException;
	
	/**
	 * Fetches the attachment at index and reports progress to readListener. The overload below
	 * takes a list instead.
	 */
	public void downloadAttachments(Context context, SFolder folder, final SMessage message, final int index, final ReadListener readListener) throws Exception;
	
	public void downloadAttachments(Context context, SFolder folder, final SMessage message, final List<DAttachment> attachments) throws Exception;
	
	public void timeout();
	
	public void destroy();
	
	public boolean isDestroyed();

	public boolean isCanceled();
	
	/**
	 * Takes no argument, so this interface offers no way to clear the canceled state.
	 */
	public void setCanceled();
	
	public void sync() throws MessagingException;
	
	public Message[] append(Message message, SFolder folder) throws Exception;
}
