/*
 * Builds a plain-text diagnostics report for bug submissions. A separator, a heading and the
 * user-agent line are always written. When includeLog or MailApplication.debugForceLog is set and
 * a context exists, the report then adds one key=value line per device or app setting: standby
 * bucket, data restriction, power state, notification channels per account, push token, installed
 * package version, process exit reasons and display metrics. When debugForceLog is set, filtered
 * log-file lines follow. The push token is read with blockingGet, so the calling thread blocks
 * until that request finishes or fails.
 */
package about

import android.app.ApplicationExitInfo
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import app.base2.BaseComponent
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import app.folder.AppUtils
import app.folder.DateFormats
import app.log.ExtractInfo
import app.log.LogFileWriter
import app.mail.util.MailUtils
import app.media.MailBackgroundWork
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.getActivityManager
import app.view.animation.getConnectivityManager
import app.view.animation.getStandbyBucketName
import push.PushRegistrar
import app.misc.AppUiHelper
import net.daum.android.mail.MailApplication
import unnamed.CommonUtils
import java.io.IOException

/**
 * Each call builds a fresh report from the current context and system services, and nothing is
 * carried over between calls.
 */
class BugReportBuilder : BaseComponent() {
    /**
     * Returns the whole report as one string. NameNotFoundException escapes if the package version
     * lookup further down fails, and then nothing is returned even though earlier sections were
     * already built. With both includeLog and debugForceLog false, the result holds only the
     * separator, the heading and the UA line.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    fun buildDebugInfo(includeLog: Boolean): String {
        val builder = StringBuilder()
        builder.append("\n\n\n\n-----------------------------------\n")
        builder.append("The bug log & device information included\n")
        builder.append("\n")
        builder.append("UA=" + AppUtils.getUserAgent() + "}").append("\n")
        // Either flag opens the device section. With includeLog false and debugForceLog true,
        // everything below is still collected, plus the log lines.
        if (includeLog || MailApplication.debugForceLog) {
            val context: Context? = this.context
            // Without a context no device lines are written, but the log extraction further down
            // still runs when debugForceLog is set.
            if (context != null) {
                // A fixed literal is formatted here, so this line is identical on every call and
                // does not reflect the current time.
                builder.append("buildAt=" + DateFormats.formatDateTime(1706057701130L))
                    .append('\n')
                // Standby buckets are only queried from Android P on. On older releases the
                // app_bucket line is left out entirely rather than written with a default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val usm: UsageStatsManager? = context.getSystemService(
                        Context.USAGE_STATS_SERVICE
                    ) as UsageStatsManager?
                    var bucket = "null_bucket" // default if UsageStatsManager is not available
                    if (usm != null) {
                        bucket = usm.getStandbyBucketName()
                    }
                    builder.append("app_bucket=$bucket").append('\n')
                }
                // The value stays at this default when no ConnectivityManager is available, so the
                // restricted_data_status line is always written.
                var restrictStatus: String? = "null_restricted_status"
                val connectivityManager = context.getConnectivityManager()
                if (connectivityManager != null) {
                    when (val status = connectivityManager.restrictBackgroundStatus) {
                        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> {
                            restrictStatus = "RESTRICT_BACKGROUND_STATUS_DISABLED"
                        }

                        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> {
                            restrictStatus = "RESTRICT_BACKGROUND_STATUS_WHITELISTED"
                        }

                        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> {
                            restrictStatus = "RESTRICT_BACKGROUND_STATUS_ENABLED"
                        }

                        else -> {
                            // Unknown codes keep their number, e.g. a status of 5 yields
                            // "else_restricted 5".
                            restrictStatus =
                                "else_restricted " + status
                        }
                    }
                    if (restrictStatus == null) {
                        restrictStatus = "null_restricted_status"
                    }
                }
                builder.append("restricted_data_status=$restrictStatus")
                builder.append('\n')
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                // The run block executes only when a PowerManager is present. Otherwise powerInfo
                // is null and only an empty line is appended below.
                val powerInfo = powerManager?.run {
                    StringBuffer().apply {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Falls back to an empty value when no ActivityManager is found.
                            append("isBackgroundRestricted=${context.getActivityManager()?.isBackgroundRestricted ?: ""}")
                                .append('\n')
                        }
                        append("isIgnoringBatteryOptimizations=${isIgnoringBatteryOptimizations("net.daum.android.mail")}")
                            .append('\n')
                        append("isPowerSaveMode=${isPowerSaveMode}").append('\n')
                    }.toString()
                }
                builder.append(powerInfo ?: "")
                    .append('\n')

                // Collects the global notification switch, the default channel and one block per
                // account into a separate buffer, which is then appended as a single chunk.
                NotificationManagerCompat.from(context).let {
                    StringBuffer().apply {
                        append("all_noti_status: " + it.areNotificationsEnabled() + "\n")
                        val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        if (notificationManager != null) {
                            // A missing channel produces no line at all rather than a placeholder.
                            notificationManager.getNotificationChannel("default_channel_id")
                                ?.let {
                                    append(
                                        "channel_default=i:${it.importance}" + "-" +
                                                "s:${it.sound}" + "-" + "v:${it.shouldVibrate()}" + "-" +
                                                "noisy:${AppUiHelper.isNoisyNotificationChannel()}"
                                    )
                                        .append('\n')
                                }
                            val accountManager = MailUtils.getAccountManager()
                            // Every account adds at least two lines, its masked address and
                            // server_off, so this section grows with the number of accounts.
                            accountManager.getAccounts().forEach { account ->
                                append(CommonUtils.maskEmail(account, "account.email") + " channel desc").append('\n')
                                // Accounts without settings report false.
                                val accountServerNotiDisabled = account.settings?.isServerAlarmOff ?: false
                                append("server_off=$accountServerNotiDisabled").append('\n')

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    // From P on, the account's channel group is checked. A group
                                    // that cannot be found counts as not blocked.
                                    val channelGroup =
                                        notificationManager.getNotificationChannelGroup(account.channelGroupId)
                                    val isGroupBlocked = channelGroup?.isBlocked ?: false
                                    append("group_blocked=$isGroupBlocked").append('\n')
                                }

                                // The per-account new-mail channel id is the group id plus a fixed
                                // suffix, e.g. group "g1" looks up "g1_new_mail_channel_id".
                                val accountChannelId = account.channelGroupId + "_new_mail_channel_id"
                                notificationManager.getNotificationChannel(accountChannelId)?.let {
                                    append(
                                        "newmail=i:${it.importance}" + "-" +
                                                "s:${it.sound}" + "-" + "v:${it.shouldVibrate()}" + "}"
                                    ).append('\n')
                                }
                            }
                        }
                    }.toString()
                }.let {
                    builder.append(it)
                    builder.append('\n')
                }

                run {
                    val syncInfo = MailBackgroundWork.getSyncStateStore().getDeviceId()
                    // blockingGet holds the calling thread until the push registrar answers. Any
                    // failure is logged, NotModifiedException only at debug level, and turned into
                    // an empty token, so a push problem never stops the report.
                    val token = try {
                        PushRegistrar.INSTANCE_LAZY.value.getToken(true).blockingGet() as String?
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            CommonUtils.logDebugMessage("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    } ?: ""
                    // The token is passed through Logger2.maskString before it is written.
                    builder.append(
                        CommonUtils.concatFive(
                            "pushInfo=",
                            syncInfo,
                            " [",
                            Logger2.maskString(token),
                            "]",
                        )
                    )
                    builder.append('\n')
                }

                run {
                    val isDisabled = AppUiHelper.areNotificationsBlocked(context)
                    builder.append("notification disabled=$isDisabled")
                    builder.append('\n')
                }

                run {
                    // The lookup uses the PackageInfoFlags overload from Tiramisu on and the int
                    // overload before that. Both throw NameNotFoundException when the package is
                    // not installed.
                    val playServiceInfo =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.packageManager.getPackageInfo(
                                "com.google.android.gms",
                                PackageManager.PackageInfoFlags.of(0),
                            )
                        } else {
                            context.packageManager.getPackageInfo(
                                "com.google.android.gms",
                                0,
                            )
                        }
                    // Long version codes exist from P on; earlier releases fall back to the int
                    // versionCode.
                    val playServiceVersion =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            PackageInfoCompat.getLongVersionCode(playServiceInfo)
                        } else {
                            playServiceInfo.versionCode
                        }
                    builder.append("play_service=" + playServiceVersion)
                    builder.append('\n')
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val activityManager = context.getActivityManager()
                    activityManager?.let {
                        // A null package, pid 0 and max 0 ask for every recorded exit of this
                        // app's own package.
                        val exitInfos = it.getHistoricalProcessExitReasons(null, 0, 0)

                        // Indices count only the kept records, so exits [crash, user request, ANR]
                        // print as [0] crash and [1] ANR.
                        exitInfos?.filter {
                            it.reason != ApplicationExitInfo.REASON_USER_REQUESTED
                        }?.forEachIndexed { index, exitInfo ->
                            builder.append("[$index]" + exitInfo.toString())
                            builder.append('\n')
                        }
                    }
                }

                run {
                    // Density, densityDpi and the full configuration string go into one buffer.
                    // Each falls back to an empty value when resources are unavailable.
                    StringBuffer().apply {
                        append("density=" + (context?.resources?.displayMetrics?.density ?: ""))
                            .append('\n')

                        append("densityDpi=" + (context?.resources?.displayMetrics?.densityDpi ?: ""))
                            .append('\n')

                        val configuration = context?.resources?.configuration?.toString() ?: ""
                        append("configuration=" + configuration)
                            .append('\n')
                    }.toString()
                }.let {
                    builder.append(it)
                    builder.append('\n')
                }
            }

            if (MailApplication.debugForceLog) {
                // Collect the "MailCrash:" log lines into their buffer
                val passthroughExtractInfo = ExtractInfo(StringBuilder(), StringPredicate.INITIAL_STATE)
                // Each ExtractInfo pairs a line filter with its own output buffer. Adding entries
                // to this list would produce more separate sections.
                val extractInfos = listOf(passthroughExtractInfo)
                // Every log file is read under its shared file lock, oldest first.
                LogFileWriter.forEachLine(true) { _, line, end ->
                    if (!end) {
                        // Callbacks flagged as end are skipped. A line that matches several
                        // filters is copied into each of their buffers.
                        extractInfos.filter { it.filter(line) }.forEach { it.output.append(line).append('\n') }
                    }
                }

                // Each buffer is written in list order and followed by a blank line.
                extractInfos.map {
                    it.output
                }.forEach {
                    builder.append(it)
                    builder.append('\n')
                    builder.append('\n')
                }
            }
        }

        // Whatever the flags, the result always starts with the separator block and the UA line.
        return builder.toString()
    }
}
