/*
 * Fills the inherited items list with the rows of one of three settings screens, fixed by the
 * constructor used: account login info, data and download settings, or app theme. refresh() clears
 * items, builds the rows in a temporary list, appends them in one addAll and calls
 * notifyDataSetChanged, so each call replaces the whole list. Rows are SettingsItem values with
 * numeric style and type codes. Clicks are handed to ClickDispatcher, EtcSettingClickListener or
 * ThemeOptionClickListener, each given this adapter and a number. addForceDarkItem adds the
 * optional webview dark row to the theme list.
 */
package app.setting.ui

import android.content.pm.PackageManager
import app.interaction.SettingsItem
import android.content.Context
import android.os.PowerManager
import android.provider.MediaStore
import android.text.TextUtils
import account.AccountManager2
import app.errors.SettingListAdapter
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewFeature
import app.mail.display.FeatureFlags
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.search.ui.ServiceLocator
import app.setting.EtcSettingClickListener
import app.settings.ThemeOptionClickListener
import app.settings.ThemeResolver
import app.ui3.ClickDispatcher
import app.update.EnvManager
import app.util2.ViewUtils
import mail.sync4.MailHelper
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.AccountLoginInfoSettingActivity
import net.daum.android.mail.theme.ThemeSettingActivity

class SettingsItemAdapter : SettingListAdapter {
    /**
     * 0 for login info, 1 for data settings, 2 for theme; refresh sends every value other than 0
     * and 1 to the theme branch.
     */
    val mode: Int
    /**
     * Holds the owning activity in modes 0 and 2 and an empty string in mode 1; only mode 0 casts
     * it back, to AccountLoginInfoSettingActivity.
     */
    var host: Any

    constructor(activity: ThemeSettingActivity, context: Context) : super(context) {
        this.mode = 2
        this.host = activity
    }

    constructor(activity: AccountLoginInfoSettingActivity) : super(activity) {
        this.mode = 0
        this.host = activity
    }

    constructor(context: Context) : super(context) {
        this.mode = 1
        this.host = ""
    }

    override fun refresh() {
        val resources = this.resources
        val items = this.items
        when (mode) {
            0 -> {
                items.clear()
                val temp = ArrayList<SettingsItem>()
                val activity = host as AccountLoginInfoSettingActivity
                val header = SettingsItem()
                header.style = 10
                val headerTitle = resources.getString(R.string.setting_login_info_header_unregister_title)
                header.title = headerTitle
                header.type = 13
                // Header and divider are handed to ViewUtils.addAndCreate, whose result becomes
                // the next row; only the final row is added with temp.add.
                val divider = ViewUtils.addAndCreate(temp, header)
                divider.style = 9
                val row = ViewUtils.addAndCreate(temp, divider)
                row.style = 1
                val rowTitle = resources.getString(R.string.setting_login_info_header_unregister_menu)
                row.title = rowTitle
                val dispatcher = ClickDispatcher(6, this, activity)
                row.clickListener = dispatcher
                temp.add(row)
                items.addAll(temp)
                notifyDataSetChanged()
                return
            }
            1 -> {
                items.clear()
                val temp = ArrayList<SettingsItem>()
                val spacer = SettingsItem()
                spacer.style = 11
                spacer.title = "normal_blank"
                spacer.type = 13
                temp.add(spacer)
                // On Q or later the download row is built from the external volume names and from
                // EnvManager's volume and sub path. Earlier versions show the raw download path,
                // subject to the storage permission.
                if (MailHelper.isQOrLater) {
                    val volumes = MediaStore.getExternalVolumeNames(context)
                    val pathItem = SettingsItem()
                    pathItem.style = 2
                    pathItem.selected = true
                    val pathTitle = resources.getString(R.string.setting_data_download_path)
                    pathItem.title = pathTitle
                    val relativePath = EnvManager.getInstance().relativeSubPath
                    // Example: a volume display name "Phone" with an empty sub path gives
                    // "Phone/Download"; with sub path "Mail" it gives "Phone/Download/Mail".
                    // volumeName!! throws if EnvManager has no volume.
                    if (TextUtils.isEmpty(relativePath)) {
                        val volume = EnvManager.getInstance().volumeName!!
                        val displayName = EnvManager.getInstance().getVolumeDisplayName(volume)
                        pathItem.subtitle = "$displayName/Download"
                    } else {
                        val volume = EnvManager.getInstance().volumeName!!
                        val displayName = EnvManager.getInstance().getVolumeDisplayName(volume)
                        pathItem.subtitle = "$displayName/Download/${EnvManager.getInstance().relativeSubPath}"
                    }
                    // The row is enabled only when two or more external volume names are returned;
                    // with one there is no choice to make.
                    pathItem.enabled = volumes.size > 1
                    val pathDispatcher = ClickDispatcher(9, this, volumes)
                    pathItem.clickListener = pathDispatcher
                    val relativeItem = ViewUtils.addAndCreate(temp, pathItem)
                    relativeItem.style = 2
                    relativeItem.selected = true
                    val relativeTitle = resources.getString(R.string.setting_data_download_relative_path)
                    relativeItem.title = relativeTitle
                    relativeItem.subtitle = EnvManager.getInstance().relativeSubPath
                    val relativeClick = EtcSettingClickListener(this, 0)
                    relativeItem.clickListener = relativeClick
                    temp.add(relativeItem)
                } else {
                    val pathItem = SettingsItem()
                    pathItem.style = 2
                    pathItem.selected = true
                    val pathTitle = resources.getString(R.string.setting_data_download_path)
                    pathItem.title = pathTitle
                    // getDownloadPath()!! runs before the permission check, so a null path throws
                    // even when the permission is missing.
                    val path = EnvManager.getInstance().getDownloadPath()!!
                    val permission = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    // A path starting with the default
                    // mount path is shown without that prefix; any other path is shown in full.
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        val prefix = resources.getString(R.string.setting_file_default_mount_path)
                        // Example: if the prefix string were "/sdcard", "/sdcard/Download" would
                        // show as "/Download".
                        val cleaned = if (path.startsWith(prefix)) {
                            path.substring(resources.getString(R.string.setting_file_default_mount_path).length)
                        } else {
                            path
                        }
                        pathItem.subtitle = cleaned
                    } else {
                        // Without the write permission, the subtitle is the failure text instead
                        // of a path.
                        val denied = context.getString(R.string.setting_data_usage_fail)
                        pathItem.subtitle = denied
                    }
                    val clickListener = EtcSettingClickListener(this, 1)
                    pathItem.clickListener = clickListener
                    temp.add(pathItem)
                }
                val optimizeTitle = resources.getString(R.string.setting_optimize_data_title)
                val optimizeItem = SettingsItem()
                optimizeItem.style = 1
                optimizeItem.title = optimizeTitle
                val optimizeClick = EtcSettingClickListener(this, 2)
                optimizeItem.clickListener = optimizeClick
                temp.add(optimizeItem)
                val serviceName = "power"
                val service = context.getSystemService(serviceName)
                val powerManager = service as? PowerManager
                // The battery row is offered when the power service is missing or the app is not
                // yet exempt from battery optimization; once the app is exempt, the row disappears
                // on the next refresh.
                if (powerManager == null || !powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    val batteryItem = SettingsItem()
                    batteryItem.style = 1
                    val batteryTitle = resources.getString(R.string.setting_ignore_battery_optimization)
                    batteryItem.title = batteryTitle
                    batteryItem.enabled = true
                    batteryItem.clickable = true
                    val batteryClick = EtcSettingClickListener(this, 3)
                    batteryItem.clickListener = batteryClick
                    temp.add(batteryItem)
                }
                // The experimental row needs both the debug flag and hasCinnamonAccount() to be
                // true.
                if (MailApplication.debugForceLog) {
                    AccountManager2.EMAIL_PLUS_PATTERN
                    val accountManager = MailUtils.getAccountManager()
                    if (accountManager.hasCinnamonAccount()) {
                        val experimentalTitle = resources.getString(R.string.setting_experimental_title)
                        val experimentalItem = SettingsItem()
                        experimentalItem.style = 1
                        experimentalItem.title = experimentalTitle
                        val experimentalClick = EtcSettingClickListener(this, 4)
                        experimentalItem.clickListener = experimentalClick
                        temp.add(experimentalItem)
                    }
                }
                val tail = SettingsItem()
                // Modes 1 and 2 end their lists with a style 8 item; mode 0 does not.
                tail.style = 8
                temp.add(tail)
                items.addAll(temp)
                notifyDataSetChanged()
                return
            }
            else -> {
                items.clear()
                val temp = ArrayList<SettingsItem>()
                val spacer = SettingsItem()
                spacer.style = 11
                spacer.title = "normal_blank"
                spacer.type = 13
                temp.add(spacer)
                ThemeResolver.lazyInstance
                val sdk = android.os.Build.VERSION.SDK_INT
                // The system-theme row needs API 29 or later, or API 28 on a device whose brand
                // equals "samsung" ignoring case. Example: on API 28 with any other brand, only
                // the light and dark rows appear.
                if (sdk >= android.os.Build.VERSION_CODES.Q || sdk >= android.os.Build.VERSION_CODES.P && android.os.Build.BRAND.equals("samsung", ignoreCase = true)) {
                    val systemItem = SettingsItem()
                    systemItem.style = 6
                    val systemTitle = resources.getString(R.string.setting_app_theme_system)
                    systemItem.title = systemTitle
                    val systemSubtitle = resources.getString(R.string.setting_app_theme_system_description)
                    systemItem.subtitle = systemSubtitle
                    // appTheme values 0, 1 and 2 check the system, light and dark rows. Since it
                    // is one value, at most one row is checked, and any other value checks none.
                    val systemChecked = EnvManager.getInstance().appTheme == 0
                    systemItem.checked = systemChecked
                    val systemClick = ThemeOptionClickListener(this, 0)
                    systemItem.clickListener = systemClick
                    temp.add(systemItem)
                    // The force dark row follows whichever of system or dark is checked, so it is
                    // added at most once. If the system row is hidden on this device, appTheme 0
                    // leaves every row unchecked and adds no force dark row.
                    if (systemItem.checked) {
                        addForceDarkItem(temp)
                    }
                }
                val lightItem = SettingsItem()
                lightItem.style = 6
                val lightTitle = resources.getString(R.string.setting_app_theme_light)
                lightItem.title = lightTitle
                val lightChecked = EnvManager.getInstance().appTheme == 1
                lightItem.checked = lightChecked
                val lightClick = ThemeOptionClickListener(this, 1)
                lightItem.clickListener = lightClick
                // lightItem goes into temp through addAndCreate, which returns the dark row; the
                // dark row is added explicitly below.
                val darkItem = ViewUtils.addAndCreate(temp, lightItem)
                darkItem.style = 6
                val darkTitle = resources.getString(R.string.setting_app_theme_dark)
                darkItem.title = darkTitle
                val darkChecked = EnvManager.getInstance().appTheme == 2
                darkItem.checked = darkChecked
                val darkClick = ThemeOptionClickListener(this, 2)
                darkItem.clickListener = darkClick
                temp.add(darkItem)
                if (darkItem.checked) {
                    addForceDarkItem(temp)
                }
                val tail = SettingsItem()
                tail.style = 8
                temp.add(tail)
                items.addAll(temp)
                notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Appends a divider and the webview dark toggle to temp only when WebView supports FORCE_DARK
     * and ThemeResolver.isDarkMode is true for this context; otherwise temp is left as it was.
     */
    fun addForceDarkItem(temp: ArrayList<SettingsItem>) {
        val feature = "FORCE_DARK"
        val enabled = WebViewFeature.isFeatureSupported(feature)
        if (!enabled) return
        ThemeResolver.lazyInstance
        val serviceLocator = ServiceLocator.getInstance()
        serviceLocator.javaClass
        val darkMode = ThemeResolver.isDarkMode(context)
        if (!darkMode) return
        val divider = SettingsItem()
        divider.style = 9
        val webItem = ViewUtils.addAndCreate(temp, divider)
        webItem.style = 3
        val webTitle = resources.getString(R.string.setting_app_theme_webview_dark)
        webItem.title = webTitle
        // application!! throws if EnvManager has no application set.
        val receiver = EnvManager.getInstance().application!!
        val defaultGroup = "default"
        val key = "key_app_webview_dark_force"
        // The stored flag defaults to true and the row shows its negation, so with nothing stored
        // the row is unchecked. The read goes through PreferenceUtils.getValue, which may copy the
        // value between stores.
        val webChecked = PreferenceUtils.getBoolean(receiver, defaultGroup, key, true)
        webItem.checked = !webChecked
        val webClick = ThemeOptionClickListener(this, 3)
        webItem.clickListener = webClick
        temp.add(webItem)
    }

    companion object {
        const val defaultViewType = 0
    }
}
