/*
 * Holds one static ColorHolder, built by ComposeUtils.create from LoadResult.colorFactory when the
 * class initializes.
 */
package app.callbacks2;

import app.mail.sync3.ColorHolder;
import app.mail.util2.ComposeUtils;

public abstract class ColorDefaults {
    public static final ColorHolder DefaultColor = ComposeUtils.create(LoadResult.colorFactory);
}
