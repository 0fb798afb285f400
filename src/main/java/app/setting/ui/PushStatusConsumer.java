/*
 * Applies a chosen push-mail status once an Rx call emits, ignoring the emitted value. Kind 0
 * writes the status to the account settings of the filter controller's owner and to the
 * controller, then applies the changes. Any other kind writes it to the push setting adapter's
 * account and refreshes the adapter.
 */
package app.setting.ui;

import lazylist.FilterController;
import app.setting.PushSettingAdapter;
import io.reactivex.rxjava3.functions.Consumer;


public final class PushStatusConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final int status;

    public PushStatusConsumer(Object target, int status, int kind) {
        this.kind = kind;
        this.target = target;
        this.status = status;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                FilterController presenter = (FilterController) target;
                presenter.owner.account.getSettings().setUsePushMailStatus(status);
                presenter.status = status;
                presenter.applyChanges();
                break;
            default:
                PushSettingAdapter adapter = (PushSettingAdapter) target;
                adapter.account.getSettings().setUsePushMailStatus(status);
                adapter.refresh();
                break;
        }
    }
}
