/*
 * Carries one mutable TextView reference, label, and has no behavior of its own.
 */
package calendar;

import android.widget.TextView;

public final class CalendarHolder {
    public TextView label;
}
