package app.reminder;

/**
 * The date-pick target of the reminder calendar pages: the dialog whose selectedDate a tapped day
 * sets (account/login/PresetClickListener kind 1 reads callback, then refreshes its time text).
 */
public final class SelectDateListener {
    public final ReminderTimeDialog callback;

    public SelectDateListener(ReminderTimeDialog callback) {
        this.callback = callback;
    }
}
