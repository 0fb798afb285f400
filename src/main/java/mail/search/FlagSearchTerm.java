/*
 * Matches a message by its flags. With set true, every flag in the term must be on the message;
 * with set false, none may be. Any exception while reading or comparing flags counts as no match.
 * The hash is inverted in the false mode, so the two modes of the same Flags never share a hash.
 */
package mail.search;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Flags;
import javax.mail.Message;

public final class FlagSearchTerm extends SearchTerm {
    private static final long serialVersionUID = -142991500302030647L;
    public Flags flags;
    public boolean set;

    public final boolean match(Message message) {
        try {
            Flags flags = message.getFlags();
            Flags f = this.flags;
            if (this.set) {
                // Every system and user flag of this term must be present on the message.
                int i = f.system_flags;
                // Bitmask subset test. With term bits 0101 and message bits 0111, the AND gives
                // 0101, so the system flags match. Message bits 0011 give 0001 and fail.
                if ((flags.system_flags & i) == i) {
                    Hashtable userFlags = f.user_flags;
                    // A term with no user flags skips this check. A term with user flags fails at
                    // once against a message that has none.
                    if (userFlags != null) {
                        if (flags.user_flags == null) {
                            return false;
                        }
                        Enumeration keys = userFlags.keys();
                        while (keys.hasMoreElements()) {
                            if (!flags.user_flags.containsKey(keys.nextElement())) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
            // None of this term's flags may be present on the message.
            Flags.Flag[] systemFlags = f.getSystemFlags();
            for (int i = 0; i < systemFlags.length; i++) {
                if (flags.contains(systemFlags[i])) {
                    return false;
                }
            }
            // User flags are tested the same way. A term with no flags at all matches every
            // message in this mode, and also in set mode, because a zero mask is always a subset.
            String[] userFlags = f.getUserFlags();
            for (int i = 0; i < userFlags.length; i++) {
                if (flags.contains(userFlags[i])) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof FlagSearchTerm)) {
            return false;
        }
        FlagSearchTerm other = (FlagSearchTerm) obj;
        if (other.set == this.set && other.flags.equals(this.flags)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return this.set ? this.flags.hashCode() : this.flags.hashCode() ^ -1;
    }
}
