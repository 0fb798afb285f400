/*
 * Wraps a string key whose equality and hash follow that key. Two instances with null keys are
 * unequal, and hashCode requires a non-null key.
 */
package app.testlog;

public final class TextKey {

    public String key;

    @Override
    public boolean equals(Object o) {
        TextKey popularText = null;
        if (o instanceof TextKey) {
            popularText = (TextKey) o;
        }
        if (popularText != null && popularText.key != null) {
            return popularText.key.equals(key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
