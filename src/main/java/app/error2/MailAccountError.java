/*
 * MessagingException subtype whose only member is a constant $stable of 0.
 */
package app.error2;

import javax.mail.MessagingException;

public final class MailAccountError extends MessagingException {
    public static final int $stable = 0;
}
