/*
 * Base for search terms carrying an int. Two such terms are equal when the numbers match, whatever
 * their concrete type.
 */
package mail.search;

public abstract class NumberSearchTerm extends SearchTerm {
    private static final long serialVersionUID = 1456646953666474308L;
    public int number;

    public boolean equals(Object obj) {
        if (obj instanceof NumberSearchTerm) {
            return ((NumberSearchTerm) obj).number == this.number;
        }
        return false;
    }
}
