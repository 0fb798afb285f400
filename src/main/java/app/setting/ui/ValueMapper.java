package app.setting.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Function;

import app.update.EnvManager;

/**
 * The value mapper: kind 0 maps a file to its lower-case name, kind 1 a volume path to its display name,
 * any other kind returns an empty list
 */
public final class ValueMapper implements Function {
    /**
     * The type of mapping function being used
     */
    public final int kind;

    /**
     * Creates a new mapper according to the type
     *
     * @param type mapper type
     */
    public ValueMapper(int type) {
        kind = type;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                // Lower-casing uses the default locale, so the same file name can map differently
                // on devices with different locales.
                return ((File) obj).getName().toLowerCase(Locale.getDefault());
            case 1:
                return EnvManager.getInstance().getVolumeDisplayName((String) obj);
            default:
                // Each call returns a new empty list, never a shared one.
                return new ArrayList();
        }
    }
}
