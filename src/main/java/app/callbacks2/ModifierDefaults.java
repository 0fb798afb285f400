/*
 * Chooses one default ColorSource at class initialization, based on the device's API level.
 */
package app.callbacks2;

import android.os.Build;

import app.modifier.ColorSource;
import app.modifier.EmptyModifier;

public abstract class ModifierDefaults {
    public static final ColorSource DefaultModifier;

    static {
        ColorSource modifier;
        // On API 31 and later, EmptyModifier is passed through a_2.h with
        // AttachmentDeleteListener.firstLayout, then the result is passed again with secondLayout.
        // Below 31 the plain EmptyModifier is kept.
        if (Build.VERSION.SDK_INT >= 31) {
            modifier = androidx.compose.ui.layout.a_2.h(androidx.compose.ui.layout.a_2.h(EmptyModifier.INSTANCE, AttachmentDeleteListener.firstLayout), AttachmentDeleteListener.secondLayout);
        } else {
            modifier = EmptyModifier.INSTANCE;
        }
        DefaultModifier = modifier;
    }
}
