/*
 * RxJava consumer for failed push-setting requests from PushSettingAdapter. Whatever its type, it
 * ignores the received value and shows the push registration error text as a warning through the
 * shared action dispatcher. It looks up that text through the adapter's context.
 */
package app.setting;

import app.notify2.MailNotifier;
import mail.widget.ActionDispatchHolder;
import net.daum.android.mail.R;

public final class ErrorHandler implements io.reactivex.functions.Consumer<Object> {
    public final int type;
    public final PushSettingAdapter owner;

    public ErrorHandler(PushSettingAdapter owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch(this.type) {
            case 0:
                ActionDispatchHolder.dispatcher.show(null, this.owner.context.getString(R.string.setting_push_detail_regist_error), null, MailNotifier.TYPE_WARN, -1, null);
                break;
            default:
                ActionDispatchHolder.dispatcher.show(null, this.owner.context.getString(R.string.setting_push_detail_regist_error), null, MailNotifier.TYPE_WARN, -1, null);
                break;
        }
    }
}
