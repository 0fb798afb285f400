/*
 * Given a row view, sets a click listener that toggles one quota checkbox and returns true. Kind 0
 * binds the spam box and any other kind the trash box.
 */
package app.setting.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity;

public final class ViewClickBinder implements Function1 {
    public final int kind;
    public final DaumQuotaActivity activity;

    public ViewClickBinder(DaumQuotaActivity daumQuotaActivity, int kind) {
        this.kind = kind;
        this.activity = daumQuotaActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                View view = (View) obj;
                // CheckToggleListener numbers the boxes the other way round, so passing 1 here
                // toggles spam and passing 0 below toggles trash.
                view.setOnClickListener(new CheckToggleListener(activity, 1));
                return Boolean.TRUE;
            default:
                View view2 = (View) obj;
                view2.setOnClickListener(new CheckToggleListener(activity, 0));
                return Boolean.TRUE;
        }
    }
}
