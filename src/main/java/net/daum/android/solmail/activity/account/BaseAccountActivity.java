/*
 * Base for account-setup screens that finishes each live instance when the
 * ACCOUNT_ACTIVITY_FINISH_ACTION broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so an instance responds only while it exists.
 */
package net.daum.android.solmail.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.util.LogUtils;

public class BaseAccountActivity extends BaseFragmentActivity {

	/**
	 * Sending a broadcast with this action closes every account screen still registered, whichever
	 * subclass it is.
	 */
	public static final String ACCOUNT_ACTIVITY_FINISH_ACTION = "net.daum.android.solmail.activity.account.finish";

	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.v("TEST","finish()");
			BaseAccountActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter(ACCOUNT_ACTIVITY_FINISH_ACTION);
		registerReceiver(finishReceiver, filter);
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();

		unregisterReceiver(finishReceiver);
		

	}
	
}
