/*
 * Runs one settings-row action chosen by the actionId given at construction, so a single listener
 * class serves many rows. Every branch except 0 reaches the screen by casting owner to
 * SettingListAdapter and using its context, so owner must be that adapter or the cast throws. The
 * actions range from handing the result of LogFileWriter.readSyncLog to AccountActionLambda and
 * sharing a gzipped copy of the database, through showing the update, notice and promotion layers
 * from AppInfo.appInfo, to resetting guide flags and clearing caches, stored stamps and databases.
 * Most of the work runs on the click thread; some is handed to a thread pool or a new thread.
 */
package app.account.actions

import android.widget.Toast
import android.util.Log
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import app.address.AddressManager
import app.dao.ProfileCacheAndPreferenceDatabaseHelper
import dialog.CustomDialogBuilder
import dialog.showAccountPicker
import dialog.showUpdateDialog
import app.errors.SettingListAdapter
import app.executor.ThreadPools
import app.folder.AppUtils
import app.folder.DateFormats
import app.folder.TimeZoneRefresher
import app.folder.FileUtil
import app.image.ImageLoader
import app.mail.sync5.MailSyncHelper
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.log.LogFileWriter
import app.ui3.ClickDispatcher
import app.ui.ExpireConfig
import app.ui.FileUris
import app.ui.Logger2
import app.ui.PrefKey
import app.ui3.UiHelper
import app.update.EnvManager
import app.view.animation.startActivityFromContext
import com.bumptech.glide.Glide
import mail.address.AddressSource
import mail.sync4.MailHelper
import sticker.RecentStickerDao
import sticker.StickerDatabaseHelper
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import app.base.BaseAppCompatActivity
import net.daum.android.mail.legacy.model.Account
import java.io.File
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * An actionId with no matching branch falls through to the else branch, which stores the thread
 * migration value and reopens the start activity.
 */
class SettingsClickListener(val owner: SettingsAdapter, val actionId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                val logWriter = LogFileWriter.serviceLocator
                // The empty error lambda means a failed log read ends with no message to the user.
                MailUtils.subscribeSingle(
                    logWriter.readSyncLog("", MailApplication.debugForceLog),
                    { log ->
                        // The zip of the log lines is offered to other apps.
                        AccountActionLambda(owner, 1).invoke(log)
                    },
                    { }
                )
            }

            1 -> {
                (owner as SettingListAdapter).context.apply {
                    PreferenceUtils.putBoolean(
                        this,
                        "guideLayerReminderTooltip",
                        false
                    )
                    PreferenceUtils.putBoolean(this, "tooltipProfile", false)
                    // Unlike its neighbours, this write goes through the application from
                    // EnvManager and an overload with a separate "guide" name, so application must
                    // be non-null or the !! throws.
                    PreferenceUtils.putBoolean(
                        EnvManager.getInstance().application!!,
                        "guide",
                        "firstRunning",
                        true
                    )
                    PreferenceUtils.putBoolean(
                        this, "new_feature_push_setting_update", false
                    )
                    PreferenceUtils.putBoolean(
                        this, "new_feature_push_setting_update_setting", false
                    )
                    PreferenceUtils.putBoolean(this, "serverSearchGuide", true)
                    // All flags are written before the start activity is reopened, and the cast
                    // requires the adapter's context to be an Activity.
                    AppUtils.openStartActivity(this as Activity)
                }
            }

            2 -> {
                val context = (owner as SettingListAdapter).context

                // db 를 백업합니다.
                val dbPath = context.filesDir.path + "/../databases/daummail.db"
                // The backup is named backup_<time>_daummail.db.gz in the cache directory, with
                // the current time formatted by compactDateFormat, so later clicks write new files
                // instead of reusing one name.
                val backupPath = AppUtils.getCacheDirectory().path + "/backup_" + DateFormats.formatLocked(
                    DateFormats.compactDateFormat,
                    TimeZoneRefresher(11),
                    Date().time
                ) + "_daummail.db.gz"
                // createNewFile makes the target exist before zipAndCopy writes to it; if the name
                // is already taken it just returns false.
                File(backupPath).createNewFile()
                FileUtil.zipAndCopy(dbPath, backupPath)

                // 백업 파일을 공유합니다.
                val intent = Intent(Intent.ACTION_SEND)
                val zippedDbFile = File(backupPath)
                // A content URI is shared instead of the raw file path, and the flag on the next
                // line lets the receiving app read it.
                intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(context, zippedDbFile))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setType("application/gzip")
                // takeIf skips the start when no app handles ACTION_SEND for application/gzip, so
                // nothing happens instead of an ActivityNotFoundException.
                context.takeIf { intent.resolveActivity(it.getPackageManager()) != null }?.startActivity(intent)
            }

            3 -> {
                val context = (owner as SettingListAdapter).context
                // Without an update layer nothing is shown, as in the notice branch.
                val updateLayerInfo = AppInfo.appInfo.updateLayerInfoList.firstOrNull()
                // Only the first entry of updateLayerInfoList is used, and the context must be a
                // BaseAppCompatActivity for the cast.
                updateLayerInfo?.let { info ->
                    showUpdateDialog(
                        context as BaseAppCompatActivity,
                        info
                    )
                }
            }
            4 -> {
                val adapter = (owner as SettingListAdapter)
                // As with the update layer, only the first notice entry is shown and an empty list
                // shows nothing.
                val layerInfo = AppInfo.appInfo.noticeLayerInfo.firstOrNull()

                layerInfo?.let { info ->
                    val builder = CustomDialogBuilder(adapter.context)
                    builder.title = info.title
                    builder.message = info.content
                    // Both the cancel listener and the cancel button are no-ops, so dismissing the
                    // dialog does nothing further.
                    builder.dialogTypeCustomCancelListener = DialogInterface.OnCancelListener { }
                    builder.cancelClickListener = DialogInterface.OnClickListener { _, _ -> }
                    // The detail button opens the notice's page.
                    builder.createAndShowVersionInfoDialog(info, ClickDispatcher(16, owner, info))
                        .show()
                }
            }

            5 -> {
                val promotionLayerInfo = AppInfo.appInfo.promotionLayerInfo
                val context = (owner as SettingListAdapter).context
                AppUtils.openPromotion(
                    context as Activity,
                    if (promotionLayerInfo.url.isEmpty()) "m.portal.example" else promotionLayerInfo.url,
                    promotionLayerInfo.promotionId
                )
            }

            6 -> {
                val context: Context = (owner as SettingListAdapter).context
                MailSyncHelper.showDataSaverWarning(context)
            }

            7 -> {
                val context: Context = (owner as SettingListAdapter).context

                // Reset not to show dialog and reset app instance flag
                PreferenceUtils.putBoolean(
                    context,
                    "dontShowDialogAboutBackgroundRunningSettingWarn",
                    false
                )
                MailUtils.getApplicationInstance().wasCreated = false

                // Show background settings dialog
                UiHelper.showBackgroundRestrictDialog(context)
            }

            // The in-memory image caches are cleared first, then stored stamps, the address and
            // sticker databases and per-account sync settings; a toast ends the branch.
            8 -> {
                val context = (owner as SettingListAdapter).context
                val imageLoader = MailHelper.mailboxManager
                ImageLoader.memoryCache.evictAll()
                imageLoader.requestCache.clear()

                // Glide allows clearMemory only on the main thread, so it stays here, while the
                // task below goes to the common pool.
                Glide.get(context).clearMemory()

                // background thread
                ThreadPools.commonPool.execute(GlideCacheClearTask(owner, 0))

                ProfileCacheAndPreferenceDatabaseHelper.getInstance(context).deleteByEmail(null)

                // These stamps are emptied or zeroed rather than deleted; only the favicon filter
                // JSON and the storage question key are removed outright.
                PreferenceUtils.putString(
                    context, "Last-Modified", ""
                )
                PreferenceUtils.putString(
                    context, "providerLastModified", ""
                )
                PreferenceUtils.putString(
                    context, "faviconLastModified_v4", ""
                )
                PreferenceUtils.putLong(
                    context, "faviconLastCalled_v4", 0L
                )
                PreferenceUtils.remove(
                    context, "PREF_FAVICON_FILTER_JSON_v4"
                )
                PreferenceUtils.putString(
                    context, "loginIntegrationDoNotShowADayIntervalv2", ""
                )
                PreferenceUtils.remove(
                    context, "key_asked_use_storage"
                )

                // 주소록 DB 정리
                Logger2.printLog(Log.INFO, "DaumAddressManager", "cleanAddressDB")
                // The delete runs on a new thread, so the toast at the end can appear before the
                // address database is gone.
                thread(start = true) {
                    AddressManager.deleteAddressDb(context)
                }

                // 주소 자동수집 관련 저장 타임 클리어
                for (account in MailUtils.getAccountManager()
                    .getAccounts()) {
                    // Both address sources go back to their default last-sync value, and the token
                    // refresh version is set to 0 for every stored account.
                    account.getSettings()
                        .setAsDefaultLastAddressSync(AddressSource.DAUM_ADDRESS.getLabel())
                    account.getSettings()
                        .setAsDefaultLastAddressSync(AddressSource.RECENT_ADDRESS.getLabel())
                    account.getSettings().setTokenRefreshedVer(0)
                }

                // app update layer 상태 초기화
                PreferenceUtils.putString(
                    context, "appInfoLastModified", ""
                )
                // Each listed layer's stored status goes back to shown. appInfoLastModified is
                // blanked just before.
                for (updateLayerInfo in AppInfo.appInfo.updateLayerInfoList) {
                    updateLayerInfo.setUpdateLayerStatus(0)
                }

                // Reset data expire keys
                val expireValidator = ExpireConfig.config
                val rules = expireValidator.rules
                // Only keys with a rule in ExpireConfig are touched; each rule's own preference
                // key is set to 0 through the application instance, and keys without a rule write
                // nothing.
                for (key in PrefKey.values()) {
                    if (rules[key] != null) {
                        PreferenceUtils.putLong(
                            MailUtils.getApplicationInstance(), rules[key]!!.key, 0L
                        )
                    }
                }

                // sticker DB 삭제
                val db = StickerDatabaseHelper.getInstance(context).writableDatabase
                // A null where clause removes every row, so STICKER and then PACKAGE are emptied
                // on the click thread, with the recent list cleared in between.
                db.delete("STICKER", null, null)
                RecentStickerDao.INSTANCE.clearRecent(context)
                StickerDatabaseHelper.getInstance(context).writableDatabase
                    .delete("PACKAGE", null, null)
                MailHelper.createToast(
                    context, Toast.LENGTH_SHORT, 0, "favicon cache clear, sticker, provider, gmail api cache, sticker db clear."
                ).show()
            }

            9 -> {
                val context = (owner as SettingListAdapter).context
                val intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
                // The battery saver screen is opened through startActivityFromContext rather than
                // a direct startActivity.
                startActivityFromContext(context, intent)
            }

            10 -> {
                val adapter = (owner as SettingListAdapter)

                // The chosen result goes to AccountActionLambda(owner, 0); the context must be a
                // BaseAppCompatActivity.
                showAccountPicker(
                    adapter.context as BaseAppCompatActivity,
                    adapter.resources.getString(R.string.setting_clean_account_data_title),
                    false,
                    AccountActionLambda(owner, 0)
                )
            }

            else -> {
                (owner as SettingListAdapter).let {
                    // 메일 쓰레드 재생성
                    PreferenceUtils.putInt(
                        EnvManager.getInstance().application!!,
                        1,
                        "migration",
                        "threadMigration"
                    )
                    // The migration value is stored before the start activity is reopened, and the
                    // context must be an Activity.
                    AppUtils.openStartActivity(it.context as Activity)
                }
            }
        }
    }
}
