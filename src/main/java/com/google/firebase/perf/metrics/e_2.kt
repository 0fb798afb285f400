/*
 * Adapts many unrelated callback interfaces by holding one untyped object in field b and casting
 * it to whatever each method needs. The constructor decides which role an instance plays: a latch
 * released by task outcomes, an AlarmManager for reminder alarms, a protobuf writer that typed
 * field writers emit tags and values to, a Trace turned into a TraceRecord, or an adapter holder
 * that list changes are forwarded to. A method whose cast does not match what the constructor
 * stored throws ClassCastException when called. Companion functions start reminder setup on an IO
 * scheduler and show a due reminder as a notification before deleting it.
 */
package com.google.firebase.perf.metrics

import accessibility.NodeInfoWrapper
import accessibility.NodeProviderBridge
import actions.CallbackAction
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import appcore.AppContextHolder
import async.IndexedAction
import async.RxSupport
import callbacks.PermissionResultCallback
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.perf.session.PerfSession
import com.google.protobuf.b_2
import com.google.protobuf.e1_2
import com.google.protobuf.h_2
import com.google.protobuf.k_2
import com.google.protobuf.l_2
import com.google.protobuf.t0_2
import com.sun.mail.imap.IMAPFolder
import concurrent.TaskQueueRunner
import connection.IdleConnectionPool
import database.ReminderStore
import dialog.DialogHelper
import errors.ErrorHandler
import functions.MappingFunction
import http.ResponseContent
import timeout.CallableSingle
import inject.InstanceProvider
import io.BodyConverter
import io.CancelableCallFuture
import io.FutureResponseCallback
import io.HttpCall
import io.ResponseAdapter
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections
import java.util.Optional
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.mail.p0_2
import javax.mail.s0_2
import javax.mail.MessagingException
import jobs.ContextCallable
import logging.Logger
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.receiver.MailBroadcastReceiver
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.search.model.KeywordModel
import net.daum.android.mail.search.model.Quadruple
import net.daum.android.mail.search.model.SearchOptionModel
import notification.ReminderNotificationItem
import notifier.NotificationHelper
import perfproto.TraceRecord
import permissions.PermissionChecker
import reminder.AlarmScheduleCallback
import reminder.Reminder
import searchui.SearchController
import settings.PermissionRequestAction
import sync.AccountSyncer
import syncevents.FolderSyncListener
import v4.AdapterHolder
import v4.ItemChangeListener
import v4.ListChangeCallback

class e_2 : OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, InstanceProvider, s0_2, FolderSyncListener,
    ResponseAdapter, BodyConverter, MappingFunction, ListChangeCallback, ItemChangeListener {
    /**
     * Holds the object set by the constructor. Each method casts it to the single type that method
     * needs, so only methods matching the stored type can be used on an instance.
     */
    @JvmField
    var b: Any? = null

    constructor(o1: Any?) {
        b = o1
    }

    constructor() {
        // Wraps this instance in NodeProviderBridge. The node lookups m, n and q then report no
        // virtual nodes and no handled actions.
        b = NodeProviderBridge(this)
    }

    constructor(i: Int) {
        // Code 9 stores the AlarmManager that l and s use, and 10 stores a connection pool. Any
        // other code stores a latch of count 1 for the three task listeners.
        when (i) {
            9 -> {
                val applicationRef = MailApplication.weakInstance
                b = AppContextHolder.appContext()
                    .getSystemService(Context.ALARM_SERVICE) as AlarmManager
            }

            10 -> b = IdleConnectionPool(TaskQueueRunner.shared, TimeUnit.MINUTES)

            else -> b = CountDownLatch(1)
        }
    }

    /**
     * Leaves b null, so every method that casts b fails on this instance.
     */
    constructor(i: Int, i1: Int)

    override fun get(): Any? = b

    /**
     * Each outcome counts the latch down once. With a count of 1, whichever of success, failure or
     * cancel arrives first releases the waiting thread, and later calls find the count already at
     * zero and change nothing.
     */
    override fun onCanceled() {
        (b as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (b as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (b as CountDownLatch).countDown()
    }

    companion object {
        @JvmStatic
        fun o(context: Context?) {
            Logger.log(4, "ReminderManager", "[reminder] initReminder")

            // The callable runs on the IO scheduler. Its result goes to IndexedAction and any
            // error goes to ErrorHandler.
            val task = ContextCallable(context, 3)
            RxSupport.subscribe(
                CallableSingle(task, 0).subscribeOn(RxSupport.ioScheduler()),
                IndexedAction(context, 7),
                ErrorHandler(15)
            )
        }

        @JvmStatic
        fun p(rowCount: Int, columnCount: Int, selectionMode: Int): e_2 =
            e_2(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode))

        @JvmStatic
        fun u(context: Context, reminder: Reminder?) {
            Logger.log(4, "ReminderManager", "[reminder] show noti (delete db) reminder:$reminder")

            reminder?.let {
                // Maps the reminder id into a notification id; id 123456 gives 3456 + 30000 =
                // 33456. Ids that differ by a multiple of 10000 share one notification, and a
                // negative id such as -5 gives 29995.
                val notificationId = (it.id % 10_000L).toInt() + 30_000
                val item = ReminderNotificationItem(context, it)
                val build = NotificationHelper.build(item, false, false, 12)

                // Cancelling first means an existing notification with the same id is replaced
                // rather than updated in place.
                NotificationHelper.cancel(notificationId)
                NotificationHelper.notify(notificationId, build)

                // Deleted only after the notification is posted, so the stored reminder is removed
                // once it has been shown.
                ReminderStore.instance.delete(context, it)
            }
        }
    }

    override fun d(body: Any?): Any? {
        val content = body as ResponseContent
        return Optional.ofNullable((b as BodyConverter).d(content))
    }

    override fun e(): Type = b as Type

    fun r(view: View) {
        when (view) {
            is ViewGroup -> for (index in 0 until view.childCount) {
                view.getChildAt(index).apply {
                    if (this is ViewGroup) {
                        r(this)
                    } else if (this is TextView) {
                        this.setTypeface(b as Typeface)
                    }
                }
            }

            is TextView -> view.setTypeface(b as Typeface)
        }
    }

    fun l(context: Context, reminder: Reminder) {
        Logger.log(4, "ReminderManager", "[reminder] cancel reminder:$reminder")

        // Must build the same action, class and package as t. Extras are not compared when
        // PendingIntents are matched, so the request code below is what singles out this reminder.
        val intent = Intent("net.daum.android.mail.service.REMINDER").apply {
            setClass(context, MailBroadcastReceiver::class.java)
            setPackage(context.packageName)
            putExtra("accountId", reminder.accountId)
            putExtra("folderId", reminder.folderId)
            putExtra("messageId", reminder.messageId)
            addFlags(32)
        }

        // Long.hashCode folds the high and low 32 bits; for id 5 it gives 5, so the request code
        // is 9005, the same one t computes, and cancel hits that alarm.
        val pendingIntent =
            PendingIntent.getBroadcast(context, java.lang.Long.hashCode(reminder.id) + 9_000, intent, 201_326_592)
        (b as AlarmManager).cancel(pendingIntent)
    }

    /**
     * A MessagingException is printed and swallowed, so the caller gets no sign that the sync
     * failed.
     */
    override fun h(context: Context, account: Account) {
        try {
            (b as AccountSyncer).syncAccount(account)
        } catch (e: MessagingException) {
            e.printStackTrace()
        }
    }

    fun m(i: Int): NodeInfoWrapper? = null

    fun n(i: Int): NodeInfoWrapper? = null

    fun q(i: Int, i1: Int, bundle: Bundle?): Boolean = false

    /**
     * A null flag throws at the !! check.
     */
    fun s(reminder: Reminder, intent: PendingIntent, exactAlarmAllowed: Boolean?) {
        Logger.logDefault("ReminderManager", "[permission] setAlarm exactAlarmAllowed=$exactAlarmAllowed")

        // When exact alarms are allowed, the reminder becomes an alarm clock at triggerAt with no
        // show intent. Otherwise it uses setAndAllowWhileIdle, which may still fire during idle
        // mode but is not guaranteed to be exact.
        if (exactAlarmAllowed!!) {
            (b as AlarmManager).setAlarmClock(
                AlarmManager.AlarmClockInfo(reminder.triggerAt, null),
                intent
            )
        } else {
            (b as AlarmManager).setAndAllowWhileIdle(0, reminder.triggerAt, intent)
        }
    }

    /**
     * With a callback, scheduling goes through the permission flow. Without one, the PendingIntent
     * is built right away and s is told whatever canScheduleExactAlarms reports.
     */
    fun t(context: Context, reminder: Reminder, fragment: androidx.fragment.app.ReminderResultCallback?) {
        val intent = Intent("net.daum.android.mail.service.REMINDER")
        intent.setClass(context, MailBroadcastReceiver::class.java)
        intent.setPackage(context.packageName)
        intent.putExtra("accountId", reminder.accountId)
        intent.putExtra("folderId", reminder.folderId)
        intent.putExtra("messageId", reminder.messageId)
        intent.addFlags(32)
        Logger.log(4, "ReminderManager", "[reminder] set alarm for reminder:$reminder")

        if (fragment != null) {
            val callback = AlarmScheduleCallback(this, reminder, context, intent, fragment)

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val permissionResult = PermissionResultCallback(28, context, callback)

            Logger.log(
                4,
                "PermissionHandler",
                "[permission] exact-alarm canScheduleExactAlarms:${PermissionChecker.canScheduleExactAlarms(context)}"
            )

            // canScheduleExactAlarms exists only from API 31, so the version check must
            // short-circuit before it is called. Without the permission, the dialog's two actions
            // route the user's choice to permissionResult.
            if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
                DialogHelper.showDialog(
                    context,
                    context.getString(R.string.permission_exact_alarm),
                    context.getString(R.string.exact_alarm_permission_desc),
                    null,
                    CallbackAction(8, permissionResult),
                    PermissionRequestAction(context, permissionResult, alarmManager, 5),
                    8
                )
            } else {
                // Below API 31, or when exact alarms are already allowed, the flow continues as if
                // permission was granted.
                permissionResult.invoke(true)
            }
        } else {
            s(
                reminder,
                PendingIntent.getBroadcast(
                    context,
                    java.lang.Long.hashCode(reminder.id) + 9000,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                ),
                PermissionChecker.canScheduleExactAlarms(context)
            )
        }
    }

    override fun apply(o1: Any?): Any {
        // Any array size other than 4 throws IllegalArgumentException before any cast is
        // attempted.
        val values = o1 as Array<*>
        require(values.size == 4) { "Array of size 4 expected but got " + values.size }
        val action = b as IndexedAction
        val controller = action.target as SearchController
        val keyword = values[0] as KeywordModel
        val option = values[1] as SearchOptionModel
        val range = values[2] as IntRange
        val flag = values[3] as Boolean
        // The pending search is cancelled without interrupting it, so a newer combination of
        // inputs replaces an in-flight search.
        controller.pendingSearch?.cancel(false)
        return Quadruple(keyword, option, range, flag)
    }

    /**
     * Writes a varint-type tag, then a single byte of 1 or 0.
     */
    @Throws(l_2::class)
    fun v(fieldNumber: Int, value: Boolean) {
        (b as k_2).G(fieldNumber, 0)
        (b as k_2).x(if (value) 1.toByte() else 0.toByte())
    }

    /**
     * Writes a length-delimited tag (wire type 2) before handing the bytes to z.
     */
    @Throws(l_2::class)
    fun w(fieldNumber: Int, bytes: h_2) {
        (b as k_2).G(fieldNumber, 2)
        (b as k_2).z(bytes)
    }

    /**
     * Sends the double's raw IEEE bits through C, the same call A and H use for 64-bit fixed
     * values.
     */
    @Throws(l_2::class)
    fun x(fieldNumber: Int, value: Double) {
        (b as k_2).C(fieldNumber, value.toRawBits())
    }

    /**
     * Same sequence as D: a varint tag followed by the value written through E.
     */
    @Throws(l_2::class)
    fun y(fieldNumber: Int, value: Int) {
        (b as k_2).G(fieldNumber, 0)
        (b as k_2).E(value)
    }

    @Throws(l_2::class)
    fun z(fieldNumber: Int, value: Int) {
        (b as k_2).A(fieldNumber, value)
    }

    @Throws(l_2::class)
    fun A(fieldNumber: Int, value: Long) {
        (b as k_2).C(fieldNumber, value)
    }

    /**
     * Sends the float's raw bits through A, as z and G do for 32-bit fixed values.
     */
    @Throws(l_2::class)
    fun B(fieldNumber: Int, value: Float) {
        (b as k_2).A(fieldNumber, value.toRawBits())
    }

    /**
     * Writes a group: a start tag (type 3), then the schema writes the message body, then an end
     * tag (type 4) with the same field number. The order is required for the group to be read
     * back.
     */
    @Throws(l_2::class)
    fun C(fieldNumber: Int, schema: e1_2, o1: Any?) {
        val message = o1 as t0_2
        (b as k_2).G(fieldNumber, 3)
        schema.h(message, (b as k_2).c)
        (b as k_2).G(fieldNumber, 4)
    }

    @Throws(l_2::class)
    fun D(fieldNumber: Int, value: Int) {
        (b as k_2).G(fieldNumber, 0)
        (b as k_2).E(value)
    }

    @Throws(l_2::class)
    fun E(fieldNumber: Int, value: Long) {
        (b as k_2).I(fieldNumber, value)
    }

    /**
     * Writes a length-delimited message: tag, then the size computed by h(schema), then the body.
     * The length must come before the body so a reader knows where the message ends.
     */
    @Throws(l_2::class)
    fun F(fieldNumber: Int, schema: e1_2, o1: Any?) {
        val message = o1 as t0_2
        (b as k_2).G(fieldNumber, 2)
        (b as k_2).H((message as b_2).h(schema))
        schema.h(message, (b as k_2).c)
    }

    @Throws(l_2::class)
    fun G(fieldNumber: Int, value: Int) {
        (b as k_2).A(fieldNumber, value)
    }

    @Throws(l_2::class)
    fun H(fieldNumber: Int, value: Long) {
        (b as k_2).C(fieldNumber, value)
    }

    // ZigZag-encodes the signed value before writing it as a varint
    @Throws(l_2::class)
    fun I(fieldNumber: Int, value: Int) {
        (b as k_2).G(fieldNumber, 0)
        (b as k_2).H(value shl 1 xor (value shr 31))
    }

    // ZigZag-encodes the signed value before writing it as a varint
    @Throws(l_2::class)
    fun J(fieldNumber: Int, value: Long) {
        (b as k_2).I(fieldNumber, value shl 1 xor (value shr 63))
    }

    /**
     * Writes the int through H without ZigZag, unlike I.
     */
    @Throws(l_2::class)
    fun K(fieldNumber: Int, value: Int) {
        (b as k_2).G(fieldNumber, 0)
        (b as k_2).H(value)
    }

    @Throws(l_2::class)
    fun L(fieldNumber: Int, value: Long) {
        (b as k_2).I(fieldNumber, value)
    }

    /**
     * Returns the future at once. The enqueued callback completes it when the call finishes.
     */
    override fun g(call: HttpCall): Any {
        val future = CancelableCallFuture(call)
        call.enqueue(FutureResponseCallback(0, this, future))
        return future
    }

    @Throws(IOException::class)
    override fun j(stream: InputStream) {
        (b as p0_2).h.load(stream)
    }

    /**
     * These list callbacks pass positions and counts to the adapter unchanged.
     */
    override fun a(payload: Any?, position: Int, count: Int) {
        (b as AdapterHolder).adapter.notifyRangeChanged(payload, position, count)
    }

    override fun b(i: Int, i1: Int) {
        (b as AdapterHolder).adapter.notifyRangeInserted(i, i1)
    }

    override fun f(i: Int, i1: Int) {
        (b as AdapterHolder).adapter.notifyRangeRemoved(i, i1)
    }

    override fun i(i: Int, i1: Int) {
        (b as AdapterHolder).adapter.notifyItemMoved(i, i1)
    }

    /**
     * Folder sync events are ignored.
     */
    override fun c(
        context: Context?,
        account: Account?,
        folder: SFolder?,
        imapFolder: IMAPFolder?
    ) {
        // No-op
    }

    /**
     * Builds the record from the Trace in b: name, start time, duration, counters, nested
     * subtraces, attributes and sessions.
     */
    fun k(): TraceRecord {
        val builder = TraceRecord.newBuilder()
        builder.setName((b as Trace).i)
        builder.setStartTime((b as Trace).p.b)
        val trace = b as Trace
        // Duration is measured from the start timer p up to q.
        builder.setDuration(trace.p.b(trace.q))
        for (counter in (b as Trace).j.values as Collection<Counter>) {
            val counterName = counter.b
            builder.putCounter(counter.c.get(), counterName)
        }
        val subtraces = (b as Trace).m as ArrayList<Trace>
        if (!subtraces.isEmpty()) {
            for (subtrace in subtraces) {
                // Each subtrace gets its own wrapper and recurses, so nested traces become nested
                // records to any depth.
                builder.addSubtrace(e_2(subtrace).k())
            }
        }
        val attributes = (b as Trace).getAttributes()
        // j is called before each direct change to builder.c, as again before adding sessions.
        builder.j()
        TraceRecord.mutableAttributes(builder.c as TraceRecord).putAll(attributes)

        val sessionTrace = b as Trace
        // Copies the session list while holding its lock and drops null entries. This gives a
        // read-only snapshot that later session additions cannot change mid-iteration.
        val sessions = synchronized(sessionTrace.l) {
            val nonNullSessions = ArrayList<PerfSession>()
            for (session in sessionTrace.l as List<PerfSession?>) {
                if (session != null) {
                    nonNullSessions.add(session)
                }
            }
            Collections.unmodifiableList(nonNullSessions)
        }

        val sessionRecords = PerfSession.b(sessions)

        // Sessions are added only when PerfSession.b returns a non-null array.
        if (sessionRecords != null) {
            val recordList = Arrays.asList(*sessionRecords)
            builder.j()
            TraceRecord.addAllSessions(builder.c as TraceRecord, recordList)
        }

        return builder.h() as TraceRecord
    }

}
