/*
 * Combines terms so a message matches when any one of them does. The terms are tested in array
 * order, testing stops at the first match, and an empty array matches nothing.
 */
package mail.search;

import javax.mail.Message;

public final class OrSearchTerm extends SearchTerm {
    private static final long serialVersionUID = 5380534067523646936L;
    public SearchTerm[] terms;

    public final boolean match(Message message) {
        for (int i = 0; i < this.terms.length; i++) {
            if (this.terms[i].match(message)) {
                return true;
            }
        }
        return false;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof OrSearchTerm)) {
            return false;
        }
        OrSearchTerm other = (OrSearchTerm) obj;
        // Equality depends on order: the same terms in another order are unequal, even though the
        // summed hash is the same for both.
        if (other.terms.length != this.terms.length) {
            return false;
        }
        for (int i = 0; i < this.terms.length; i++) {
            if (!this.terms[i].equals(other.terms[i])) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        int hash = 0;
        for (SearchTerm searchTerm : this.terms) {
            hash += searchTerm.hashCode();
        }
        return hash;
    }
}
