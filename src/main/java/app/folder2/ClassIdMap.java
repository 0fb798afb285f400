/*
 * Serializable HashMap from Integer keys to Class values, with no added behavior.
 */
package app.folder2;

import java.util.HashMap;

public final class ClassIdMap extends HashMap<Integer, Class<?>>
{
    private static final long serialVersionUID = 1159165410669679052L;
}
