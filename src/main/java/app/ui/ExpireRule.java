/*
 * Pairs a preference key name with an interval or negative mode marker.
 */
package app.ui;

public final class ExpireRule {
    public final String key;
    public final long intervalMillis;

    public ExpireRule(final String key, final long ms) {
        this.key = key;
        this.intervalMillis = ms;
    }
}
