package app.holder;

import mail.widget.MailCallback;

import v4.BaseViewHolder;

/**
 * Holds an adapter and a view holder together; it overrides no methods itself.
 */
public final class MailBridgeCallback implements MailCallback {
    public final BaseViewHolder mailbox;
    public final MailListAdapter owner;

    public MailBridgeCallback(MailListAdapter owner, BaseViewHolder mailbox) {
        this.owner = owner;
        this.mailbox = mailbox;
    }
}
