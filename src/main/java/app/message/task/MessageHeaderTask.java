/*
 * When run, copies one header of an IMAP message onto an SMessage, with kind choosing which: 0
 * sets the Message-ID, 1 sets In-Reply-To, and any other value sets References. A
 * MessagingException raised while reading the header propagates out of run.
 */
package app.message.task;

import app.folder.ThrowingAction;

import com.sun.mail.imap.IMAPMessage;

import net.daum.android.mail.legacy.model.SMessage;

public final class MessageHeaderTask implements ThrowingAction {
    public final int kind;
    public final SMessage message;
    public final IMAPMessage imapMessage;

    public MessageHeaderTask(SMessage message, IMAPMessage imapMessage, int kind) {
        this.kind = kind;
        this.message = message;
        this.imapMessage = imapMessage;
    }

    @Override
    public final void run() throws javax.mail.MessagingException {
        switch (this.kind) {
            case 0:
                SMessage idTarget = this.message;
                String messageId = this.imapMessage.getMessageID();
                idTarget.setMsgId(messageId);
                break;
            case 1:
                SMessage replyTarget = this.message;
                String inReplyTo = this.imapMessage.getInReplyTo();
                replyTarget.setInReplyTo(inReplyTo);
                break;
            default:
                SMessage referencesTarget = this.message;
                // Every References header line is joined into one string, with a single space
                // between lines.
                String references = this.imapMessage.getHeader("References", " ");
                referencesTarget.setReferences(references);
                break;
        }
    }
}
