/*
 * Schedules background mail sync when Wi-Fi is switched on or a mobile network connects, and only
 * logs lost connectivity. onReceive turns each broadcast into onConnectivityRestored or
 * onConnectivityLost. A restore posts a per-network-type sync pass onto the application handler
 * after one second. Each pass walks every account and picks one of four outcomes: an IMAP push
 * resync, a skip because periodic sync is off, an interval sync job, or a skip because the last
 * sync is recent enough. Wi-Fi passes judge staleness by a fixed three-minute window, while mobile
 * passes use each account's own sync interval.
 */
package net.daum.android.solmail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;

public class SyncConnectivityManager extends BroadcastReceiver {
	private static String TAG = SyncConnectivityManager.class.getSimpleName();
	private Context context;
	/**
	 * Kept in static fields so removeCallbacks always targets the same Runnable objects, whichever
	 * receiver instance posts them.
	 */
	static Runnable wifiSyncTask = () -> syncWifiAccounts();
	static Runnable mobileSyncTask = () -> syncMobileAccounts();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();
		if (action == null) {
			return;
		}

		// The two action checks are independent ifs. Only an enabled Wi-Fi state starts a sync;
		// turning Wi-Fi off does nothing here.
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
                LogUtils.d(TAG, "WIFI_STATE_CHANGED isWifiEnabled:" + wifi.isWifiEnabled());
                if (wifi.isWifiEnabled()) {
					onConnectivityRestored(ConnectivityManager.TYPE_WIFI);
				}
			}
		}

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A disconnect of any network type goes to onConnectivityLost. A connected mobile
			// network starts the mobile pass, but a connected Wi-Fi network does not: the Wi-Fi
			// pass only comes from the Wi-Fi state broadcast above.
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			LogUtils.d(TAG, "CONNECTIVITY_ACTION networkInfo:" + networkInfo);
			if (networkInfo != null) {
				if (!networkInfo.isConnected()) {
					onConnectivityLost(networkInfo.getType());
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					onConnectivityRestored(ConnectivityManager.TYPE_MOBILE);
				}
			}
		}
	}

	public void onConnectivityRestored(int networkType) {
        LogUtils.d(TAG,  "onConnectivityRestored networkType:" + networkType);
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			// Removing before posting collapses bursts: broadcasts at 0 ms and 400 ms leave a
			// single pass running at 1400 ms. The Wi-Fi and mobile tasks are separate, so one of
			// each can be pending at the same time.
			MailApplication.getInstance().getApplicationHandler().removeCallbacks(wifiSyncTask);
			MailApplication.getInstance().getApplicationHandler().postDelayed(wifiSyncTask, 1000);
		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			MailApplication.getInstance().getApplicationHandler().removeCallbacks(mobileSyncTask);
			MailApplication.getInstance().getApplicationHandler().postDelayed(mobileSyncTask, 1000);
		}
	}

	public void onConnectivityLost(int networkType) {
		LogUtils.d(TAG,  "onConnectivityLost networkType:" + networkType);
	}

	private static void syncMobileAccounts() {
		AccountManager accountManager = AccountManager.getInstance();
		if (accountManager == null) {
			return;
		}

		ArrayList<Account> accounts = accountManager.getAccounts();
		if (accounts == null || accounts.size() == 0) {
			return;
		}

		for (int i = 0; i < accounts.size(); i++) {
			Account account = accounts.get(i);
			AccountSettings accountSettings = new AccountSettings(account);
			long lastSyncTime = accountSettings.getLastSyncTime();
			// The configured interval is in seconds, so 900 becomes 900000 ms. A value of 0 makes
			// the product 0 and is caught by the next branch.
			long interval = accountSettings.getSyncInterval() * 1000L;
			long currentTime = System.currentTimeMillis();
			// Push accounts never reach the interval checks. On SDK 26 and above nothing at all is
			// requested for them.
			if (account.isPushEnabled() && accountSettings.isUseImapPush()) {
				LogUtils.d(TAG,  "WIFI Sync " + account.getDisplayName() + " request imap push");
                if (Build.VERSION.SDK_INT < 26) {
                    ActivityUtils.startService(MailApplication.getInstance().getApplicationContext(), "net.daum.android.mail.service.MAIL_IMAP_PUSH", account.getId(), "resync");
                }
			} else if (interval == 0) {
                LogUtils.d(TAG,  "Mobile Sync " + account.getDisplayName() + " skipped by TYPE_INTERVAL_NONE");
			} else if ((lastSyncTime == 0 || lastSyncTime + interval < currentTime)) {
                LogUtils.d(TAG,  "Mobile Sync " + account.getDisplayName() + " request lastSyncTime:" + lastSyncTime + " ");
                MailJobWrapper.enqueueIntervalSync(MailApplication.getInstance().getApplicationContext(), account.getId());
			} else {
                LogUtils.d(TAG,  "Mobile Sync " + account.getDisplayName() + " skipped");
			}
		}
	}

	private static void syncWifiAccounts() {
		AccountManager accountManager = AccountManager.getInstance();
		if (accountManager == null) {
			return;
		}

		ArrayList<Account> accounts = accountManager.getAccounts();
		if (accounts == null || accounts.size() == 0) {
			return;
		}

		for (int i = 0; i < accounts.size(); i++) {
			Account account = accounts.get(i);
			AccountSettings accountSettings = new AccountSettings(account);
			long lastSyncTime = accountSettings.getLastSyncTime();
			// This fixed window replaces the configured interval. For example, with a one-hour
			// setting and a last sync four minutes ago, the Wi-Fi pass enqueues a sync while the
			// mobile pass would skip.
			long wifiInterval = 180 * 1000L; // 3 minutes
			long currentTime = System.currentTimeMillis();
			if (account.isPushEnabled() && accountSettings.isUseImapPush()) {
                LogUtils.d(TAG,  "WIFI Sync " + account.getDisplayName() + " request imap push");
                if (Build.VERSION.SDK_INT < 26) {
                    ActivityUtils.startService(MailApplication.getInstance().getApplicationContext(), "net.daum.android.mail.service.MAIL_IMAP_PUSH", account.getId(), "resync");
                }
			} else if (accountSettings.getSyncInterval() == 0) {
                LogUtils.d(TAG,  "WIFI Sync " + account.getDisplayName() + " skipped by TYPE_INTERVAL_NONE");
			} else if ((lastSyncTime == 0 || lastSyncTime + wifiInterval < currentTime)) {
                LogUtils.d(TAG,  "WIFI Sync " + account.getDisplayName() + " request");
				MailJobWrapper.enqueueIntervalSync(MailApplication.getInstance().getApplicationContext(), account.getId());
			} else {
                LogUtils.d(TAG,  "WIFI Sync " + account.getDisplayName() + " skipped");
			}
		}
	}
}
