/*
 * Unregisters this device's push token for an account with the Cinnamon API, off the calling
 * thread. action starts an Rx chain that obtains the device unique ID, calls unregisterToken on
 * the io scheduler, and logs errors and termination. It returns null at once without waiting, so
 * its caller cannot see whether unregistration worked.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;

import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.util.DeviceUniqueIdGenerator;
import net.daum.android.solmail.util.LogUtils;

import rx.schedulers.Schedulers;

public class DaumAPIUnregistMailPushCommand extends DaumAPICommand<Void> {
	DeviceUniqueIdGenerator deviceIdGenerator;
	public DaumAPIUnregistMailPushCommand(Context context, Account account) {
		super(context, account);
		this.deviceIdGenerator = new DeviceUniqueIdGenerator(context);
	}

	public @Override Void action(Context context, Bundle params) throws Exception {

		deviceIdGenerator.getDeviceUniqueID()
		.doOnNext(this::unregisterToken2)
		.doOnError(DaumAPIUnregistMailPushCommand::handleFailure)
		.doOnTerminate(this::subscribeCommand)
		.subscribeOn(Schedulers.io())
		.subscribe();


		return null;
	}

	private void unregisterToken2 (Pair pair) {
		try {
			// The pair's first element is used as the device ID, together with an FCM token
			// fetched by a blocking call. Exceptions are only logged, so the stream does not error
			// from here.
			CinnamonAPIManager.getInstance().unregisterToken(getAccount(), (String) pair.first, PushManager.getInstance().getBlockingFCMToken(null));
		}catch (Exception e) {
			LogUtils.exception("unregisterToken fail", e);
		}
	}

	private static void handleFailure (Throwable e) {
		LogUtils.exception("DaumAPIUnregistMailPushCommand fail", e);
	}

	private void subscribeCommand() {
		LogUtils.i(TAG, "DaumAPIUnregistMailPushCommand terminate");
	}
}
