package app.error2;

import javax.mail.t_2;

/**
 * Adds no members, so only its type sets it apart from the superclass.
 */
public final class MailAccountError extends t_2 {
    public static final int $stable = 0;
}
