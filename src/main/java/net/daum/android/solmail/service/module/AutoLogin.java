/*
 * Schedules, cancels and runs periodic automatic logins for DAUM accounts. Each account gets a
 * repeating elapsed-realtime alarm that broadcasts a MAIL_AUTOLOGIN intent carrying its id to
 * MailBroadcastReceiver. cancelAutoLoginAlram and autoLoginReschedule build the same intent and
 * request code, so a cancel matches the alarm that was scheduled. processAutoLogin decides whether
 * a login is due and completes its callback itself unless DaumLogin.autoLogin has taken the
 * callback over.
 */
package net.daum.android.solmail.service.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.push.MailBroadcastReceiver;
import net.daum.android.solmail.util.LogUtils;

public class AutoLogin {

	Context context;
	public AutoLogin(Context context) {
		this.context = context;
	}
	
	/**
	 * Reschedules the alarm of each DAUM account; accounts of other providers are left untouched.
	 */
	public void autoLoginReschedule() {
		LogUtils.i("AutoLogin", "[AutoLogin] autoLoginReschedule");		
		List<Account> accounts = AccountManager.getInstance().getAccounts();
		for(Account account : accounts) {
			if(account.getServiceProvider() == MailServiceProvider.DAUM) {
				autoLoginReschedule(account);
			}
		}
	}
	
	public void processAutoLogin(Account account, ICompleteCallback callback) {
		try {
			// A login starts only when the auto-login interval has expired and the account has no
			// recorded auth failures; in every other case the method only logs.
			if(DaumLogin.wasExpiredAutoLoginTime(account) == true) {
				if(account.getSettings().getAuthFailCount() == 0) {
					LogUtils.i("AutoLogin", "[AutoLogin] autologin start " + LogUtils.getMaskedEmail(account.getDisplayName()));
					DaumLogin.autoLogin(context, account, callback);
					// DaumLogin.autoLogin now owns the callback, so it is cleared to keep the
					// finally block from completing it a second time; if autoLogin throws first,
					// the callback is still set and finally completes it.
					callback = null;  //콜백don't call
				} else {
					LogUtils.i("AutoLogin", "[AutoLogin] already auth failed "+ LogUtils.getMaskedEmail(account.getDisplayName()));
				}
			} else {
				long lastAutoLoginAlaramTime = account.getSettings().getLastAutoLoginAlarmTime();			
				LogUtils.i("AutoLogin", "[AutoLogin] already auth checked "+ LogUtils.getMaskedEmail(account.getDisplayName()) + 
						" remainTime:" + ((System.currentTimeMillis()-lastAutoLoginAlaramTime)/1000/60.0F) + " min");	
			}
		} catch (Exception e) {
			LogUtils.exception(e);
		} finally {
			if(callback != null) {
				callback.onComplete();
			}
		}
	}	
	public void cancelAutoLoginAlram(long accountId) {
		LogUtils.i("AutoLogin", "[AutoLogin] cancelAutoLoginAlaram " + accountId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);		
		
		Intent intent = new Intent(context, MailBroadcastReceiver.class);
		intent.setAction("net.daum.android.mail.service.MAIL_AUTOLOGIN");
		intent.putExtra("accountId", accountId);		
		
		// The request code is 487 plus the account id, so id 3 gives 490 and each account has its
		// own PendingIntent; action and target match autoLoginReschedule so this finds the alarm
		// set there.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 487+(int)accountId, intent, 0); 
		
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	public void autoLoginReschedule(Account account) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The earlier alarm for the account is dropped first so only one repeating alarm remains.
		cancelAutoLoginAlram(account.getId());
		
		Intent intent = new Intent(context, MailBroadcastReceiver.class);
		intent.setAction("net.daum.android.mail.service.MAIL_AUTOLOGIN");
		intent.putExtra("accountId", account.getId());
					
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 487+(int)account.getId(), intent, 0);
		
		long triggerTime = 0L;
		long prevAutoLoginTriggerTime = account.getSettings().getPrevAutoLoginTriggerTime();
		// An earlier trigger is reused only while it is still ahead and less than one interval
		// away. With a 60-minute interval and a stored trigger 20 minutes ahead, the alarm fires
		// in 21 minutes. A trigger in the past or more than an interval ahead, such as one stored
		// before the elapsed clock restarted, takes the else branch.
		if(prevAutoLoginTriggerTime > SystemClock.elapsedRealtime() && ((prevAutoLoginTriggerTime - SystemClock.elapsedRealtime()) < DaumLogin.getAutoLoginCheckInterval())) {
			//이전 설정된게 있는데, 첫루틴을 그대로 사용한다.
			triggerTime = prevAutoLoginTriggerTime;
			// Only the local trigger gets the extra minute; the stored value stays as it was.
			triggerTime += 1000*60; //1분후에 돌도록 한다.
			LogUtils.i("AutoLogin", LogUtils.getMaskedEmail(account.getEmail()) + "[autologin] alarm start reuse remain time:"+ (prevAutoLoginTriggerTime - SystemClock.elapsedRealtime())/1000/60);
		} else {
			//새로 설정된 루틴인 경우
			LogUtils.i("AutoLogin", LogUtils.getMaskedEmail(account.getEmail()) + "[autologin] alarm start");
			triggerTime = SystemClock.elapsedRealtime()+DaumLogin.getAutoLoginCheckInterval();
			// Stored in the elapsedRealtime time base so later reschedules can compare against it.
			account.getSettings().setPrevAutoLoginTriggerTime(triggerTime);
		}		
		// ELAPSED_REALTIME does not wake the device; after the first trigger the alarm repeats
		// every check interval.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 
				   triggerTime,
				   DaumLogin.getAutoLoginCheckInterval(),
				   pendingIntent);		
	}
}
