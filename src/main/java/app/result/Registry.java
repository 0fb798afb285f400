/*
 * Holds one static, insertion-ordered LinkedHashMap shared by all code that reaches
 * Registry.entries.
 */
package app.result;

import java.util.LinkedHashMap;

public abstract class Registry {
    public static final LinkedHashMap entries = new LinkedHashMap();
}
