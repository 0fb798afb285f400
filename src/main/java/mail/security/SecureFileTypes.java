package mail.security;

import java.util.Collections;
import java.util.Set;

/**
 * Lower-case content types that always open through a chooser rather than straight in the
 * default handler. No such list is known in this build, so the set is empty and every type opens
 * with its default handler.
 */
public final class SecureFileTypes {

    public static final Set<String> types = Collections.emptySet();

    private SecureFileTypes() {
    }
}
