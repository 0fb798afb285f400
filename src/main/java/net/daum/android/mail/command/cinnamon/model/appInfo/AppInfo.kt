/*
 * Holds the app's remotely supplied settings, parsed from JSON by Gson. The companion keeps one
 * cached instance. On first read it is loaded from a JSON backup in preferences. updateAppInfo
 * replaces it with a freshly fetched copy, saves that copy back to preferences and rebuilds the
 * API clients so new hosts apply. The companion also compares stored notice timestamps and turns a
 * server-side version number into a one-time device ID update signal.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import android.content.Context
import android.util.Log
import cinnamon.api.AppInfoFetcher
import cinnamon.api.CinnamonClient
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI

import app.update.EnvManager
import app.ui.model.NotModifiedException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import app.preference.PreferenceUtils
import com.google.gson.annotations.SerializedName
import util.MailUtils
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

/**
 * Every constructor parameter has a default, so AppInfo() yields a complete configuration; it is
 * used whenever nothing is stored or parsing fails. Serialized names bind each field to its JSON
 * key, and alternate names let older keys fill the same lists.
 */
data class AppInfo(
    @field:SerializedName("version")
    val appInfoVersion : Int = 2,

    @field:SerializedName("enableGmailProfile")
    val enableGmailProfile: Boolean = false,

    @field:SerializedName("showSplash")
    val showSplash: Boolean = false,

    @field:SerializedName("useGoogleIMAPLogin")
    val useGoogleIMAPLogin: Boolean = true,

    @field:SerializedName("deviceIDVersionForForceUpdate")
    val deviceIDVersionForForceUpdate: Int = 1,

    @field:SerializedName("showAdfit")
    val showAdfit: Boolean = true,


    @field:SerializedName("needShutdown")
    val needShutdown: String = "N",

    @field:SerializedName("cinnamonUrl")
    val cinnamonUrl: String = "https://cmail.daum.net",

    @field:SerializedName("kakaoCinnamonUrl")
    val kakaoCinnamonUrl: String = "https://cmail.kakao.com",

    @field:SerializedName("noticeUrl")
    val noticeUrl: String = "https://hanmail-notice.daum.net/app/main",

    @field:SerializedName("webSearchUrl")
    val webSearchUrl: String = "https://m.mail.daum.net/goto?type=search&cmd=OpenSearchboxCmd&openType=openWithExec",

    @field:SerializedName("faqUrl")
    val faqUrl: String = "https://cs.daum.net/m/faq/site/266",

    @field:SerializedName("csAskUrl")
    val csAskUrl: String = "https://cs.daum.net/m/ask?serviceId=266&categoryId=14495",

    @field:SerializedName("blogUrl")
    val blogUrl: String = "https://daummail.tistory.com",

    @field:SerializedName("signUrl")
    val signUrl: String = "https://mail.daum.net/hanmailex/LinkMailAppSignature.daum",

    @Deprecated("change to confirmMailDomains at 3.7.2")
    @field:SerializedName("confirmMailDomain")
    private val confirmMailDomain: String = "confirm.mail.daum.net",

    @field:SerializedName("confirmMailDomains")
    val confirmMailDomains: List<String> = mutableListOf(
        "confirm.mail.daum.net",
        "confirm.mail.kakao.com",
        "cbt-confirm.mail.daum.net",
        "cbt-confirm.mail.kakao.com",
        "inhouse-confirm.mail.daum.net",
    ),

    @field:SerializedName("deleteAddressUrl")
    val deleteAddressUrl: String = "https://addrbook.daum.net/aplus/xmlhttp/deleteAddr.do",

    @field:SerializedName("spfFailCsUrl")
    val spfFailCsUrl: String = "https://cs.daum.net/m/faq/faqlist/38906",

    @field:SerializedName("unsupportedAttachmentCsUrl")
    val unsupportedAttachmentCsUrl: String = "https://cs.daum.net/m/faq/faqlist/38907",

    @field:SerializedName("marketLatestVersion")
    val marketLatestVersion: String = "3.6.1",

    @field:SerializedName("marketLatestVersionCode")
    val marketLatestVersionCode: Int = 1139,

    @field:SerializedName("promotionInfo")
    val promotionLayerInfo: PromotionLayerInfo = PromotionLayerInfo(),

    @Deprecated("공지사항은 kiwi 를 찌른다")
    @field:SerializedName("noticeInfo")
    val noticeInfo: NoticeInfo = NoticeInfo(""),

    @field:SerializedName("maintenance")
    val maintenance: Maintenance = Maintenance(),

    @field:SerializedName(value = "versionInfo2", alternate = ["updateInfoPopupList"])
    val updateLayerInfoList: List<UpdateLayerInfo> = listOf(),

    @field:SerializedName(value = "noticeVersionInfo2", alternate = ["noticePopupList"])
    val noticeLayerInfo: List<NoticeLayerInfo> = listOf(),

    @field:SerializedName("dynamicOpenSourceInfo")
    val dynamicOpenSourceInfo: List<OpenSourceInfo> = listOf(),

    @field:SerializedName("notificationInfoList")
    val noticeNotificationInfoList: List<NoticeNotificationInfo> = listOf(),

    @field:SerializedName("deprecateDaumAccountInfo")
    val deprecateDaumAccountInfo: DeprecateDaumAccountInfo = DeprecateDaumAccountInfo(),

    @field:SerializedName("inhouseMigrationInfo")
    val inhouseMigrationInfo: InhouseMigrationInfo = InhouseMigrationInfo()
) {
    // Only "Y", in either case, means shutdown; the default "N" and any other string give false.
    val isNeedShutdown: Boolean
        get() = needShutdown.equals("Y", ignoreCase = true)

    // Reads the stored version, which defaults to 1 when absent, and compares it with this
    // object's value. With stored 1 and a server value of 2, it writes 2 and returns true. The
    // next call sees 2 < 2 and returns false. A null context throws at the !! before anything is
    // read.
    fun isDeviceIDForceUpdate(context: Context?): Boolean = PreferenceUtils.getInt(
        context!!,
        1,
        "deviceIDVersionForForceUpdate"
    ).let { orgValue ->
        if (orgValue < deviceIDVersionForForceUpdate) {
            // The new value is stored before true is returned, so the update is reported once per
            // version increase.
            PreferenceUtils.putInt(
                context,
                deviceIDVersionForForceUpdate,
                "deviceIDVersionForForceUpdate")
            Logger2.info("[APPINFO][TokenRule] force update ver:$orgValue")
            true
        } else {
            Logger2.info("[APPINFO][TokenRule] force update disable $orgValue")
            false
        }
    }

    companion object {
        const val TAG = "AppInfo"

        /**
         * The getter returns the cached instance, or loads the backup on first access and caches
         * it. The setter saves the serialized JSON and then caches the value.
         */
        @JvmStatic
        var appInfo: AppInfo
            get() = cachedAppInfo ?: fromJsonWithPreference().also { cachedAppInfo = it}
            set(value) {
                // Serialization failure gives null and an empty string is skipped; in both cases
                // nothing is saved, but the value is still cached below.
                toJson(value)?.let {
                    if (it.isNotEmpty()) PreferenceUtils.putString(
                        MailApplication.getInstance().applicationContext,
                        "app_info_backup",
                        it
                    )
                }
                cachedAppInfo = value
            }

        /**
         * Null until the first get or set of appInfo.
         */
        private var cachedAppInfo: AppInfo? = null

        // Runs the block and returns null instead of throwing, logging the failure.
        private inline fun <T> tryOrNull(block: () -> T): T? = try {
            block()
        } catch (e: Throwable) {
            // NotModifiedException is logged only as a warning; every other throwable is logged as
            // an error, and both yield null.
            if (e is NotModifiedException) {
                Logger2.printLog(Log.WARN, "extension", "tryOrNull ${e.localizedMessage}")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }

        @JvmStatic
        fun updateAppInfo(): Completable {
            val completable: Completable = Completable.create({ emitter: CompletableEmitter ->
                val appInfo = if (MailUtils.isNetworkAvailable(
                        MailApplication.getInstance().applicationContext
                    )) {
                    MailUtils.blockingCheck(3)


                    // The cast happens inside tryOrNull, so a result of another type becomes null
                    // rather than an exception.
                    tryOrNull { CinnamonClient.runInContext(block = AppInfoFetcher()) as AppInfo? }
                } else {
                    null
                }

                appInfo?.let {
                    Logger2.printLog(Log.INFO, "MailApplication", "[appInfo] update")
                    // Assigning through the property setter saves the backup as well as updating
                    // the cache.
                    AppInfo.appInfo = it
                    // The API clients read their base URLs when built: rebuilt so the hosts it names take effect
                    CinnamonAPI.reset()
                    CinnamonClient.reset()
                } ?: Logger2.printLog(Log.INFO, "MailApplication", "[appInfo] update nothing.")

                emitter.onComplete()
            }).timeout(5L, TimeUnit.SECONDS)
            return completable
        }

        /**
         * A missing, empty or malformed backup makes fromJson return null, so the defaults are
         * used.
         */
        private fun fromJsonWithPreference() : AppInfo  {
            val appInfo = fromJson(PreferenceUtils.getString(
                MailApplication.getInstance().applicationContext,
                "app_info_backup",
                "")) ?: AppInfo()

            Logger2.printLog(Log.DEBUG, TAG, "[AppInfo] load deprecateDaumAccountInfo=${appInfo.deprecateDaumAccountInfo}")
            Logger2.printLog(Log.DEBUG, TAG, "[AppInfo] load maintenance=${appInfo.maintenance}")

            return appInfo
        }

        @JvmStatic
        fun hasNewNotice(): Boolean {
            val prefStr = PreferenceUtils.getString(
                MailApplication.getInstance().applicationContext,
                "key_last_notice_reg_date",
                ""
            )
            val lastNoticeDate = if (prefStr.isEmpty()) {
                Date()
            } else {
                // An unparsable stored registration time also falls back to now.
                tryOrNull { noticeDataFormat().parse(prefStr) } ?: Date()
            }

            val lastEnterNoticeDate = tryOrNull {
                noticeDataFormat().parse(
                    PreferenceUtils.getString(
                        EnvManager.getInstance().application!!,
                        "lastEnterNoticeTime",
                        "19820822000000")
                )
            } ?: Date(10)
            // Any failure during the comparison reports no new notice.
            return tryOrNull { lastEnterNoticeDate.before(lastNoticeDate) } ?: false
        }

        @JvmStatic
        fun noticeDataFormat() = SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)

        @JvmStatic
        fun isGoogleIMAPLogin(): Boolean {
            // Reads through appInfo, so the first call may load the preference backup.
            return appInfo.useGoogleIMAPLogin
        }

        @JvmStatic
        fun fromJson(json: String?): AppInfo? =
            tryOrNull { com.google.gson.Gson().fromJson(json, AppInfo::class.java) as AppInfo? }

        @JvmStatic
        fun toJson(appInfo: AppInfo?): String? = tryOrNull { com.google.gson.Gson().toJson(appInfo) }
    }
}
