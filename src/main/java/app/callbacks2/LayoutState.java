/*
 * Mutable holder with an interaction source, the last pivot offset and an insertion-ordered map of
 * entries.
 */
package app.callbacks2;

import java.util.LinkedHashMap;

import app.geometry.OffsetValues;
import app.interaction.InteractionSource;

public final class LayoutState {
    public InteractionSource dataSource;
    public long lastUpdate;
    public final LinkedHashMap entries = new LinkedHashMap();
    public LayoutState() {
        // lastUpdate starts as OffsetValues.UNSPECIFIED rather than a zero offset.
        this.lastUpdate = OffsetValues.UNSPECIFIED;
    }
}
