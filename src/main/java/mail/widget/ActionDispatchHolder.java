/*
 * Holds one process-wide MailNotifier, volatile so every thread sees a replacement.
 */
package mail.widget;

import app.notify2.MailNotifier;

public abstract class ActionDispatchHolder {
    public static volatile MailNotifier dispatcher = new MailNotifier();
}
