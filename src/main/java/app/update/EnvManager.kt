/*
 * Reads and writes app settings through PreferenceUtils, using the application held in the
 * application field. Each getter falls back to a built-in default when nothing is stored.
 * getInstance gives one shared instance and fills in its application. Some reads also repair
 * stored values: the download path, the storage volume and the default accounts are written back
 * when they no longer hold. Changing the default send account also starts a shortcut refresh
 * through updateDynamicShortcuts.
 */
package app.update

import android.util.Log
import app.ui.LogHelper
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.MediaStore
import androidx.biometric.BiometricManager
import app.login.ServerEnvironment
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import com.kakao.sdk.partner.model.KakaoPhase
import account.login.toKakaoPhase
import java.io.File
import java.util.Locale
import login.LoginInterface
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * 앱에서 사용해야할 설정값을 관리한다.
 * 각 메소드는 해당 셋팅값이 없을경우 default값을 리턴한다.
 *
 */
class EnvManager {
    /**
     * Nearly every accessor dereferences this with !!, so it must be set before use, as
     * getInstance does. isHiddenShowOriginalMessage is the only method that accepts null here.
     */
    @JvmField
    var application: MailApplication? = null

    /**
     * 센드 계정 설정. shortcut 업데이트도 같이 진행한다
     *
     * @param defaultSendAccount
     */
    fun setDefaultSendAccountId(defaultSendAccount: Long) {
        // The log line includes the caller trace alongside the new id.
        Logger2.printLog(
            Log.VERBOSE,
            "EnvManager",
            "setDefaultSendAccountID to $defaultSendAccount stack:${Logger2.logCaller()}",
        )
        // The id is stored before the refresh starts. updateDynamicShortcuts only launches IO
        // work, so the shortcuts finish updating after this method has returned.
        PreferenceUtils.putLong(application!!, "defaultSendAccount", defaultSendAccount)
        // 1) set shortcut of default send account
        updateDynamicShortcuts(MailUtils.getApplicationInstance().applicationContext)
    }


    /**
     * The trim predicate strips spaces and control characters at both ends, so " Mail\n" becomes
     * "Mail". When nothing is stored, "ExampleApp" is used.
     */
    val relativeSubPath: String
        /**
         * RELATIVE_PATH의 서브 폴더명
         *
         * @return
         */
        get() = PreferenceUtils.getString(
            application!!,
            "relative_sub_path",
            "ExampleApp"
        ).trim { it <= ' ' }


    val defaultSendAccountId: Long
        /**
         * 기본 발송계정 index값을 반환한다.
         *
         * @return
         */
        get() {
            // A stored 0 means no account was chosen.
            var defaultAccount = PreferenceUtils.getLong(application!!, "defaultSendAccount")
            if (defaultAccount == 0L) {
                // The only account is used as the fallback when there is exactly one. With none or
                // several, the result stays 0. The fallback is returned but never saved.
                if (MailUtils.getAccountManager().getAccountCount() == 1) {
                    val account = MailUtils.getAccountManager().getDefaultAccount()
                    if (account != null) {
                        defaultAccount = account.id
                    }
                }
            }

            return defaultAccount
        }


    /**
     * PreferenceUtils.getInt takes the default before the key, so fontType falls back to 1 and
     * readSize to 0.
     */
    val fontType: Int
        get() = PreferenceUtils.getInt(application!!, 1, "fontType")

    val readSize: Int
        get() = PreferenceUtils.getInt(application!!, 0, "readSize")

    /**
     * 본문 이미지 열기 설정 여부
     *
     * @return
     */
    fun isDisplayImage(): Boolean {
        return PreferenceUtils.getBoolean(application!!, "displayImage", true)
    }

    fun isDisplayPreview(): Boolean {
        return PreferenceUtils.getBoolean(application!!, "displayPreview", true)
    }

    val appTheme: Int
        get() {
            // The default theme is 0 on Android Q and later, and 1 on older versions. A stored
            // key_app_theme value under "default" overrides it.
            val defaultTheme =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 0 else 1
            return PreferenceUtils.getInt(
                application!!,
                defaultTheme,
                "default",
                "key_app_theme",
            )
        }


    /**
     * The key carries the user id, so user 42 reads "unreadBadgeAccount42". An unset key counts as
     * enabled.
     */
    fun isUnreadBadgeEnabled(userId: Long): Boolean {
        return PreferenceUtils.getBoolean(
            application!!,
            "unreadBadgeAccount$userId",
            true
        )
    }

    /**
     * Resolves the folder for downloads and repairs the stored choice when it no longer works.
     */
    fun getDownloadPath(): String {
        var storePath = PreferenceUtils.getString(
            application!!,
            "downPath",
            defaultDownloadPath
        )
        // The stored marker "ExternalStorage" selects a Download folder on the second external
        // media directory. Any other stored value is taken as a literal path.
        val file: File? = if (storePath == "ExternalStorage") {
            val dirs = MailUtils.getApplicationInstance().externalMediaDirs
            // Index 0 is never used here. If there is no writable second entry, file stays null
            // and the default path is chosen below.
            if (dirs.size > 1 && dirs[1] != null && dirs[1].canWrite()) {
                val f = File(dirs[1], Environment.DIRECTORY_DOWNLOADS)
                // mkdir creates only the last folder level. If it fails, the exists and
                // isDirectory checks below switch to the default.
                if (!f.exists()) {
                    f.mkdir()
                }
                storePath = f.absolutePath
                f
            } else {
                null
            }
        } else {
            File(storePath)
        }

        // A missing, non-directory or unwritable folder is replaced by the default, and the
        // default is saved. For example, a stored "/mnt/removed" that no longer exists becomes
        // defaultDownloadPath and stays so on later calls.
        if (file == null || !file.exists() || !file.isDirectory || !file.canWrite()) {
            storePath = defaultDownloadPath
            PreferenceUtils.putString(
                getInstance().application!!,
                "downPath",
                storePath
            )
            Logger2.printLog(
                Log.WARN,
                "EnvManager",
                "DownLoadPath is invalid, $file change -> $storePath"
            )
        }
        return storePath
    }

    /**
     * Picks the MediaStore volume for downloads, preferring the stored volume_name when it still
     * exists.
     */
    val volumeName: String?
        get() {
            val volumeList: Set<String> = MediaStore.getExternalVolumeNames(application!!)
            // With one volume or none, this block is skipped, and primary is both saved and
            // returned.
            if (volumeList.size > 1) {
                var defaultVolume = MediaStore.VOLUME_EXTERNAL_PRIMARY
                for (volume in volumeList) {
                    if (!volume.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY, ignoreCase = true)) {
                        val downloadPath = getDownloadPath()!!.lowercase(Locale.getDefault())
                        val searchString = "/" + volume.lowercase(Locale.getDefault()) + "/"
                        // A non-primary volume becomes the default when its lowercased name
                        // appears as a "/name/" segment in the download path. For example, volume
                        // "ABCD-1234" matches "/storage/abcd-1234/download". If several match, the
                        // last one in iteration order wins. getDownloadPath may itself rewrite
                        // downPath.
                        if (downloadPath.contains(searchString)) {
                            defaultVolume = volume
                        }
                    }
                }

                val volume = PreferenceUtils.getString(
                    application!!,
                    "volume_name",
                    defaultVolume,
                )
                // The stored name is kept only on an exact, case-sensitive match in the current
                // list.
                if (volumeList.contains(volume)) {
                    return volume
                }
                // The message is built inside try, so a failure while building it is only logged,
                // and the reset below still runs.
                try {
                    Logger2.printLog(
                        Log.INFO, "EnvManager",
                        "[scoped storage] volume was changed " + volume +
                                " current:" + volumeList.toTypedArray()[1] +
                                " defaultVolume:" + defaultVolume
                    )
                } catch (e: Exception) {
                    Logger2.error("EnvManager", "getVolume", e)
                }
            }
            // Reached with at most one volume, or when the stored name is gone. Primary is saved
            // so the next call starts from it.
            PreferenceUtils.putString(
                application!!,
                "volume_name",
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
            return MediaStore.VOLUME_EXTERNAL_PRIMARY
        }

    /**
     * Primary gets the fixed default label. Any other name is matched on Android Q and later
     * against a StorageVolume whose uuid equals it, ignoring case.
     */
    fun getVolumeDisplayName(volumeName: String): String {
        if (volumeName == MediaStore.VOLUME_EXTERNAL_PRIMARY) {
            return application!!.getString(R.string.setting_data_download_path_default)
        }

        val ctx = MailUtils.getApplicationInstance().applicationContext
        val volume: StorageVolume? = (
                ctx.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
                ).let { storageManager ->
                storageManager?.let { sm ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val storageVolumes: List<StorageVolume> = sm.storageVolumes

                        // When no volume uuid matches the name, or below Q, the volume is
                        // null and the "sdcard(name)" label is used instead.
                        storageVolumes.firstOrNull {
                            volumeName.equals(it.uuid, ignoreCase = true)
                        }
                    } else {
                        null
                    }
                }
            }

        // A match returns the system description of that volume. Otherwise the sdcard label is
        // used with the name in brackets, for example label "(ABCD-1234)".
        return volume?.run { getDescription(ctx) }
            ?: (ctx.getString(R.string.setting_data_download_path_sdcard) + "(" + volumeName + ")")
    }

    /**
     * With no application set, this falls back to MailApplication.debugForceLog.
     */
    fun isHiddenShowOriginalMessage(): Boolean = application?.run {
        // When application is set, the stored flag is read with false as its default.
        PreferenceUtils.getBoolean(
            this,
            "default",
            "hidden_show_original_message",
            false,
        )
    } ?: MailApplication.debugForceLog

    /**
     * 스레드/대화보기 설정
     *
     * @return
     */
    fun isThreadView(): Boolean {
        // Any Throwable, including a null application, is logged and turned into false. It is
        // never thrown to the caller.
        return try {
            PreferenceUtils.getBoolean(application!!, "settingThreadview", false)
        } catch (e: Throwable) {
            Logger2.error("EnvManager", "isThreadView", e)
            false
        }
    }

    /**
     * 기본 계정 설정값을 재설정 한다.
     */
    fun resetDefaultAccount() {
        // Repairs the stored display and send accounts so they point at existing accounts.
        Logger2.printLog(Log.INFO, "EnvManager", "resetDefaultAccount")
        val accountManager = MailUtils.getAccountManager()
        var defaultDisplayAccount = PreferenceUtils.getLong(application!!, "defaultDisplayAccount")
        // Read through the getter, so a stored 0 already becomes the id of the only account when
        // exactly one exists.
        val defaultSendAccount = defaultSendAccountId
        var account: Account? = null
        // Because && binds tighter than ||, the display account is reset in three cases: a
        // positive id with no matching account, -1 with fewer than two accounts, or 0. For
        // example, if stored id 7 was deleted, it becomes the first account, or 0 when there are
        // no accounts.
        if (defaultDisplayAccount > 0 && accountManager.getAccountById(defaultDisplayAccount) == null || (defaultDisplayAccount == -1L && accountManager.accounts.size < 2) || defaultDisplayAccount == 0L
        ) {
            account = MailUtils.getAccountManager().getFirstAccount()
            if (account == null) {
                defaultDisplayAccount = 0
                setDefaultDisplayAccountId(defaultDisplayAccount)
            } else {
                setDefaultDisplayAccountId(account.id)
            }
        }

        // With a single account and a stored 0, the getter already returned that account's id, so
        // this is skipped. The account found by the display reset is reused rather than looked up
        // again.
        if (defaultSendAccount > 0 && accountManager.getAccountById(defaultSendAccount) == null || defaultSendAccount == 0L) {
            if (account == null) {
                account = MailUtils.getAccountManager().getFirstAccount()
            }
            if (account == null)
                // Saving 0 also goes through setDefaultSendAccountId, so a shortcut refresh starts
                // even when no account exists.
                setDefaultSendAccountId(0L)
            else
                setDefaultSendAccountId(account.id)
        }
    }


    /**
     * 기본 계정 설정
     *
     * @param defaultDisplayAccount
     */
    fun setDefaultDisplayAccountId(defaultDisplayAccount: Long) {
        PreferenceUtils.putLong(application!!, "defaultDisplayAccount", defaultDisplayAccount)
    }

    /**
     * Building this string calls getDownloadPath, which can rewrite downPath as a side effect.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append(" - Env value - \n")
            .append("getFontTheme : ").append(PreferenceUtils.getInt(application!!, 1, "fontTheme")).append("\n")
            .append("isDisplayPreview : ").append(isDisplayPreview()).append("\n")
            .append("getDownloadPath : ").append(getDownloadPath()).append("\n")
        return buffer.toString()
    }


    val cinnamonBaseUrlDevCode: Int
        get() {
            val server: ServerEnvironment = LoginInterface.loginHelper.phase

            // The default depends on the phase enum's declaration order: ordinal 0 gives 4, 1
            // gives 3, 2 gives 2, and the rest give 0. A stored cinnamonBaseUrlDev value overrides
            // it.
            val code = when (server.ordinal) {
                0 -> 4
                1 -> 3
                2 -> 2
                else -> 0
            }

            return PreferenceUtils.getInt(
                application!!,
                code,
                "default",
                "cinnamonBaseUrlDev",
            )
        }

    val kakaoCinnamonBaseUrlDevCode: Int
        get() {
            val phase = LoginInterface.loginHelper.phase.toKakaoPhase()

            // CBT gives 2, SANDBOX gives 3, DEV gives 4, and any other phase gives 0. This is only
            // the default; a stored value overrides it.
            val code = when (phase) {
                KakaoPhase.CBT -> 2
                KakaoPhase.SANDBOX -> 3
                KakaoPhase.DEV -> 4
                else -> 0
            }

            return PreferenceUtils.getInt(
                application!!,
                code,
                "default",
                "kakaoCinnamonBaseUrlDev",
            )
        }

    fun setKakaoCinnamonBaseUrlDevCode(code: Int) {
        // -1 removes the override, so the getter goes back to the phase-based default. Any other
        // code is stored as given.
        if (code == -1) {
            PreferenceUtils.remove(
                application!!,
                "default",
                "kakaoCinnamonBaseUrlDev"
            )
        } else {
            PreferenceUtils.putInt(
                application!!,
                code,
                "default",
                "kakaoCinnamonBaseUrlDev",
            )
        }
    }

    /** 잠금 비밀번호 사용 여부 */
    val isPasswordEnabled: Boolean
        get() {
            // The usePassword flag counts only while an account exists.
            return if (MailUtils.getAccountManager().hasAccounts()) {
                PreferenceUtils.getBoolean(
                    application!!,
                    "usePassword",
                    false
                )
            } else {
                false
            }
        }


    /**
     * Requires an account and the stored flag. Even then, only a canAuthenticate result of 0 for
     * strong biometrics counts as enabled.
     */
    val isFingerprintLockEnabled: Boolean
        get() {
            return if (MailUtils.getAccountManager().hasAccounts() && PreferenceUtils.getBoolean(
                    application!!,
                    "useFingerPrintPassword",
                    false
                )
            ) {
                val context = application!!
                // Any Throwable makes the result null, which reads as disabled. A
                // NotModifiedException gets a short prefixed log, while others get a full error
                // log.
                val result: Int? = try {
                    BiometricManager.from(context)
                        .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                result != null && result == 0
            } else {
                false
            }
        }

    /**
     * instance is a public field, so getInstance is the path that guarantees application is
     * filled.
     */
    companion object {
        @JvmField
        var instance: EnvManager? = null

        @JvmStatic
        fun getInstance(): EnvManager {
            if (instance == null) {
                instance = EnvManager()
                if (instance!!.application == null) {
                    instance!!.application = MailUtils.getMailApplication()
                }
            }
            // Checked on every call, so an instance created while no application was available
            // picks one up on a later call.
            if (instance!!.application == null) {
                instance!!.application = MailUtils.getMailApplication()
            }
            return instance!!
        }

        /**
         * Builds "<root>/Download", creating that last folder if missing.
         */
        @JvmStatic
        val defaultDownloadPath: String
            /**
             * 기본 다운로드 경로를 반환한다.
             *
             * @return
             */
            get() {
                val storageRoots: Map<String, File?>? = app.util3se.MailUtils.getStorageRoots()
                val sdCard: File?
                val defaultDownloadPath: String
                // The "sdCard" entry wins when present. Otherwise the first value in the map's
                // iteration order is used.
                sdCard = if (storageRoots!!.containsKey("sdCard")) {
                    storageRoots["sdCard"]
                } else {
                    storageRoots.values.toTypedArray()[0]
                }
                defaultDownloadPath = sdCard!!.absolutePath + "/Download"
                val file = File(defaultDownloadPath)
                if (!file.exists()) {
                    file.mkdir()
                }
                return defaultDownloadPath
            }

        /**
         * 일정 알림 채널의 중요도 설정값을 반환한다.
         *
         * @return
         */
        @JvmStatic
        fun getReminderChannelImportance(): Int {
            // Gives 0 when the channel is missing or no branch matches. Gives 2 when importance is
            // at most IMPORTANCE_LOW, or when the channel neither sounds nor vibrates. Gives 1
            // when it has a sound.
            var importance = 0
            val notificationManager =
                MailUtils.getApplicationInstance().applicationContext.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
            val channel = notificationManager.getNotificationChannel("reminder_channel_id")
            if (channel != null) {
                // The checks run in order, so a channel with low importance gives 2 even when it
                // has a sound.
                if (channel.importance <= NotificationManager.IMPORTANCE_LOW) {
                    importance = 2
                } else if (channel.sound != null) {
                    importance = 1
                } else if (!channel.shouldVibrate() && channel.sound == null) {
                    // At this point sound is already known to be null, so only vibration decides:
                    // a vibrating, silent channel keeps 0.
                    importance = 2
                }
            }
            return importance
        }
    }
}
