/*
 * Shared java.util.logging Logger, created once when the class initializes.
 */
package nn;

import java.util.logging.Logger;

public abstract class n_2 {

    public static final Logger a = Logger.getLogger("okio.Okio");
}
