/*
 * When run, moves one flag state from a javax.mail Flags set onto an SMessage; the message, the
 * flags and the kind are all fixed by the constructor.
 */
package app.message.task;

import app.folder.ThrowingAction;
import app.mail.util2.MailUtils;
import mail.widget.SwitchState;

import javax.mail.Flags.Flag;
import javax.mail.Flags;

import net.daum.android.mail.legacy.model.SMessage;

/**
 * kind 0 copies the seen state from mailMessage.e(Flag.SEEN). Any other kind sets important to true
 * only when getFlagState returns ON.
 */
public final class MessageStatusTask implements ThrowingAction {
    public final int kind;
    public final SMessage message;
    public final Flags mailMessage;

    public MessageStatusTask(SMessage message, Flags mailMessage, int kind) {
        this.kind = kind;
        this.message = message;
        this.mailMessage = mailMessage;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.message.updateSeen(this.mailMessage.contains(Flag.SEEN));
                break;
            default:
                // Any state other than ON passes false, so this call can clear an important mark
                // as well as set it.
                this.message.updateImportant(MailUtils.getFlagState(this.mailMessage) == SwitchState.ON);
                break;
        }
    }
}
