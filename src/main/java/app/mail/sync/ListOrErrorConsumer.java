/*
 * One Consumer class serves both Rx callbacks of an RxSyncCallback. Mode 0 passes the item as a
 * List to dispatchEvents. Any other mode passes it as a Throwable to onError, so the mode must
 * match the callback slot it is subscribed to.
 */
package app.mail.sync;

import java.util.List;

import mail.sync2.RxSyncCallback;

import io.reactivex.functions.Consumer;

public final class ListOrErrorConsumer implements Consumer
{
	public final int mode;
	public final RxSyncCallback target;

	public ListOrErrorConsumer(RxSyncCallback target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void accept(Object t) {
		int mode = this.mode;
		RxSyncCallback target = this.target;
		switch (mode) {
			case 0:
				target.dispatchEvents((List) t);
				return;
			default:
				target.onError((Throwable) t);
				return;
		}
	}
}
