package net.daum.android.solmail.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.mail.internet.MailDateFormat;

import net.daum.mf.common.BuildSettings;

/**
 * Shared formatters. Only the ones reassigned in updateLocale follow later locale changes.
 */
public class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();

    private static Locale locale = Locale.getDefault();

    private static DateFormat pushDenyFormat = new SimpleDateFormat("HHmm", Locale.getDefault());

    /**
     * Built with the default locale at class load and never rebuilt.
     */
    private static final DateFormat bigAttachDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    private static DateFormat  fileNameFormat        = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Always uses the Korean locale, whatever locale updateLocale receives.
     */
    private static final DateFormat  bigAttachmentLimitFormat = new SimpleDateFormat("yy.MM.dd HH:mm", Locale.KOREA);

    private static DateFormat displayDateTimeFormat = getDisplayDateTimeFormat(Locale.getDefault());

    private static DateFormat displayDateFormat = getDisplayDateFormat(Locale.getDefault());

    /**
     * This one and longDateFormat keep the load-time default locale. updateLocale leaves both
     * unchanged.
     */
    private static DateFormat shortDateFormat = new SimpleDateFormat("yy.MM.dd");

    private static DateFormat longDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    private static DateFormat displayTimeFormat = getDisplayTimeFormat(Locale.getDefault());

    private static DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    private static DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    private static MailDateFormat mailDateFormat = new MailDateFormat();

    /**
     * 주어진 로케일에 대한 DateFormat을 생성한다.
     */
    public static DateFormat getDisplayDateFormat(final Locale locale) {
        return DateFormat.getDateInstance(DateFormat.SHORT, locale);
    }

    /**
     * 주어진 로케일에 대한 DateFormat을 생성한다.
     */
    public static DateFormat getDisplayDateTimeFormat(final Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
    }

    /**
     * 주어진 로케일에 대한 DateFormat을 생성한다.
     */
    public static DateFormat getDisplayTimeFormat(final Locale locale) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
    }

    /**
     * SimpleDateFormat 객체를 갱신한다.
     */
    public static void updateLocale(final Locale locale) {
        // The comparison is by reference, so an equal Locale passed as a different instance still
        // rebuilds everything.
        if (locale != DateUtils.locale) {
            pushDenyFormat = new SimpleDateFormat("HHmm", locale);

            fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", locale);
            displayDateTimeFormat = getDisplayDateTimeFormat(locale);
            displayDateFormat = getDisplayDateFormat(locale);
            displayTimeFormat = getDisplayTimeFormat(locale);
            timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", locale);
            compactDateFormat = new SimpleDateFormat("yyyyMMdd", locale);
            // MailDateFormat takes no locale; it is recreated anyway.
            mailDateFormat = new MailDateFormat();

            DateUtils.locale = locale;
        }
    }

    /**
     * 파일명을 만든다.
     *
     * @return MakeFileName
     */
    public static String makeFileName() {
        return fileNameFormat.format(DateUtils.getCalendar()
                .getTime());
    }

    /**
     * 시간 정보를 반환한다.
     *
     * @return 현재 로케일정보를 반영한 Calendar.
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * 날자 문자열을 숫자로 변환.
     *
     * @param str 날짜 문자
     * @return 변환된 숫자
     */
    public static long convertStringToTimestamp(final String str) {
        // Expects a yyyyMMdd string. Returns -1 on a parse failure, after reporting it.
        try {
            final Date date = DateUtils.compactDateFormat.parse(str);
            return date.getTime();
        } catch (final ParseException e) {
            LogUtils.makeCrashReport("convertStringToTimestamp", e);
        }
        return -1;
    }

    /**
     * Returns -1 both on a parse failure and when the parser yields null.
     */
    public static long convertStringToTimeWithMimeHeader(final String str) {
        try {
            Date date = mailDateFormat.parse(str);
            if (date != null) {
                return date.getTime();
            }
        } catch (final ParseException e) {
            LogUtils.makeCrashReport("convertStringToTimestamp", e);
        }
        return -1;
    }

    /**
     * ms 값을 HHmm 형식으로 변환한다. 알림 거부 시각을 설정하기 위해 만들어졌다.
     *
     * @param millis 시각 정보(ms)
     * @return HHmm 형식으로 포맷된 문자열
     */
    public static String convertPushDenyString(final long millis) {
        return DateUtils.pushDenyFormat.format(new Date(millis));
    }

    /**
     * ms 값을 yyyyMMdd 형식으로 포맷한다.
     *
     * @param millis 시간 정보 (ms)
     * @return yyyyMMdd 형식에 맞게 포맷된 문자열
     */
    public static String convertSimpleDate(final long millis) {
        return DateUtils.compactDateFormat.format(new Date(millis));
    }

    /**
     * ms 값을 기본 날짜 형식으로 변환한다.
     *
     * @param date ms
     * @return 기본 날짜 형식
     */
    public static String convertDate(final long date) {
        // Uses the same yyyyMMddHHmmss pattern as makeFileName.
        return DateUtils.fileNameFormat.format(new Date(date));
    }

    /**
     * ms 값을 현재 로케일에서 사용하는 시간 형식으로 변환한다.
     *
     * @param date ms
     * @return 현재 로케일 형식
     */
    public static String convertSimpleTimeString(final long date) {
        return DateUtils.displayTimeFormat.format(new Date(date));
    }

    /**
     * ms 값을 현재 로케일에서 사용하는 날짜 형식으로 변환한다.
     *
     * @param date ms
     * @return 현재 로케일 형식
     */
    public static String convertDateString(final long date) {
        return DateUtils.displayDateTimeFormat.format(new Date(date));
    }

    /**
     * ms 값을 현재 로케일에서 사용하는 날짜 형식으로 변환한다.
     *
     * @param date ms
     * @return 현재 로케일 형식
     */
    public static String convertSimpleDateString(final long date) {
        return DateUtils.displayDateFormat.format(new Date(date));
    }

    /**
     * ms 값을 메일 목록에서 사용하는 날짜 형식으로 변환한다.
     *
     * @param date ms
     * @return 현재 로케일 형식
     */
    public static String convertListDateString(final long date) {
        // Today shows only the time, earlier this year shows yy.MM.dd, and older dates use the
        // locale's short date. Both comparisons are strict.
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        cal.set(year, 0, 1, 0, 0, 0);
        final long firstDayOfThisYear = cal.getTimeInMillis();

        if (date > DateUtils.getToday().getTime()) {
            return convertSimpleTimeString(date);
        }

        else if (date > firstDayOfThisYear) {
            return convertSimpleShortDateString(date);
        }

        else {
            return convertSimpleDateString(date);
        }
    }

    public static String convertSimpleShortDateString(final long date) {
        return DateUtils.shortDateFormat.format(new Date(date));
    }

    public static String convertSimpleDateString2(final long date) {
        return DateUtils.longDateFormat.format(new Date(date));
    }

    public static String convertBigAttachmentLimitDateString(final long date) {
        return bigAttachmentLimitFormat.format(new Date(date));
    }

    /**
     * @param date
     * @return date in long
     */
    public static long convertDateStringToLong(final String date) {
        return parseDate(DateUtils.timestampFormat, date);
    }

    /**
     * 날자정보를 parsing하여 반환한다.
     *
     * @param formatter 사용할 date format
     * @param data 날자정보를 표현하는 string
     * @return 날자정보
     */
    private static long parseDate(final DateFormat formatter, final String data) {
        // Returns 0 on failure, unlike the -1 from convertStringToTimestamp.
        try {
            return formatter.parse(data)
                    .getTime();
        } catch (final ParseException e) {
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.exception(e);
            }
        }

        return 0;
    }

    /**
     * Only the hour, minute and second are cleared, in the default time zone.
     */
    public static Date getToday() {
        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);

        return today;
    }

    public static Long getYesterday(Date today) {
        // Subtracts exactly 24 hours, not one calendar day.
        long yesterday = today.getTime() - (1L*1000*60*60*24);
        return yesterday;
    }

    public static Long getWeek(Date today) {
        // Sunday (0) is mapped to 7, so weeks start on Monday. A Wednesday (3) steps back 2 days
        // and a Sunday steps back 6.
        int weekOfDay = today.getDay();
        if(weekOfDay == 0) {
            weekOfDay = 7;
        }

        long week = today.getTime() - ((1L*1000*60*60*24) * (weekOfDay-1));
        return week;
    }

    public static Long getOneWeekAgo(long startDay) {
        // 604800000 = 7 × 24 × 60 × 60 × 1000 ms.
        return startDay - 604800000 /*7 days*/;
    }

    /**
     * Parses the yyyy.MM.dd HH:mm pattern. Returns 0 on failure, after reporting it.
     */
    public static long convertBigAttachDateStringToLong(final String date) {
        try {
            Date d = bigAttachDateFormat.parse(date);
            return d.getTime();
        } catch (final ParseException e) {
            LogUtils.makeCrashReport("convertBigAttachDateStringToLong", e);
        }

        return 0;
    }
}
