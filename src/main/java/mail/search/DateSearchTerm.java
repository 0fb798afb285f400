/*
 * Base for search terms that compare a message date with a stored Date, using the inherited
 * number.
 */
package mail.search;

import java.util.Date;

public abstract class DateSearchTerm extends NumberSearchTerm {
    private static final long serialVersionUID = 4818873430063720043L;
    public Date date;

    public boolean equals(Object that) {
        if (!(that instanceof DateSearchTerm)) {
            return false;
        }
        // The other term's date is compared first, so a null date there throws
        // NullPointerException.
        return ((DateSearchTerm) that).date.equals(this.date) && super.equals(that);
    }

    public final int hashCode() {
        // Equal terms share number and date, so they get equal sums.
        return this.number + this.date.hashCode();
    }
}
