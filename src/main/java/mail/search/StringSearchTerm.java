package mail.search;

public abstract class StringSearchTerm extends SearchTerm {
    private static final long serialVersionUID = 1274042129007696269L;
    public String pattern;

    public boolean equals(Object obj) {
        if (obj instanceof StringSearchTerm) {
            // Any StringSearchTerm with the same pattern, ignoring case, counts as equal here.
            return ((StringSearchTerm) obj).pattern.equalsIgnoreCase(this.pattern);
        }
        return false;
    }

    public final int hashCode() {
        return this.pattern.hashCode();
    }
}
