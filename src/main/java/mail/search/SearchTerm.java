/*
 * Root of the search terms: each one decides through match whether a message satisfies it, and all
 * are Serializable.
 */
package mail.search;

import java.io.Serializable;

import javax.mail.Message;

public abstract class SearchTerm implements Serializable {
    private static final long serialVersionUID = -6652358452205992789L;

    public abstract boolean match(Message message);
}
