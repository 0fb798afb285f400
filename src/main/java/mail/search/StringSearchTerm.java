/*
 * Base for terms holding a text pattern, where equality ignores case.
 */
package mail.search;

public abstract class StringSearchTerm extends SearchTerm {
    private static final long serialVersionUID = 1274042129007696269L;
    public String pattern;

    public boolean equals(Object obj) {
        if (obj instanceof StringSearchTerm) {
            return ((StringSearchTerm) obj).pattern.equalsIgnoreCase(this.pattern);
        }
        return false;
    }

    /**
     * Each code point is upper-cased then lower-cased before hashing, so case variants such as
     * "ABC" and "abc" hash alike, consistent with equalsIgnoreCase.
     */
    public final int hashCode() {
        int h = 0;
        for (int i = 0; i < this.pattern.length(); ) {
            int cp = this.pattern.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }
}
