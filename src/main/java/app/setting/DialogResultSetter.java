/*
 * Kotlin callback that records the Dialog it receives as the adapter's current dialog and returns
 * Unit. Every kind does the same store.
 */
package app.setting;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogResultSetter implements Function1 {
    public final GeneralSettingsAdapter adapter;
    public final int kind;

    public DialogResultSetter(GeneralSettingsAdapter adapter, int type) {
        this.kind = type;
        this.adapter = adapter;
    }

    /**
     * The argument is cast to Dialog: null stores null, and a non-Dialog throws
     * ClassCastException.
     */
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                this.adapter.dialog = (Dialog) obj;
                return Unit.INSTANCE;
            case 1:
                this.adapter.dialog = (Dialog) obj;
                return Unit.INSTANCE;
            default:
                this.adapter.dialog = (Dialog) obj;
                return Unit.INSTANCE;
        }
    }
}
