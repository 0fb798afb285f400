/*
 * Checked messaging exception for search errors that carries only a message.
 */
package mail.search;

import javax.mail.MessagingException;

public final class SearchException extends MessagingException {
    private static final long serialVersionUID = -7092886778226268686L;

    public SearchException(String message) {
        super(message);
    }
}
