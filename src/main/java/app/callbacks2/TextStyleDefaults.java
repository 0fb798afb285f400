/*
 * Holds one static TextStyleHolder, made by ComposeUtils.createStatic from
 * LoadResult.textStyleFactory at class initialization.
 */
package app.callbacks2;

import app.mail.sync3.TextStyleHolder;
import app.mail.util2.ComposeUtils;

public abstract class TextStyleDefaults {
    public static final TextStyleHolder DefaultTextStyle = ComposeUtils.createStatic(LoadResult.textStyleFactory);
}
