/*
 * IntFunction that returns a new String array of the requested length, the form Stream.toArray and
 * similar calls expect.
 */
package app.setting;

import java.util.function.IntFunction;

import app.setting.ui.SettingsItemAdapter;

public final class StringArrayFactory implements IntFunction {
    public StringArrayFactory() {
    }

    @Override
    public final Object apply(int size) {
        int viewType = SettingsItemAdapter.defaultViewType;
        return new String[size];
    }
}
