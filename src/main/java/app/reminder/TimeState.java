package app.reminder;

/**
 * Time picked in the reminder dialog, in Calendar terms: amPm is AM or PM, hour is 0-11, minute
 * is 0-59 (kept on 10-minute steps by the dialog).
 */
public final class TimeState {
    public int amPm;
    public int hour;
    public int minute;
}
