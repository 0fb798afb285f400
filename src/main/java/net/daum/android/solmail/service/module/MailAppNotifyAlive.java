/*
 * Briefly moves a service into the foreground with an ongoing notification, roughly once a day,
 * while the app's UI is not in the foreground. checkAlive decides whether to try.
 * startForegroundIfNeeded reads the last time stored under last_service_forg_time and, when due,
 * shows notification 99 and schedules stopForegroundWithLog three seconds later on the application
 * handler. goBackground can end it sooner. The foregroundStarted flag is static, so it is shared
 * by all instances and reset by each new one.
 */
package net.daum.android.solmail.service.module;

import android.app.Service;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.GoForegroundNotificationItem;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.mf.common.BuildSettings;

public class MailAppNotifyAlive {	
	
	static boolean foregroundStarted = false;
	/**
	 * A weak reference does not by itself keep the service from being collected.
	 */
	WeakReference<Service> serviceRef;

	public MailAppNotifyAlive(Service service) {
		foregroundStarted = false;
		serviceRef = new WeakReference<Service>(service);
	}
	
	private void startForegroundIfNeeded() {
		if(Build.VERSION.SDK_INT >= 11) {
			long currentTime = System.currentTimeMillis();
						
			Date date = new Date(currentTime);		
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			boolean isStartForgTime = false;
			
			// Between 23:00 and 05:59, at least 23 whole hours must have passed since the stored
			// time; at other hours, or when that fails, more than 24. Hours are truncated, so
			// 23h59m counts as 23, and a stored 0 always passes.
			if(hour >= 23 || hour < 6) {
				long prevRegTime = PreferenceUtils.getLongSharedPreference(serviceRef.get(), "last_service_forg_time", 0);
				isStartForgTime = ((System.currentTimeMillis()-prevRegTime)/1000/60/60 ) >= 23;
			} 
			if(isStartForgTime == false) { 
				long prevRegTime = PreferenceUtils.getLongSharedPreference(serviceRef.get(), "last_service_forg_time", 0);				
				isStartForgTime = ((System.currentTimeMillis()-prevRegTime)/1000/60/60) > 24; 
			}
			if(isStartForgTime) {
				PreferenceUtils.putSharedPreference(serviceRef.get(), "last_service_forg_time", currentTime);
				foregroundStarted = true;
				serviceRef.get().startForeground(99, NotificationHelperFactory.create().getNotifyOngoing(serviceRef.get(), new GoForegroundNotificationItem()));
				LogUtils.i("MailAppNotifyAlive", "[Service] goto forg at "+ hour);
				
				MailApplication.getInstance().getApplicationHandler().postDelayed(() -> stopForegroundWithLog()	, 3000);
			}
		}
	}
	private void stopForegroundWithLog() {
		if (foregroundStarted) {
			if (serviceRef.get() != null) {
				LogUtils.i("MailAppNotifyAlive","[Service] stopForground");
				serviceRef.get().stopForeground(true);
			}
			// The flag is cleared even when the service has already been collected.
			foregroundStarted = false;
		}
		
	}	
	public void checkAlive() {
		boolean isAppForegroundRunning = ActivityUtils.isAppForegroundRunning(serviceRef.get());
		if(BuildSettings.getInstance().isDebug()) {
			// Debug builds zero the stored time so the check is due on every call.
			PreferenceUtils.putSharedPreference(serviceRef.get(), "last_service_forg_time", 0);
			startForegroundIfNeeded();
		} else {
			if(isAppForegroundRunning == false) {
				startForegroundIfNeeded();
			} else {
				LogUtils.i("MailAppNotifyAlive", "[Service] current is forg");
				// While the UI is in the foreground, the stored time moves to now, which postpones
				// the next foreground start.
				PreferenceUtils.putSharedPreference(serviceRef.get(), "last_service_forg_time", System.currentTimeMillis());
			}
		}
	}	
	public void goBackground() {
		// Stopping is posted to the application handler rather than done on the caller's thread.
		MailApplication.getInstance().getApplicationHandler().post(() -> stopForegroundQuietly());	
	}
	private void stopForegroundQuietly() {
		if(foregroundStarted) {
			if(serviceRef.get() != null) {
				serviceRef.get().stopForeground(true);
			}
			foregroundStarted = false;
		}
	}
}
