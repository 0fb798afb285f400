/*
 * Removes the given accounts and all local data tied to them. Each Daum account first gets a push
 * unregistration command. Then the per-account tables are cleared in one transaction through a
 * shared placeholder string and id array. Stored files, environment settings and push alarms are
 * removed after that. The ids arrive through setParams as a long array in the Bundle, and
 * getObservable runs the same action and then emits those ids.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIUnregistMailPushCommand;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.db.AddressDAO;
import net.daum.android.solmail.db.AllowImageDAO;
import net.daum.android.solmail.db.DownloadedMessageDao;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ReminderDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.notification.MailNotification;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.service.alarm.AlarmHandler;
import net.daum.android.solmail.util.LogUtils;

import rx.Observable;
import rx.Subscriber;

public class DeleteAccountsCommand extends BackgroundCommand<Void>{
	
	protected static final String KEY_ACCOUNTS = "accounts";
	
	public DeleteAccountsCommand(Context context) {
		super(context);
	}

	@Override
	public Void action(Context context, Bundle params) throws Exception {
		// The array is stored by setParams under KEY_ACCOUNTS. If the Bundle lacks it,
		// getLongArray yields null and this loop fails before anything is deleted.
		long[] accValues = params.getLongArray(KEY_ACCOUNTS);
		
		for(long accValue : accValues) {
			Account account = AccountManager.getInstance().getAccount(accValue);
			// Only ids that AccountManager still resolves to a Daum account are unregistered from
			// push; all other ids skip this step but are still deleted below.
			if(account != null && account.isDaum()) {
				new DaumAPIUnregistMailPushCommand(
						getContext(), account).setCallback(new CommandCallback() {
							
							@Override
							public void success(Object data) {
								AccountSettings as = new AccountSettings(account); 
								as.setLastSyncTime(System.currentTimeMillis());
								// Cancels the notification whose id is the account id plus 1200,
								// e.g. account 7 maps to notification 1207.
								NotificationHelperFactory.create()
								.cancel(MailApplication.getInstance().getApplicationContext(), 
										(int) account.getId() + 1200);
							}
							
							@Override
							public boolean failure(Exception e) {
								return true;
							}
						}).execute();
			}
		}
		
		// Builds one "?" per id, comma-joined, with the ids as strings at the same indexes, so
		// each DAO can bind them as one list; ids {4, 9} give "?,?" and {"4","9"}.
		String REPLACE_STRING = "";
		String[] accountIds = new String[accValues.length];
		for(int i=accValues.length-1; i>=0; i--) {
			REPLACE_STRING = REPLACE_STRING + "?,";
			accountIds[i] = String.valueOf(accValues[i]);
			LogUtils.i("AccountManager", "deleteAccountsCommand id:"+accountIds[i]);
		}
		// The trailing comma is cut only when at least one id was added, so an empty array leaves
		// an empty placeholder string.
		if(REPLACE_STRING.length()>0)
			REPLACE_STRING = REPLACE_STRING.substring(0, REPLACE_STRING.length()-1);
		
		SQLiteDatabase db = AccountDAO.getInstance().getWritableDatabase(context);
		// The seven table deletions share this transaction; an exception before
		// setTransactionSuccessful makes endTransaction roll all of them back.
		db.beginTransaction();
		try {
		
			AccountDAO.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			FolderDAO.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			MessageDAO.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			HistoryDAO.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			AllowImageDAO.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			DownloadedMessageDao.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			AddressDAO.getInstance().deleteAllByAccounts(db, REPLACE_STRING, accountIds);
			
			// The reminder deletions and channel update below still run before the commit, which
			// happens at endTransaction in the finally block.
			db.setTransactionSuccessful();
			
			for(long accValue : accValues) {
				ReminderDAO.getInstance().deleteAll(context, accValue);
			}
			
			MailNotification.updateNotificationChannel();
		} finally {
			if(db!=null)
				db.endTransaction();
		}
		
		// File, default-account, settings and alarm cleanup run only if the transaction block
		// finished without throwing.
		MessageDAO.getInstance().deleteAllFilesByAccounts(context, accValues);
		
		EnvManager.getInstance().resetDefaultAccount();
		
		EnvManager.getInstance().deleteByAccounts(context, accValues);
		
		for(long accValue: accValues) {
			AlarmHandler.getInstance().removeInterval(accValue, "net.daum.android.mail.service.MAIL_IMAP_PUSH");
		}
		
		return null;
	}
	
	// For RxJava Observable

	public Observable<long[]> getObservable() {
		// Each subscription runs the whole deletion again, synchronously on the subscribing
		// thread.
		return Observable.create(subscriber -> runWithSubscriber(subscriber));
	}
	
	/**
	 * On success, emits the deleted ids and then completes. If action throws, the error is
	 * logged and passed to the subscriber through onError.
	 */
	private void runWithSubscriber(Subscriber<? super long[]> subscriber){
		try{
			action(getContext(), mParams);
			final long[] value  = mParams.getLongArray(KEY_ACCOUNTS);
			subscriber.onNext(value);
			subscriber.onCompleted();
		} catch (Exception e) {
			LogUtils.exception(e);
			subscriber.onError(e);
		}
	}
	
	
	@Override
	public boolean canUndo() {
		return true;
	}
	
	public DeleteAccountsCommand setParams(long[] value) {
		Bundle b = new Bundle();
		b.putLongArray(KEY_ACCOUNTS, value);
		super.setParams(b);
		return this;
	}
	
}
