/*
 * RxJava Consumer for QuotaActivity whose mode selects one of two roles. Mode 0 takes a Throwable,
 * logs it under the tag "QuotaActivity" with "loadQuota" and finishes the activity. Any other mode
 * takes a Long, unchecks every checkbox in quotaItems and reloads with loadQuota(false).
 */
package app.setting.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.Iterator;

import net.daum.android.mail.legacy.setting.activity.QuotaActivity;

import app.ui.Logger2;
import io.reactivex.functions.Consumer;

public final class QuotaCallback implements Consumer {
    public final int mode;
    public final QuotaActivity activity;

    public QuotaCallback(QuotaActivity quotaActivity, int mode) {
        this.mode = mode;
        this.activity = quotaActivity;
    }

    @Override
    public final void accept(Object value) {
        int mode = this.mode;
        QuotaActivity quotaActivity = this.activity;
        switch (mode) {
            case 0:
                // The value must match the mode's type: a Long in mode 0, or a Throwable in any
                // other mode, throws ClassCastException.
                Throwable error = (Throwable) value;
                quotaActivity.getClass();
                Logger2.error("QuotaActivity", "loadQuota", error);
                // finish runs after logging, so the error is recorded before the screen closes.
                quotaActivity.finish();
                return;
            default:
                Long tick = (Long) value;
                Iterator iterator = quotaActivity.quotaItems.values().iterator();
                while (iterator.hasNext()) {
                    // Null map values are skipped; only existing boxes are unchecked.
                    CompoundButton next = (AppCompatCheckBox) iterator.next();
                    if (next != null) {
                        next.setChecked(false);
                    }
                }
                // The reload starts only after every box has been cleared.
                quotaActivity.loadQuota(false);
                return;
        }
    }
}
