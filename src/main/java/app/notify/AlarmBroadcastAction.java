/*
 * Function1 callback that takes a Boolean and wraps the stored intent in a broadcast
 * PendingIntent. The PendingIntent's request code is derived from the message key's
 * lastNotifiedAt. It passes that PendingIntent, the key and the Boolean to the reminder manager,
 * then invokes the stored callback with true and returns Unit.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import schedule.ReminderManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback that takes a Boolean and schedules through trace with a broadcast intent, then calls
 * fragment.invoke(true).
 */
public final class AlarmBroadcastAction implements Function1 {

    public final ReminderManager trace;

    public final MessageKey item;

    public final Context context;

    public final Intent intent;

    public final Function1<Boolean, Unit> fragment;

    public AlarmBroadcastAction(ReminderManager reminderManager, MessageKey messageKey, Context context, Intent intent, Function1<Boolean, Unit> fragment) {
        this.trace = reminderManager;
        this.item = messageKey;
        this.context = context;
        this.intent = intent;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object allowed) {
        Boolean exactAlarmAllowed = (Boolean) allowed;
        ReminderManager reminderManager = this.trace;
        MessageKey messageKey = this.item;

        // Long.hashCode folds the long to an int as (int)(v ^ (v >>> 32)), so a lastNotifiedAt of
        // 1000 gives 1000 and a request code of 10000; with an equal intent, equal lastNotifiedAt
        // values resolve to the same PendingIntent, whose extras are then replaced.
        int hour = java.lang.Long.hashCode(messageKey.lastNotifiedAt);
        int hashCode = hour + 9000;

        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE: an existing intent with this code
        // gets new extras.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context, hashCode, this.intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The callback below runs only after setAlarm returns, so an exception from setAlarm skips
        // it.
        reminderManager.setAlarm(messageKey, broadcast, exactAlarmAllowed);
        this.fragment.invoke(true);
        return Unit.INSTANCE;
    }

}
