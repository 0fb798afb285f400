package lazy;

import android.content.Context;

import app.preference.PreferenceUtils;

import net.daum.android.mail.MailApplication;

/**
 * The shared refused-connection counter. Without a start value the count is read on first use
 * from the stored "ConnectionRefuseCount" preference (0 when none is stored); writers store it
 * again themselves after changing it.
 */
public final class LazyValue {
    private Integer value;

    public LazyValue(Integer initial) {
        this.value = initial;
    }

    public synchronized int getCount() {
        if (value == null) {
            Context context = MailApplication.getInstance().getApplicationContext();
            value = PreferenceUtils.getInt(context, 0, "ConnectionRefuseCount");
        }
        return value;
    }

    public synchronized void setCount(int count) {
        this.value = count;
    }
}
