package app.holder;

import mail.widget.MailCallback;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Taps on the empty space of a row's attachment strip: they act on the row itself, a tap as the
 * row's click and a long press as its long click.
 */
public final class MailBridgeCallback implements MailCallback {
    public final ViewHolder mailbox;
    public final MailListAdapter owner;

    public MailBridgeCallback(MailListAdapter owner, ViewHolder mailbox) {
        this.owner = owner;
        this.mailbox = mailbox;
    }

    public void onNoChildClick() {
        mailbox.itemView.performClick();
    }

    public void onNoChildLongClick() {
        mailbox.itemView.performLongClick();
    }
}
