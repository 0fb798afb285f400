package app.holder;

import mail.widget.MailCallback;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Holds an adapter and a view holder together; it overrides no methods itself.
 */
public final class MailBridgeCallback implements MailCallback {
    public final ViewHolder mailbox;
    public final MailListAdapter owner;

    public MailBridgeCallback(MailListAdapter owner, ViewHolder mailbox) {
        this.owner = owner;
        this.mailbox = mailbox;
    }
}
