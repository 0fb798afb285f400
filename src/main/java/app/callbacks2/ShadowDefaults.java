/*
 * Static shadow values: the float 30 and two ColorSources, each built from EmptyModifier with a
 * MailSaver created with 0 and with 1.
 */
package app.callbacks2;

import app.modifier.ColorSource;
import app.modifier.EmptyModifier;
import app.search.ui.MailSaver;

public abstract class ShadowDefaults {
    public static final float ShadowElevation = 30;
    public static final ColorSource ShadowPrimary = androidx.compose.ui.draw.a_2.a(EmptyModifier.INSTANCE, new MailSaver(0));
    public static final ColorSource ShadowSecondary = androidx.compose.ui.draw.a_2.a(EmptyModifier.INSTANCE, new MailSaver(1));
}
