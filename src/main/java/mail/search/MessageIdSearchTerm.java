/*
 * Matches a message when the pattern appears, ignoring case, inside any value of its Message-ID
 * header.
 */
package mail.search;

import javax.mail.Message;

public final class MessageIdSearchTerm extends StringSearchTerm {
    private static final long serialVersionUID = -2121096296454691963L;

    public final boolean match(Message message) {
        String[] headerValues;
        try {
            headerValues = message.getHeader("Message-ID");
            // A missing header or a failed read counts as no match.
            if (headerValues == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Tries a case-insensitive region match at each start index. A 6-character value and the
        // 2-character pattern "ab" give limit 4, so starts 0 to 4 are tried. A value shorter than
        // the pattern gives a negative limit, and that value is skipped.
        for (String value : headerValues) {
            int limit = value.length() - this.pattern.length();
            for (int i = 0; i <= limit; i++) {
                if (value.regionMatches(true, i, this.pattern, 0, this.pattern.length())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof MessageIdSearchTerm)) {
            return false;
        }
        return super.equals(obj);
    }
}
