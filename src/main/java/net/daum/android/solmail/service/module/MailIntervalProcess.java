/*
 * Handles repeating alarm events for an account by action. MAIL_SYNC starts a full sync whose
 * completion arrives later through notifyOnSyncComplete; MAIL_IMAP_PUSH starts IMAP push and drops
 * its interval if that fails; MAIL_IMAP_PUSH_RESYNC stops, reschedules and restarts push. The
 * completion callback runs in the finally block unless the sync path took it over.
 */
package net.daum.android.solmail.service.module;

import android.content.Context;
import android.os.Message;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.service.IMailService;
import net.daum.android.solmail.service.alarm.AlarmHandler;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class MailIntervalProcess implements AlarmHandler.AlaramListener{
		
	Context context;
	IMailService mailService;
	
	public MailIntervalProcess(Context context, IMailService mailService) {
		this.context = context;
		this.mailService = mailService;
	}
	
	@Override
	public void onInterval(final String action, final long accountId, ICompleteCallback completeCallback) {
		LogUtils.i("MailIntervalProcess", "[MailService] onInterval() accountId:" + accountId + " action:" + action);
		
    	// In debug builds, actions other than the plain INTERVAL are logged with the account's
    	// masked email; this account lookup serves the log only.
    	if(BuildSettings.getInstance().isDebug() == true && "net.daum.android.mail.service.INTERVAL".equals(action) == false) {
			Account account = AccountManager.getInstance().getAccount(accountId);
			LogUtils.i("AlarmHandler", "[MailService] onInterval action: " + action + " account:" + accountId + ":" +LogUtils.getMaskedEmail(account != null? account.getEmail() : "null"));
		}
    	
    	// Stays true on every path except an accepted sync request, so the finally block completes
    	// the callback for early returns, skipped actions and unrecognized actions too.
    	boolean complteNow = true;
		try {
			// -2 is treated as an invalid account id; no interval is removed and the callback
			// still completes.
			if(accountId == -2L) { 
				LogUtils.w("MailIntervalProcess", "[MailService] Invalid account");
				return;
			}
			Account account = AccountManager.getInstance().getAccount(accountId);
			
			if(account == null) {
				LogUtils.w("MailIntervalProcess", "[MailService] remove interval "+action + " for invalid account:" + accountId);
				// An alarm for an account that no longer exists is unregistered so it stops
				// firing.
				AlarmHandler.getInstance().removeInterval(accountId, action);
				return;
			} else {
				if("net.daum.android.mail.service.MAIL_SYNC".equals(action)) {
					LogUtils.i("MESSAGE_SYNC", "[MailService] onInterval MailProperties.SERVICE_SYNC account:"+ accountId);
					try {
						MailSyncHandler.getInstance().requestAllSync(account, mailService, message -> notifyOnSyncComplete(completeCallback, message));
						// Set only after requestAllSync returns; if it throws
						// IllegalStateException the flag stays true and the callback completes at
						// once.
						complteNow = false;
					} catch(IllegalStateException e) {
						LogUtils.exception("MailIntervalProcess", "ACCOUNT_ID="+accountId,e);
					} 
				} else if("net.daum.android.mail.service.MAIL_IMAP_PUSH".equals(action)) {
					// Push runs only when the account has push enabled and IMAP push chosen in its
					// settings.
					if(account.isPushEnabled() && account.getSettings().isUseImapPush()) {
						boolean isRunSuccess = MailSyncHandler.getInstance().requestIMAPPush(accountId, mailService, null);
						LogUtils.i("MailIntervalProcess", "[IMAP-PUSH] SERVICE_IMAP_PUSH " + LogUtils.getMaskedEmail(account.getDisplayName()) + " isRunSuccess:"+ isRunSuccess);
						if(isRunSuccess == false) {	
							AlarmHandler.getInstance().removeInterval(accountId,"net.daum.android.mail.service.MAIL_IMAP_PUSH");
						}
					}
				} else if("net.daum.android.mail.service.MAIL_IMAP_PUSH_RESYNC".equals(action)) {
					if(account.isPushEnabled() && account.getSettings().isUseImapPush()) {
						LogUtils.i("MailIntervalProcess", "[IMAP-PUSH] SERVICE_IMAP_PUSH_RESYNC "+ LogUtils.getMaskedEmail(account.getDisplayName()));					
						// The running push is stopped before the interval is re-added with the
						// account's current push interval and push is requested again.
						MailSyncHandler.getInstance().stopIMAPPush(accountId);
						AlarmHandler.getInstance().addInterval(accountId, "net.daum.android.mail.service.MAIL_IMAP_PUSH", AlarmHandler.getInstance().getIMAPPushInterval(account));
						MailSyncHandler.getInstance().requestIMAPPush(accountId, mailService, null);
					}
				}				
			} 
		} 
		finally {
			if(complteNow) {
				if(completeCallback != null) {
					completeCallback.onComplete();
				}
			}
		}
	}
	
	private static void notifyOnSyncComplete(ICompleteCallback callback, 
			Message msg) {				
		
			// Only message code 2 completes the callback; every other code is ignored.
			switch (msg.what) {
					case 2 :
						if(callback != null) {
							callback.onComplete();
						}
						break;
					default :
						break;
			}	
	
	}	

}
