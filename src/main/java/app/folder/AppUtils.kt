/*
 * Static helpers, exposed to Java through a companion object, that check app and device state,
 * open screens through intents, query stored messages, wrap calls in retry or exception-swallowing
 * logic, and measure the screen. Most open* helpers build an Intent with extras and hand it to
 * startActivitySafely, which calls startActivity directly, so ActivityNotFoundException reaches
 * callers such as openFileWithApp, and through it openAttachment, which falls back to a market
 * search. packageInfo and userAgent are filled lazily on first use, and getAppVersionCode and
 * getUserAgent both read through getPackageInfo2. The screen-size helpers use WindowMetrics insets
 * on API 30 and above and DisplayMetrics below that.
 */
package app.folder

import app.notify2.MailNotifier
import android.widget.Toast
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import androidx.core.os.ConfigurationCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Callable
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeNotificationInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import net.daum.android.mail.common.provider.MailContentProvider
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import net.daum.android.mail.read.model.ReadMailItemInfo
import net.daum.android.mail.viewer.eml.EMLReaderActivity
import net.daum.android.mail.viewer.image.ImageViewerActivity
import net.daum.android.mail.walkthrough.WalkthroughActivity
import net.daum.android.mail.web.MailCommonWebViewActivity
import net.daum.android.mail.web.NoticeActivity
import net.daum.android.mail.web.PromotionViewActivity
import net.daum.android.mail.write.WriteActivity
import app.mail.util.MailUtils
import app.attachment.Attachment
import app.ui.Logger2
import app.ui.FileUtils
import app.base.BaseActivity
import app.base.BaseAppCompatActivity
import app.base.BaseSyncActivity
import app.base.ActivityActionCallback
import app.base.ActivityResultHandler
import app.command.MessageCommands
import app.dao.MessageDao
import app.download.AttachmentDownloader
import app.dialog2.Function1Consumer
import app.folder2.SFolderFactory
import app.accounts.NotificationOrProgressAction
import app.account.command.SettingsCommand
import cinnamon.api.CinnamonClient
import app.window.WindowInsetsInfo
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import app.write.address.EmailUtils
import app.view.animation.forEachRow
import app.view.animation.maskEmail
import app.view.animation.startActivityFromContext
import app.view.animation.urlEncode
import app.preference.PreferenceUtils
import app.result.TiaraPageInfo
import app.update.EnvManager
import widget.updateWidgets
import addressbook.selection.DialogClickListener
import db.migration.ContactMigration
import db.migration.MessageMigration
import dialog.showResourceConfirmDialogWithDefaults
import mail.security.SecureFileTypes
import io.reactivex.Single

abstract class AppUtils {
    companion object {
        @JvmField
        var packageInfo: PackageInfo? = null
        @JvmField
        var userAgent: String? = null
        @JvmField
        var sessionCounter = 1
        @JvmField
        val sharedLock = io.reactivex.disposables.CompositeDisposable()

        @JvmStatic
        fun indexOfSubstring(array: Array<String>, objectToFind: String): Int {
            return array.map { objectToFind.indexOf(it) }.firstOrNull { it != -1 } ?: -1
        }
        @JvmStatic
        fun isAppInForeground(context: Context?): Boolean {
            if (context == null) return false

            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            try {
                val appProcesses: List<ActivityManager.RunningAppProcessInfo> = activityManager.runningAppProcesses

                for (appProcess in appProcesses) {

                    if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                                appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) &&
                        context.getPackageName().equals(appProcess.processName)
                    ) {
                        Logger2.verbose(
                            "ActivityUtils",
                            "name:" + appProcess.processName + " importance:" + appProcess.importance
                        )

                        return true
                    }
                }
            } catch (e: Exception) {
                return false
            }

            return false
        }
        @JvmStatic
        fun isAttachmentComplete(context: Context, attachment: Attachment?): Boolean {
            if (attachment != null && attachment.downloaded) {
                val local = File(attachment.getAttachDir(context))
                attachment.downloaded = local.exists() && local.length() > attachment.size / 2
                return attachment.downloaded

            }

            return false
        }
        @JvmStatic
        fun isImageFileName(filename: String): Boolean {
            val imageExtension = arrayOf("bmp", "jpg", "jpeg", "png", "gif")

            for (i in 0..4) {
                if (filename.endsWith(imageExtension[i])) {
                    return true
                }
            }

            return false
        }
        @JvmStatic
        fun isImageContentType(contentType: String): Boolean {
            val imageContentTypes = arrayOf(
                "image/bmp",
                "image/jpg",
                "image/jpeg",
                "image/png",
                "image/gif"
            )

            for (i in 0..4) {
                if (contentType.endsWith(imageContentTypes[i])) {
                    return true
                }
            }

            return false
        }
        @JvmStatic
        fun isDeviceInteractive(): Boolean {
            try {
                val isForeground = isAppInForeground(MailUtils.getApplicationInstance())
                val powerManager = MailUtils.getApplicationInstance()
                    .getSystemService(Context.POWER_SERVICE) as PowerManager
                Logger2.printLog(Log.DEBUG, "DeviceUtils", "isInteractive:" + (isForeground && powerManager.isInteractive))
                return isForeground && powerManager.isInteractive
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }
        @JvmStatic
        fun isKoreanLocale(): Boolean {
            val language: String = getCurrentLocale().language

            return language == Locale.KOREA.language || language == Locale.KOREAN.language
        }
        @JvmStatic
        fun isUpdateRequired(info: UpdateLayerInfo?): Boolean {
            val latestVersionCode = info?.latestVersionCode ?: getAppVersionCode()
            return getAppVersionCode() >= latestVersionCode
        }
        @JvmStatic
        fun processRecentContacts(
            db: SQLiteDatabase,
            cursor: Cursor?,
            getItem: ContactMigration
        ) {
            db.beginTransaction()
            try {
                cursor?.forEachRow { row -> db.insert("RECENT_CONTACT", null, getItem(row)) }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        @JvmStatic
        fun insertAllInTransaction(
            db: SQLiteDatabase,
            cursor: Cursor?,
            insert: MessageMigration
        ) {
            db.beginTransaction()
            try {
                cursor?.forEachRow { row -> insert(db, row) }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        @JvmStatic
        fun showNoticeNotification(notiInfo: NoticeNotificationInfo, bitmap: Bitmap?, i: Int) {
            AppExecutor.runMainDelayed(i * 2000L, NotificationOrProgressAction(notiInfo, bitmap, i, 1))
        }
        @JvmStatic
        fun openCopiedAttachment(activity: FragmentActivity, attachment: Attachment) {
            try {
                val downloader = AttachmentDownloader.getInstance()
                val filename = "examplemail_${attachment.filename}"
                val path = attachment.getAttachDir(activity)
                val source = downloader.createStreamSource(
                    activity,
                    filename,
                    FileInputStream(File(path)),
                    true
                )
                RxHelper.subscribeSingle(
                    source,
                    Function1Consumer(22, ActivityHelper(activity, 0)),
                    Function1Consumer(23, ActivityHelper(activity, 1))
                )
            } catch (e: Exception) {
                Logger2.error("ActivityUtils", "openAfterCopyFile", e)
                ActionDispatchHolder.dispatcher.show(activity, activity.getString(R.string.toast_common_fail), null, MailNotifier.TYPE_WARN, -1, null)
            }

        }
        @JvmStatic
        fun openFileWithApp(activity: Activity, uri: Uri, contentType: String) {
            Logger2.printLog(Log.VERBOSE, "ActivityUtils", "openApp $uri")
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, contentType)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            try {
                if (SecureFileTypes.types.contains(contentType.lowercase(Locale.getDefault()))) {
                    val chooser = Intent.createChooser(
                        intent,
                        activity.getString(R.string.attach_action_chooser_open)
                    )
                    startActivitySafely(activity, chooser)
                } else {
                    startActivitySafely(activity, intent)
                }
            } catch (e: ActivityNotFoundException) {
                Logger2.error("ActivityUtils", "Cannot start activity : $uri", e)
                // Rethrown so openAttachment can fall back to the market search when no app handles the
                // type.
                throw e
            }
        }
        @JvmStatic
        fun openUrlInBrowser(context: Context?, url: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            if (context != null) {
                try {
                    startActivitySafely(context, intent)
                } catch (e: ActivityNotFoundException) {
                    Logger2.error("ActivityUtils", "Cannot start activity : $url", e)
                    MailHelper.makeToastWithFlags(R.string.toast_message_activity_not_found, Toast.LENGTH_SHORT, 1).show()
                }
            }
        }
        @JvmStatic
        fun openAttachment(
            fragmentActivity: FragmentActivity?,
            attachment: Attachment,
            message: SMessage
        ) {
            val isPreviewable: Boolean
            val activity: FragmentActivity
            try {
                if (fragmentActivity == null) {
                    throw Exception()
                }
                activity = fragmentActivity
                isPreviewable = attachment.isPreviewable
            } catch (e: Exception) {
                Logger2.error("ActivityUtils", "openAttachment", e)
                MailHelper.makeToastFromResId(R.string.toast_message_common_activity_error)
                return
            }

            // attachmentId serves both as the image viewer's starting index and as the row id
            // appended to the content-provider attachment URI for the EML viewer.
            val imageIndex = attachment.attachmentId
            try {
                if (isPreviewable) {
                    val intent = Intent(activity, ImageViewerActivity::class.java)
                    intent.putExtra("currentIndex", imageIndex)
                    intent.putExtra("currentMessage", message)
                    activity.startActivity(intent)
                } else {
                    // The extension check is exact and case-sensitive, so only "eml" in lower case
                    // selects the EML viewer by extension.
                    if ("message/rfc822" != attachment.contentType && "eml" != attachment.extension) {

                        val mimeType = FileUtils.getMimeType(attachment.filename)
                        val uri = attachment.contentUri
                        try {
                            openFileWithApp(activity, uri, mimeType!!)
                        } catch (e: ActivityNotFoundException) {
                            // No app for the type: the market search for it runs through
                            // callOrNull, so its exceptions are logged and dropped.
                            callOrNull(Callable { openMarket(activity, mimeType) })
                        } catch (e: Exception) {
                            // This catch also receives the NullPointerException thrown when
                            // getMimeType returns null for the filename, so an unknown type goes
                            // to the copied-file path rather than the market search.
                            openCopiedAttachment(activity, attachment)
                        }
                    } else {
                        openEmlViewer(
                            activity,
                            ContentUris.withAppendedId(
                                Uri.withAppendedPath(MailContentProvider.CONTENT_URI, "attachment"),
                                imageIndex
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                Logger2.error("ActivityUtils", "openAttachment", e)
                MailHelper.makeToastFromResId(R.string.toast_message_common_activity_error)
            }
        }
        @JvmStatic
        fun openEmlViewer(activity: FragmentActivity, uri: Uri) {
            val intent = Intent(activity.applicationContext, EMLReaderActivity::class.java)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (uri.authority == "net.daum.android.mail.fileProvider") {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openFromView(activity: BaseAppCompatActivity, account: Account, email: String, name: String) {
            val intent = Intent(activity.applicationContext, FromViewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val bundle = Bundle()
            bundle.putSerializable("key_from_account_id", account.id)
            bundle.putSerializable("key_from_address", email)
            bundle.putSerializable("key_from_name", name)
            intent.putExtras(bundle)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openMarket(activity: Activity, query: String?) {
            Logger2.printLog(Log.INFO, "ActivityUtils", "openMarket query=$query")
            showResourceConfirmDialogWithDefaults(
                activity,
                R.string.dialog_title_guide,
                R.string.dialog_message_go_market,
                null,
                null,
                DialogClickListener(
                    6,
                    query,
                    activity
                )
            )
        }
        @JvmStatic
        fun openNotice(activity: Activity, lastSeenDate: String, openId: String) {
            val intent = Intent(activity.applicationContext, NoticeActivity::class.java)
            intent.putExtra("lastSeenDate", lastSeenDate)
            intent.putExtra("openNoticeId", openId)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openSystemNotificationSettings(activity: Activity) {
            MailHelper.getTaskManager().trackPage(TiaraPageInfo(null, "시스템_알림_세부설정", "system"))
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openWebView(activity: BaseActivity, url: String, isCheckAuthCode: Boolean, customizeIntent: ((Intent) -> Intent?)?) {
            openWebViewWithOptions(activity, url, isCheckAuthCode, null, null, null, customizeIntent)
        }

        @JvmStatic
        internal fun openWebViewWithOptions(
            activity: BaseActivity,
            url: String,
            isCheckAuthCode: Boolean,
            account: Account?,
            returnUrl: String?,
            cb: ActivityResultHandler?,
            customizeIntent: ((Intent) -> Intent?)?
        ) {
            var intent = Intent(activity.applicationContext, MailCommonWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("javascript", isCheckAuthCode)
            if (account != null) {
                intent.putExtra("account", account)
                intent.putExtra("support_authentication", true)
            }
            if (returnUrl != null) {
                intent.putExtra("return_url", returnUrl)
            }
            if (cb != null) {
                activity.launchForResult(customizeIntent?.invoke(intent) ?: intent, cb)
                return
            }
            intent = customizeIntent?.invoke(intent) ?: intent
            startActivitySafely(activity, intent)
        }

        @JvmStatic
        fun openPromotion(
            activity: Activity,
            urlString: String,
            promotionId: String
        ) {
            val intent = Intent(activity.applicationContext, PromotionViewActivity::class.java)
            intent.putExtra("url", urlString)
            intent.putExtra("promotion_id", promotionId)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openRewriteMessage(activity: BaseActivity?, message: SMessage) {
            startWriteActivity(activity, 6, null, null, null, null, message)
        }
        @JvmStatic
        fun showMessageActions(
            activity: BaseSyncActivity,
            folder: SFolder,
            message: SMessage,
            messageList: List<*>,
            isReadingView: Boolean
        ) {
            @Suppress("UNCHECKED_CAST")
            MailHelper.messageBundle(
                folder,
                message,
                messageList as List<SMessage>,
                isReadingView,
                ActivityActionCallback(
                    activity, 1
                ),
            )
        }
        @JvmStatic
        fun showMessageActionsForIds(
            activity: BaseAppCompatActivity,
            folder: SFolder,
            message: SMessage,
            messageIds: Array<ReadMailItemInfo>
        ) {
            MailHelper.transactMessage(
                folder,
                message,
                messageIds,
                true,
                ActivityHelper(
                    activity, 2
                ),
            )
        }
        @JvmStatic
        fun fromHtml(string: String): Spanned {
            return HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        /**
         * Runs block at most twice, checking retrySuccessCondition before each attempt, so nothing
         * runs if it already holds. The last throwable caught is rethrown at the end unless a
         * later attempt met the condition. The calling thread sleeps 100 ms after every attempt,
         * including one that breaks on success.
         */
        @JvmStatic
        fun runWithRetry(
            block: ThrowingAction,
            retrySuccessCondition: () -> Boolean
        ) {
            var e: Throwable? = null
            var i = 0
            // Example: the condition is false, the first run throws, and the second run succeeds
            // and makes the condition true. The loop then breaks, and the saved throwable is not
            // rethrown because the final check sees the condition met.
            while (!retrySuccessCondition.invoke() && i < 2) {
                try {
                    Logger2.printLog(Log.VERBOSE, "common", "[retry] run -- $i/2")
                    block.run()
                    if (retrySuccessCondition.invoke()) {
                        break
                    }
                } catch (th: Throwable) {
                    e = th
                    Logger2.error("common", "[retry] common_retry", th)
                } finally {
                    Thread.sleep(100)
                }
                i++
            }
            Logger2.printLog(Log.VERBOSE, "common", "[retry] exit e:$e")
            // The rethrow needs both a caught throwable and a condition still false. Two quiet
            // runs that never meet the condition return normally, with nothing thrown.
            if (e != null && !retrySuccessCondition.invoke()) {
                throw e
            }
        }
        @JvmStatic
        fun getCacheDirectory(): File {
            return MailUtils.getApplicationInstance().applicationContext.cacheDir
        }
        @JvmStatic
        fun callOrNull(r: Callable<*>): Any? {
            return try {
                r.call()
            } catch (e: Exception) {
                Logger2.error("CommonUtils", "runWithIgnoreException#1", e)
                null
            }
        }
        @JvmStatic
        @Throws(IOException::class)
        fun getCanonicalPathWithSlash(file: File): String {
            var canonicalPath = file.canonicalPath
            if (!canonicalPath.endsWith("/")) {
                canonicalPath += "/"
            }
            return canonicalPath
        }
        @JvmStatic
        fun runIgnoringException(r: ThrowingAction) {
            try {
                r.run()
            } catch (e: Exception) {
                Logger2.error("CommonUtils", "runWithIgnoreException#2", e)
            }
        }
        @JvmStatic
        fun buildAttachmentRawUrl(
            context: Context,
            account: Account?,
            message: SMessage,
            attachment: Attachment
        ): String {
            val openApiUrl: String = CinnamonClient.getBaseUrlFor(account)
            val mailId = message.mailId
            val attachmentId = resolveAttachmentId(context, message, attachment)
            val encodedName = attachment.filename.urlEncode()
            return "$openApiUrl/v2/mails/$mailId/attachments/$attachmentId/raw/$encodedName"
        }
        @JvmStatic
        fun isEqualNullSafe(a: Any?, b: Any?): Boolean {
            return a === b || (a != null && a == b)
        }

        @JvmStatic
        fun getFromViewMessages(context: Context, account: Account, fromEmail: String, startIndex: Int, limit: Int): ArrayList<Any?> {
            Logger2.printLog(Log.VERBOSE, "SMessageLocalPagingSource", "[SMessageLocalPagingSource] getFromViewData start $startIndex ~ $limit")
            val sDb = MessageDao.instance
            val db = sDb.getReadableDatabase(context)
            val datas = ArrayList<Any?>()
            val options = ArrayList<String>()
            val likeFrom = "%$fromEmail%"
            val where = StringBuilder()
            val sqlWhere = StringBuilder()
            sqlWhere.append(" a.from_list like ?")
            if (account.id == -1L) {
                where.append("a.account_id = b.account_id and a.folder_id = b._id ")
            } else {
                where.append("a.account_id=? and a.folder_id = b._id ")
                options.add(account.id.toString())
            }
            options.add(likeFrom)
            // When the address has an alternate domain and a non-empty alternate address, a second
            // LIKE is ORed in. The wrapping parentheses added next keep that OR from escaping the
            // account and folder conditions.
            if (EmailUtils.hasAlternateDomain(fromEmail)) {
                val alterFrom = EmailUtils.getAlternateEmail(fromEmail)
                if (!TextUtils.isEmpty(alterFrom)) {
                    sqlWhere.append(" or a.from_list like ?")
                    options.add("%$alterFrom%")
                }
            }

            where.append(" and (").append(sqlWhere).append(")")

            // Folder-type ids are written into the SQL as a literal list rather than bound, so
            // they don't shift the bind order. Incoming-Cinnamon accounts leave out trash, spam,
            // sent-notification and reserve types; other accounts leave out only trash and spam.
            if (account.isIncomingCinnamon) {
                val typeClause = SFolderFactory.idOf(TrashFolder::class.java).toString() + "," +
                        SFolderFactory.idOf(DaumSpamFolder::class.java) + "," +
                        SFolderFactory.idOf(DaumSentNotiFolder::class.java) + "," +
                        SFolderFactory.idOf(DaumReserveFolder::class.java)
                where.append(" and b.type not in (").append(typeClause).append(")")
            } else {
                val typeClause = SFolderFactory.idOf(TrashFolder::class.java).toString() + "," +
                        SFolderFactory.idOf(SpamFolder::class.java)
                where.append(" and b.type not in (").append(typeClause).append(")")
            }

            // Newest first. The limit clause is appended to the order-by string in SQLite's
            // "offset,count" form, so startIndex 20 with limit 20 returns rows 21 to 40.
            val sortBy = "received_date desc"

            // use closes the cursor even if row mapping throws. An empty result leaves moveToFirst
            // false and returns an empty list.
            sDb.query(
                db,
                "MESSAGE a, FOLDER b",
                MessageDao.aliasedMessageFolderColumns,
                where.toString(),
                options.toTypedArray(),
                "$sortBy limit $startIndex,$limit"
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val vo = MessageDao.cursorToMessageWithFolder(cursor)
                        datas.add(vo)
                    } while (cursor.moveToNext())
                }
            }

            return datas
        }
        @JvmStatic
        fun shareFile(context: Context, uri: Uri, contentType: String) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            try {
                intent.type = contentType
                context.startActivityFromContext(intent)
            } catch (e: ActivityNotFoundException) {
                intent.type = "*/*"
                context.startActivityFromContext(intent)
            }
        }
        @JvmStatic
        fun getDisplayHeight(activity: Activity): Int {
            val heightPixels = DisplayMetrics().apply {
                activity.windowManager.defaultDisplay.getMetrics(this)
            }.heightPixels
            return heightPixels
        }
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
        @JvmStatic
        fun getDisplayWidth(activity: Activity): Int {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
        @JvmStatic
        fun checkAccountValid(account: Account?): io.reactivex.Single<Boolean> {
            return if (account == null) {
                io.reactivex.Single.just(false)
            } else {
                (Single.create(SettingsCommand(account, 4)) as Single<Boolean>).compose(RxHelper.applyScheudlerSingle<Boolean>())
            }
        }

        @JvmStatic
        fun getCurrentLocale(): Locale {
            val configuration = MailUtils.getApplicationInstance().resources.configuration
            val locales = ConfigurationCompat.getLocales(configuration)
            return locales.get(0) ?: Locale.KOREAN
        }
        @JvmStatic
        fun dpToPixelsFloat(dp: Float): Float {
            return MailUtils.getApplicationInstance().resources.displayMetrics.density * dp
        }
        @JvmStatic
        fun getPackageInfo2(): PackageInfo {
            if (packageInfo == null) {
                packageInfo = MailUtils.getApplicationInstance().packageManager.getPackageInfo(MailUtils.getApplicationInstance().packageName, 0)
            }

            return packageInfo!!
        }
        @JvmStatic
        fun dpToPixels(dp: Int): Int {
            return (MailUtils.getApplicationInstance().resources.displayMetrics.density * dp).toInt()
        }
        @JvmStatic
        fun getCurrentProcessName(application: MailApplication): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName()
            }
            val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val pid = Process.myPid()
            val runningAppProcesses = activityManager?.runningAppProcesses?.firstOrNull { processInfo ->
                processInfo.pid == pid
            }
            return runningAppProcesses?.processName ?: ""
        }
        @JvmStatic
        fun updateWidgetAndBadge(account: Account?) {
            val maskedEmail = account?.email?.maskEmail()
            Logger2.printLog(Log.INFO, "MailApplication", "update widget/badge for count account:$maskedEmail")
            updateWidgetCount(account)
            BadgeUtils.updateBadge(MailUtils.getApplicationInstance())
            MailUtils.getApplicationInstance().applicationContext.contentResolver.notifyChange(MailContentProvider.NOTIFY_URI, null)
        }
        /**
         * Going to the background: the widgets and the unread badge of each account.
         */
        @JvmStatic
        fun updateAccounts(accounts: List<Account>) {
            // Each account triggers its own badge update and change notification, so n accounts
            // cause n of each.
            for (account in accounts) {
                updateWidgetAndBadge(account)
            }
        }
        @JvmStatic
        fun getSafeScreenHeight(activity: Activity): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindowInsetsInfo(activity).run {
                    val value = (bounds.height() - (displayCutoutInsets.top + displayCutoutInsets.bottom)) -
                            (navigationBarInsets.top + navigationBarInsets.bottom)
                    if (MailApplication.debugForceLog && value != getDisplayHeight(activity)) {
                        for (i in 0 until 4) {
                            Logger2.error("differ getScreenHeight $value != ${getDisplayHeight(activity)}")
                        }
                    }
                    value
                }
            } else {
                getDisplayHeight(activity)
            }
        }

        @JvmStatic
        fun updateWidgetCount(account: Account?) {
            if (account != null) {
                updateWidgets(
                    MailUtils.getApplicationInstance().applicationContext,
                    account.id
                )
            } else {
                updateWidgets(MailUtils.getApplicationInstance().applicationContext, 0L)
            }
        }
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.R)
        fun getWindowInsetsInfo(activity: Activity): WindowInsetsInfo {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val navigationInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
            )
            val cutoutInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.displayCutout()
            )
            val systemBarsInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            val windowRect = windowMetrics.bounds
            return WindowInsetsInfo(windowRect, cutoutInsets, navigationInsets, systemBarsInsets)
        }
        @JvmStatic
        fun startWriteActivity(
            activity: BaseActivity?,
            mode: Int,
            messageIds: LongArray?,
            toName: String?,
            toEmail: String?,
            intent: Intent?,
            rewriteMessage: SMessage?
        ) {
            if (activity != null) {
                try {
                    val intent2 = intent ?: Intent().also { it.putExtras(activity.intent) }

                    intent2.setClass(activity.applicationContext, WriteActivity::class.java)
                    intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent2.putExtra("mode", mode)
                    intent2.putExtra("messageIds", messageIds)
                    intent2.putExtra("toName", toName)
                    intent2.putExtra("toEmail", toEmail)
                    intent2.putExtra("rewriteMessage", rewriteMessage)
                    activity.launchForResult(intent2, ActivityResultCallback(activity, 2))
                } catch (e: Exception) {
                    Logger2.error("ActivityUtils", "Cannot start activity : ", e)
                    MailHelper.makeToastWithFlags(R.string.toast_message_common_activity_error, Toast.LENGTH_SHORT, 1).show()
                }
            }
        }
        @JvmStatic
        fun getSafeScreenWidth(activity: Activity): Int {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return getDisplayWidth(activity)
            }
            val insets = getWindowInsetsInfo(activity)
            val value = (insets.bounds.width() - (insets.displayCutoutInsets.left + insets.displayCutoutInsets.right)) -
                    (insets.navigationBarInsets.left + insets.navigationBarInsets.right)
            if (!MailApplication.debugForceLog || value == getDisplayWidth(activity)) {
                return value
            }
            throw RuntimeException("differ getScreenWidth $value != ${getDisplayWidth(activity)}")
        }
        @JvmStatic
        fun writeToContact(activity: BaseActivity?, toName: String, toEmail: String) {
            startWriteActivity(activity, 7, null, toName, toEmail, null, null)
        }

        @JvmStatic
        fun resolveAttachmentId(
            context: Context,
            message: SMessage,
            attachment: Attachment
        ): String {
            var resolved: Attachment = attachment
            val account = app.util3.MailUtils.getMessageAccount(message)
            if (account != null && account.isIncomingCinnamon &&
                (message.size <= 0L || resolved.sectionId.length <= 0 || resolved.sectionId.length <= 4)
            ) {
                MessageCommands.downloadMessageOrNull(context, message)?.let { downloadedMessage ->
                    MessageDao.instance.getAttachments(context, downloadedMessage)
                        .firstOrNull { it.filename == resolved.filename }?.let { resolved = it }
                }
            }
            return resolved.sectionId
        }
        @JvmStatic
        fun startWriteByScheme(activity: BaseActivity, intent: Intent) {
            intent.putExtra("byScheme", true)
            startWriteActivity(activity, 8, null, null, null, intent, null)
        }

        @JvmStatic
        fun getAttachViewMode(context: Context?): AttachViewMode {
            var viewModeData = AttachViewMode.LIST
            if (context != null) {
                // the stored preference is the mode's ordinal
                viewModeData = AttachViewMode.values()[PreferenceUtils.getInt(context, 1, "attch_view_mode")]
            }
            return viewModeData
        }

        @JvmStatic
        fun getUserAgent(): String {
            userAgent?.let {
                return it
            }

            val model = Build.MODEL
            val release = Build.VERSION.RELEASE
            val sdkInt = Build.VERSION.SDK_INT
            val userAgent2 = "ExampleMobileApp (${model}; Android ${release}|${sdkInt}; ko-kr) ExampleMail/${
                getPackageInfo2().versionName ?: "unknown"
            }-${getAppVersionCode()}"
            userAgent2.let {
                userAgent = it
                return it
            }
        }

        @JvmStatic
        fun getAppVersionCode(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getPackageInfo2().longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                getPackageInfo2().versionCode
            }
        }

        @JvmStatic
        fun openAccountAutoSetting(activity: BaseAppCompatActivity, preset: AccountPreset, id: String) {
            val intent = Intent(activity.applicationContext, AccountAutoSettingActivity::class.java)
            intent.putExtra("preset", preset)
            intent.putExtra("preset_id", id)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openManualIncomingSetting(activity: Activity, account: Account?, isInputMode: Boolean, incomingType: Int) {
            val intent = Intent(activity.applicationContext, AccountManualSettingIncomingActivity::class.java)
            intent.putExtra("manualAccount", account)
            intent.putExtra("inputMode", isInputMode)
            intent.putExtra("incomingType", incomingType)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openManualOutgoingSetting(activity: Activity, account: Account, isInputMode: Boolean) {
            val intent = Intent(activity.applicationContext, AccountManualSettingOutgoingActivity::class.java)
            intent.putExtra("manualAccount", account)
            intent.putExtra("inputMode", isInputMode)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openManualSetting(activity: Activity, account: Account) {
            val intent = Intent(activity.applicationContext, AccountManualSettingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("manualAccount", account)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun openAuthFailLogin(activity: Activity, account: Account) {
            PreferenceUtils.putBoolean(activity, "auth_fail_write@${account.id}", false)
            if (account.isGmailWithToken) {
                val applicationContext = activity.applicationContext
                val intent = Intent(applicationContext, GoogleLoginActivity::class.java)
                intent.putExtra("account", account)
                startActivitySafely(activity, intent)
            } else {
                openManualIncomingSetting(activity, account, true, 1)
            }
        }
        @JvmStatic
        fun goHome(activity: Activity, intent: Intent?, isByScheme: Boolean, isStartForResult: Boolean) {
            var intent = intent
            if (intent == null) {
                intent = Intent()
            }

            Logger2.printLog(
                Log.INFO,
                "ActivityUtils",
                "[goHome] isFirstRunning : " + PreferenceUtils.getBoolean(
                    EnvManager.getInstance().application!!,
                    "guide",
                    "firstRunning",
                    true
                )
            )


            if (PreferenceUtils.getBoolean(
                    EnvManager.getInstance().application!!,
                    "guide",
                    "firstRunning",
                    true
                )
            ) {
                val walkIntent = Intent(activity.applicationContext, WalkthroughActivity::class.java)
                walkIntent.putExtras(intent)
                startActivitySafely(activity, walkIntent)
            } else {
                intent.setClass(activity.applicationContext, MailListActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("byScheme", isByScheme)
                if (isStartForResult) {
                    activity.startActivityForResult(intent, 992)
                } else {
                    startActivitySafely(activity, intent)
                }
            }
        }
        @JvmStatic
        fun openStartActivity(activity: Activity) {
            openStartActivityWithSplash(activity, true)
        }
        @JvmStatic
        fun openStartActivityWithSplash(activity: Activity, doNotShowSplash: Boolean) {
            val intent = Intent(activity, StartActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("doNotShowSplash", doNotShowSplash)
            startActivitySafely(activity, intent)
        }
        @JvmStatic
        fun hasFlag(value: Long, flag: Long): Boolean {
            return value and flag == flag
        }
    }
}
