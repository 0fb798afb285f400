/*
 * Turns taps and refresh requests from the home-screen mail widgets into app launches, widget list
 * refreshes or background mail syncs. resolveIntent2 switches on the intent action and reads
 * account, folder, message or widget ids from the intent data's path segments. Most branches build
 * a daummail URI and pass it to startApp, which opens StartActivity through a PendingIntent sent
 * with background-start options. WIDGET_RELOAD enqueues a unique one-time WidgetSyncWorker per
 * account and then redraws the widget. updateWidgets looks up the placed widget ids of each class
 * in providerClasses and sends that class an ACTION_APPWIDGET_UPDATE broadcast with those ids and
 * the account id.
 */
@file:JvmName("AppWidgetUtils")

package widget

import android.app.ActivityOptions
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.mail.util.MailUtils
import app.folder.MailTextUtils.formatWithLocale
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.uri.DaumMailUris
import app.widget.MailListWidget
import app.widget.WidgetViewSource
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.background.work.WidgetSyncWorker
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity
import net.daum.android.solmail.appwidget.MailListWidgetProviderBlack
import net.daum.android.solmail.appwidget.MailListWidgetProviderWhite
import net.daum.android.solmail.appwidget.MailWidgetProviderOneByOne
import net.daum.android.solmail.appwidget.MailWidgetProviderWriteToMe

/**
 * Provider classes that updateWidgets queries and broadcasts to, in this order; a provider missing
 * from this list gets no broadcast from updateWidgets.
 */
val providerClasses = listOf(
    MailWidgetProviderOneByOne::class.java,
    MailListWidgetProviderBlack::class.java,
    MailListWidgetProviderWhite::class.java,
    MailWidgetProviderWriteToMe::class.java
)


/**
 * A null intent or an unlisted action matches no branch, so only the log line runs; viewSource is
 * used only by the update and reload branches.
 */
fun resolveIntent2(context: Context, intent: Intent?, appWidgetManager: AppWidgetManager, viewSource: WidgetViewSource?) {
    Logger2.printLog(Log.INFO, "AppWidgetUtils", "[widget] resolveIntent(provider#onReceive) action=" + intent?.action + "}")
    when (intent?.action) {
        "net.daum.android.mail.appwidget.WIDGET_FOLDER", "net.daum.android.mail.appwidget.WIDGET_MESSAGE" -> {
            // Needs at least three path segments, read as account id, folder id and folder type;
            // for example /5/12/3 gives Triple("5", "12", "3"). Segments are parsed with
            // toLong/toInt further down, so a non-numeric segment throws NumberFormatException,
            // which nothing here catches.
            val accountIdFolderIdFolderTypeFromUri = intent.data?.pathSegments?.takeIf { it.size >= 3 }?.let { Triple(it[0], it[1], it[2]) }
            if (accountIdFolderIdFolderTypeFromUri != null) {
                val messageIdFromUri = intent.data?.pathSegments?.getOrNull(3)
                if (messageIdFromUri != null) {
                    val uri = Uri.parse(formatWithLocale("%s://%s?%s=%d&%s=%d&%s=%d&%s=%d", "daummail", "messageFromWidget", "accountId", accountIdFolderIdFolderTypeFromUri.first.toLong(), "folderId", accountIdFolderIdFolderTypeFromUri.second.toLong(), "folderType", accountIdFolderIdFolderTypeFromUri.third.toInt(), "messageId", messageIdFromUri.toLong()))
                    startApp(context, uri)
                } else {
                    val accountManager = MailUtils.getAccountManager()
                    // The folder URI is built only when an account exists; with none, the default
                    // account is reset and the app opens at its root URI.
                    val uri = if(accountManager.hasAccounts()){
                        Uri.parse(formatWithLocale("%s://%s?%s=%d&%s=%d&%s=%d",
                            "daummail", "folderFromWidget", "accountId", accountIdFolderIdFolderTypeFromUri.first.toLong(), "folderId",
                            accountIdFolderIdFolderTypeFromUri.second.toLong(), "folderType", accountIdFolderIdFolderTypeFromUri.third.toInt()))
                    }else {
                        EnvManager.getInstance().resetDefaultAccount()
                        DaumMailUris.rootUri()
                    }
                    startApp(context, uri)
                }
            } else {
                // Fewer than three segments cannot name a folder, so the app opens at its root.
                startApp(context, DaumMailUris.rootUri())
            }
        }

        "net.daum.android.mail.appwidget.WIDGET_START_APP" -> {
            val uri: Uri = DaumMailUris.rootUri()
            startApp(context, uri)
        }

        "net.daum.android.mail.appwidget.WIDGET_WRITE_TO_ME" -> {
            val accountIdFromUri = intent.data?.pathSegments?.takeIf { it.size >= 2 }?.let { Pair(it[0], it[1]) }
            if (accountIdFromUri != null) {
                val uri = Uri.parse(formatWithLocale("%s://%s?%s=%s", "daummail", "writeToMe", "accountId", accountIdFromUri.second.toLong()))
                startApp(context, uri)
            } else {
                startApp(context, DaumMailUris.rootUri())
            }
        }

        "net.daum.android.mail.appwidget.WIDGET_WRITE" -> {
            // Same segment layout as WIDGET_WRITE_TO_ME, but the URI host is writeFromWidget.
            val accountIdFromUri = intent.data?.pathSegments?.takeIf { it.size >= 2 }?.let { Pair(it[0], it[1]) }
            if (accountIdFromUri != null) {
                val uri = Uri.parse(formatWithLocale("%s://%s?%s=%s", "daummail", "writeFromWidget", "accountId", accountIdFromUri.second.toLong()))
                startApp(context, uri)
            } else {
                startApp(context, DaumMailUris.rootUri())
            }
        }

        "net.daum.android.mail.appwidget.WIDGET_SETTING" -> {
            // The first segment is the widget id. It is put into the extra as the raw String, not
            // parsed, and with no segment nothing is opened.
            val appWidgetId = intent.data?.pathSegments?.getOrNull(0)
            if (appWidgetId != null) {
                val configIntent = Intent(context, MailWidgetListConfigActivity::class.java)
                // NEW_TASK is needed because the context here is not an Activity.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                configIntent.putExtra("appWidgetId", appWidgetId)
                try {
                    // Allow the pending intent to start the activity from the background
                    val options = ActivityOptions.makeBasic().apply {
                        val sdkInt = Build.VERSION.SDK_INT
                        // API 34 and later take a start mode, API 33 takes a boolean, and older
                        // versions send basic options with neither.
                        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                        } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                            setPendingIntentBackgroundActivityLaunchAllowed(true)
                        }
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                    // target and replaces its extras with the newest widget id.
                    val contentInt = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT, options.toBundle())
                    contentInt.send()
                } catch (e: PendingIntent.CanceledException) {
                    // A canceled PendingIntent is only logged, so the settings screen does not
                    // open.
                    Logger2.error("WidgetUtils", e.toString(), e)
                }
            }
        }

        AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
            // Only list widgets react. notifyAppWidgetViewDataChanged makes each listed widget
            // reload the data of its list_widget_mail_list view, and a missing id array does
            // nothing.
            if (viewSource is MailListWidget) {
                val providerIdsMailListWidget = intent.getIntArrayExtra("appWidgetIds")
                if (providerIdsMailListWidget != null) {
                    for (i in providerIdsMailListWidget.indices) {
                        val appWidgetId = providerIdsMailListWidget[i]
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_widget_mail_list)
                    }
                }
            }
        }

        "net.daum.android.mail.appwidget.WIDGET_RELOAD" -> {
            // Segments are widget id, account id and folder id; for example /21/-1/0 syncs every
            // account and then redraws widget 21.
            val providerId = intent.data?.pathSegments?.takeIf { it.size >= 3 }?.let { Triple(it[0], it[1], it[2]) }
            if (providerId != null) {
                val reloadWidget = providerId.first
                val accountId = providerId.second.toLong()
                val folderId = providerId.third.toLong()
                Logger2.printLog(Log.DEBUG, "AppWidgetUtils", "reloadWidget=" + accountId + " folderId=" + folderId)
                // An account id of -1 syncs every account
                if (accountId == -1L) {
                    // In the all-accounts case each account gets folder id 100002L and the third
                    // segment is ignored; with no accounts nothing is enqueued.
                    MailUtils.getAccountManager().getAccounts().map { Pair(it.id, 100002L) }
                } else {
                    listOf(Pair(accountId, folderId))
                }.forEach {
                    val syncAccountId = it.first
                    val targetFolderId = it.second
                    Logger2.printLog(Log.INFO, "MailBackgroundWork", "[MailWork] widgetSync accountId=" + syncAccountId + " targetFolderId=" + targetFolderId)
                    // The application context is used, so the WorkManager instance does not hold
                    // on to the receiver's context.
                    val workManager = WorkManager.getInstance(MailUtils.getAppContext())
                    val request = OneTimeWorkRequest.Builder(WidgetSyncWorker::class.java)
                        .setInputData(
                            workDataOf(
                                "key_account_id" to syncAccountId,
                                "key_folder_id" to targetFolderId,
                                "key_work_type" to "key_work_type_onetime"
                            )
                        )
                        .build()
                    // Unique work named per account with KEEP: while "onetime_widget_5" is still
                    // pending or running, a second reload for account 5 enqueues nothing new.
                    val operation = workManager.enqueueUniqueWork("onetime_widget_" + syncAccountId, ExistingWorkPolicy.KEEP, request)
                    // result and state are the operation's future and LiveData, logged as objects
                    // without waiting for the enqueue to finish.
                    Logger2.printLog(Log.VERBOSE, "MailBackgroundWork", "[MailWork] result accountId=(" + syncAccountId + "):" + operation.result + "-" + operation.state)
                }
                // The redraw runs right after enqueueing, before the sync has finished; a null
                // view result leaves the widget unchanged.
                if (viewSource != null) {
                    val views = viewSource.createViews(context, appWidgetManager, reloadWidget.toInt())
                    if (views != null) {
                        appWidgetManager.updateAppWidget(reloadWidget.toInt(), views)
                    }
                }
            }
        }
    }
}

/**
 * Opens StartActivity on the given URI; every branch of resolveIntent2 that launches the app goes
 * through here.
 */
fun startApp(context: Context, uri: Uri) {
    val sdcardChangedIntent = Intent(context, StartActivity::class.java)
    sdcardChangedIntent.setAction(Intent.ACTION_VIEW)
    // Clears any existing task and top activities so the widget's target screen replaces what was
    // showing.
    sdcardChangedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    sdcardChangedIntent.addCategory(Intent.CATEGORY_LAUNCHER)
    // Marks the launch so StartActivity can skip its splash screen for widget taps.
    sdcardChangedIntent.putExtra("doNotShowSplash", true)
    sdcardChangedIntent.setData(uri)

    try {
        // Allow the pending intent to start the activity from the background
        val options = ActivityOptions.makeBasic().apply {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
            } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                setPendingIntentBackgroundActivityLaunchAllowed(true)
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // with its data replaced by the newest URI.
        val sdcardUnmountedPendingIntent = PendingIntent.getActivity(context, 0, sdcardChangedIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT, options.toBundle())
        sdcardUnmountedPendingIntent.send()
    } catch (e: PendingIntent.CanceledException) {
        Logger2.error("WidgetUtils", "MailWidgetUtils ############## startApp $sdcardChangedIntent", e)
        // On cancellation the intent is started directly. NEW_TASK replaces the earlier flags
        // because startActivity is called from a non-Activity context.
        sdcardChangedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        context.startActivity(sdcardChangedIntent)
    }
}

/**
 * Asks every widget provider in providerClasses to refresh its placed widgets for the given
 * account.
 */
fun updateWidgets(context: Context, accountId: Long) {
    Logger2.info("AppWidgetUtils", "[widget] widgetUpdate accountId=" + accountId)
    providerClasses
        .mapNotNull {
            try {
                // Looks up the placed widget ids of one provider. Any Throwable drops only that
                // provider: NotModifiedException is logged as a warning, anything else as an
                // error.
                Pair(it, AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, it)))
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.warn("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
        }
        .forEach {
            val provider = it.first
            val appWidgetIds = it.second
            // A provider with no placed widgets gets no broadcast.
            if (appWidgetIds.isNotEmpty()) {
                Logger2.info("AppWidgetUtils", "[widget] widgetUpdate: ${provider.simpleName} ids=${appWidgetIds.map { "$it," }}")
                // The explicit intent names the provider class, so only that receiver gets this
                // update.
                val updateIntent = Intent(context, provider)
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                updateIntent.putExtra("accountId", accountId)
                context.sendBroadcast(updateIntent)
            }
        }
}
