/*
 * Holds shared date formatters and formats or parses epoch-millisecond values with them. Each
 * format or parse call here locks on the formatter object and first runs a TimeZoneRefresher,
 * which calls updateTimeZone. That rebuilds the var formatters when the app locale or the default
 * time zone has changed since the last check. The val formatters are built once in init with the
 * starting locale and are never rebuilt. The rfc822, compact date-time and compact date formatters
 * use a fixed GMT+9:00 zone, while the others use the default zone as it was when they were
 * created.
 */
package app.folder

import app.ui.Logger2
import app.ui.LogHelper
import app.ui.model.NotModifiedException
import unnamed.CommonUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.mail.internet.MailDateFormat

object DateFormats {
    @JvmField
    val isoDateTimeFormat: SimpleDateFormat

    @JvmField
    val isoDateTimeMillisFormat: SimpleDateFormat

    @JvmField
    var longDateFormat: SimpleDateFormat

    @JvmField
    var mailHelper: MailDateFormat

    @JvmField
    val rfc822Format: SimpleDateFormat

    @JvmField
    var timeFormat: SimpleDateFormat

    @JvmField
    var timeOnlyFormat: DateFormat

    @JvmField
    val compactDateTimeFormat: SimpleDateFormat

    @JvmField
    val compactDateFormat: SimpleDateFormat

    @JvmField
    val dayTimeFormat: SimpleDateFormat

    @JvmField
    var dateTimeFormatForRead: DateFormat

    @JvmField
    val dateTimeFormatForAccessibility: DateFormat

    @JvmField
    val dateFormat: DateFormat

    @JvmField
    var shortDateFormat: SimpleDateFormat

    /**
     * Default zone last seen by updateTimeZone, which compares it with TimeZone.getDefault() to
     * decide whether to rebuild.
     */
    @JvmField
    var timeZone: TimeZone

    /**
     * This is declared before init, so it is already set when init reads it as the locale for
     * every formatter.
     */
    @JvmField
    var locale: Locale =
        AppUtils.getCurrentLocale()

    init {
        var locale = this.locale
        timeZone = TimeZone.getDefault()
        // Uses Locale.ROOT rather than the app locale, so its output does not follow the app
        // locale.
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ROOT)
        format.setTimeZone(TimeZone.getTimeZone("GMT+9:00"))
        rfc822Format = format
        val compactDateTime = SimpleDateFormat("yyyyMMddHHmmss", locale)
        compactDateTime.setTimeZone(TimeZone.getTimeZone("GMT+9:00"))
        compactDateTimeFormat = compactDateTime
        val compactDate = SimpleDateFormat("yyyyMMdd", locale)
        compactDate.setTimeZone(TimeZone.getTimeZone("GMT+9:00"))
        compactDateFormat = compactDate
        timeFormat = SimpleDateFormat("HHmm", locale)
        // The numeric styles are DateFormat constants: 2 is MEDIUM, 0 is FULL and 3 is SHORT.
        dateTimeFormatForRead = DateFormat.getDateTimeInstance(2, 2, locale)
        dateTimeFormatForAccessibility = DateFormat.getDateTimeInstance(0, 0, locale)
        dateFormat = DateFormat.getDateInstance(0, locale)
        shortDateFormat = SimpleDateFormat("yy.MM.dd", locale)
        timeOnlyFormat = DateFormat.getTimeInstance(3, locale)
        longDateFormat = SimpleDateFormat("yyyy.MM.dd", locale)
        mailHelper = MailDateFormat()
        // In SimpleDateFormat, DD is the day of the year, not the day of the month.
        dayTimeFormat = SimpleDateFormat("DDHHmmss", locale)
        isoDateTimeMillisFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSz", locale)
        isoDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", locale)
    }

    @JvmStatic
    fun formatLocked(
        format: DateFormat,
        refresher: TimeZoneRefresher,
        time: Long
    ): String {
        // DateFormat instances keep mutable state while they work, so callers that share one
        // instance are serialized by locking on that instance.
        synchronized(format) {
            // The format argument was read before refresh runs, so a formatter rebuilt here is
            // only used from the next call on.
            refresher.invoke()
            return format.format(Date(time))
        }
    }

    @JvmStatic
    fun formatDateTime(time: Long): String {
        return formatLocked(dateTimeFormatForRead, TimeZoneRefresher(1), time)
    }

    @JvmStatic
    fun formatDateTimeForAccessibility(time: Long): String {
        return formatLocked(dateTimeFormatForAccessibility, TimeZoneRefresher(3), time)
    }

    @JvmStatic
    fun parseOrNull(
        format: SimpleDateFormat,
        refresher: TimeZoneRefresher,
        s: String
    ): Date? {
        // Any Throwable, a ParseException included, is logged and ends as null, so each caller
        // picks its own fallback.
        try {
            synchronized(format) {
                refresher.invoke()
                return format.parse(s)
            }
        } catch (th: Throwable) {
            if (th is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", th.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", th)
            }
            return null
        }
    }

    @JvmStatic
    fun formatMailDate(time: Long): String {
        val instance = Calendar.getInstance()
        // The cutoff is this same moment tomorrow.
        instance.add(Calendar.DATE, 1)
        // Example at 10:00: a time at 08:00 today is after startOfToday and shows only the time,
        // any time yesterday or earlier shows yy.MM.dd, 09:00 tomorrow is still within the cutoff
        // and shows only the time, and 11:00 tomorrow shows yy.MM.dd.
        return if (time <= instance.time.getTime()) {
            val startOfToday = startOfToday()
            if (time <= startOfToday.getTime()) {
                formatLocked(
                    shortDateFormat,
                    TimeZoneRefresher(8),
                    time
                )
            } else {
                formatLocked(
                    timeOnlyFormat,
                    TimeZoneRefresher(9),
                    time
                )
            }
        } else {
            formatLocked(
                shortDateFormat,
                TimeZoneRefresher(8),
                time
            )
        }
    }

    @JvmStatic
    fun startOfToday(): Date {
        // Calendar.getInstance uses the default zone, so this is midnight in the device zone, not
        // in GMT+9:00.
        val instance = Calendar.getInstance()
        // This is local midnight today.
        instance.set(Calendar.HOUR_OF_DAY, 0)
        instance.set(Calendar.MINUTE, 0)
        instance.set(Calendar.SECOND, 0)
        instance.set(Calendar.MILLISECOND, 0)
        return instance.time
    }

    @JvmStatic
    fun parseDateMillis(dateString: String): Long {
        // Reads yyyyMMdd as midnight in GMT+9:00; a null result becomes the epoch, so an
        // unparseable string returns 0L.
        return (parseOrNull(
            compactDateFormat,
            TimeZoneRefresher(11),
            dateString
        ) ?: Date(0)).getTime()
    }

    @JvmStatic
    fun parseDate(dateString: String): Date {
        // Reads yyyyMMddHHmmss in GMT+9:00 with the same fallback to Date(0).
        return parseOrNull(
            compactDateTimeFormat,
            TimeZoneRefresher(12),
            dateString
        ) ?: Date(0)
    }

    @JvmStatic
    fun updateTimeZone() {
        val timeZone = TimeZone.getDefault()
        val locale = AppUtils.getCurrentLocale()
        // Only a change rebuilds anything; the val formatters (rfc822, compact, dayTime, ISO,
        // accessibility and dateFormat) keep the locale they were built with.
        val changed = locale != this.locale || timeZone != this.timeZone
        if (changed) {
            this.locale = locale
            this.timeZone = timeZone
            this.timeFormat = SimpleDateFormat("HHmm", locale)
            val dateTimeInstance = DateFormat.getDateTimeInstance(2, 2, locale)
            this.dateTimeFormatForRead = dateTimeInstance
            this.shortDateFormat = SimpleDateFormat("yy.MM.dd", locale)
            this.timeOnlyFormat = DateFormat.getTimeInstance(3, locale)
            this.longDateFormat = SimpleDateFormat("yyyy.MM.dd", locale)
            this.mailHelper = MailDateFormat()
        }
    }
}
