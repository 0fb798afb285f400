/*
 * Holds one shared volatile LazyValue, created with a null argument when the class loads.
 */
package mail.sync;

import lazy.LazyValue;

public abstract class SharedDefaults {
    public static volatile LazyValue connectionRefuseCount = new LazyValue(null);
}
