/*
 * Stores and reads one mail account's settings in a preference file named after the account id,
 * and turns some of them into derived answers such as sync intervals, push types, sync-folder
 * flags and the start folder. Each getter reads through PreferenceUtils with a default, and each
 * setter writes the same key back, so a key's default holds until its setter is first called. Some
 * values come from the account's new-mail notification channel instead of preferences. Several
 * readers also rewrite stored state when first read, moving old keys to new ones. The account is
 * held weakly and looked up again by id when it has been collected.
 */
package net.daum.android.mail.legacy.model

import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import app.dao.MailDao
import app.dao.MessageDao
import app.folder.FolderTypes
import java.io.IOException
import java.lang.ref.WeakReference
import mailutil.MailUtils2
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import app.preference.PreferenceUtils
import app.util2.ViewUtils
import app.media.MailBackgroundWork

/**
 * Holds only the account id and a weak reference, so settings can outlive the Account object.
 * Members that need account details re-resolve it through getAccount().
 */
class AccountSettings(account: Account) {
    /**
     * Application context from MailUtils, used for every preference and ringtone call, so it does
     * not depend on any activity's lifetime.
     */
    private val context: Context
    /**
     * Weak so this object does not keep the Account alive; getAccount() falls back to accountId
     * when the referent is gone.
     */
    private val weakAccount: WeakReference<Account?>
    /**
     * Fixed at construction; it picks the preference file for every read and write, even after the
     * Account object is collected.
     */
    private val accountId: Long

    init {
        this.accountId = account.getId()
        this.weakAccount = WeakReference<Account?>(account)
        this.context = MailUtils.getApplicationInstance()
    }

    /**
     * Returns the weakly held account or, once it is collected, a fresh lookup by id from the
     * account manager, which may be null. Members that use getAccount()!! need the account to
     * still be found by that lookup.
     */
    private fun getAccount(): Account? {
        var account = weakAccount.get()
        if (account == null) {
            account = MailUtils.getAccountManager().getAccountById(this.accountId)
        }

        return account
    }

    val isReverseOrderForPOP3: Boolean
        get() {
            // Only POP3 accounts honour the stored flag; any other incoming type gets false
            // whatever is stored.
            if (getAccount()!!.isIncomingPop3()) {
                return PreferenceUtils.getBoolean(
                    this.context,
                    getEnvAccountFileName(accountId),
                    "pop3_sync_order_reverse",
                    false
                )
            }
            return false
        }

    val sign: String
        get() = PreferenceUtils.getString(this.context, getEnvAccountFileName(accountId), "sign", "")

    val isSaveSentFolder: Boolean
        get() = PreferenceUtils.getBoolean(this.context, getEnvAccountFileName(accountId), "saveSentFolder", true)

    /**
     * Migration-only reader of the sound URI stored in preferences; a blank value falls back to
     * the system default notification sound.
     */
    val pushSoundUriForMigration: Uri?
        get() {
            val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val soundUri =
                PreferenceUtils.getString(this.context, getEnvAccountFileName(accountId), "pushSoundUri", "")
            return if (!MailStringUtils.isBlank(soundUri)) Uri.parse(soundUri) else defaultUri
        }

    val isShowHeadsUpNotificationForMigration: Boolean
        get() = PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "pushHeadUpNoti",
            false
        )

    val pushTypeForMigration: Int
        get() = PreferenceUtils.getInt(this.context, 0, getEnvAccountFileName(accountId), "pushType")

    fun useCustomSign(): Boolean {
        return PreferenceUtils.getBoolean(this.context, getEnvAccountFileName(accountId), "useSign", false)
    }

    val lastSyncTime: Long
        get() = PreferenceUtils.getLong(this.context, getEnvAccountFileName(accountId), "lastSyncTime", 0)

    val lastNewMessageNotiTime: Long
        get() = PreferenceUtils.getLong(
            this.context,
            getEnvAccountFileName(accountId),
            "lastNewMessageNotiTime",
            0
        )

    /**
     * Notification point expressed as a received date. It migrates from older state when the new
     * key is still 0.
     */
    val currentNotiPoint: Long
        get() {
            var cp = PreferenceUtils.getLong(
                this.context,
                getEnvAccountFileName(accountId),
                "currentNotificationPointNew",
                0
            )
            // The legacy key holds a message id, not a time. That message's received date is
            // copied into the new key so later reads skip this branch. Nothing is migrated when
            // the account can no longer be found.
            if (cp == 0L && getAccount() != null) {
                val cpOld =
                    PreferenceUtils.getLong(this.context, getEnvAccountFileName(accountId), "currentNotificationPoint", 0)
                if (cpOld != 0L) {
                    val mg = MessageDao.instance
                    val curMg = mg.getMessageById(this.context, cpOld)
                    if (curMg != null) {
                        cp = curMg.getReceivedDate()
                        setCurrentNotiPoint(cp)
                    }
                }

                // When the legacy message is missing, the received date of the account's latest
                // non-trash message is used and stored. If both lookups fail, 0 is returned and
                // the migration runs again on the next read.
                if (cp == 0L) {
                    val mg = MessageDao.instance
                    val m = mg.getLatestNonTrashMessage(this.context, accountId)
                    if (m != null) {
                        cp = m.getReceivedDate()
                        setCurrentNotiPoint(cp)
                    }
                }
            }
            return cp
        }

    /**
     * Default 4 maps to the inbox in getDefaultStartFolder(account); see that method for the other
     * codes.
     */
    val defaultStartFolder: Int
        get() = PreferenceUtils.getInt(
            this.context,
            4,
            getEnvAccountFileName(accountId),
            "start_default_folder_key"
        )

    /**
     * Synchronized on this instance together with the matching setter. This orders only those
     * synchronized members, not other code writing the same file.
     */
    @get:Synchronized
    val lastAutoLoginAlarmTime: Long
        get() = PreferenceUtils.getLong(
            this.context,
            getEnvAccountFileName(accountId),
            "lastAutoLoginAlramTime",
            0
        )

    @get:Synchronized
    val lastCookieUpdateTime: Long
        get() = PreferenceUtils.getLong(
            this.context,
            getEnvAccountFileName(accountId),
            "cookie_last_update_time",
            0
        )

    val tokenRefreshedVer: Int
        get() = PreferenceUtils.getInt(
            this.context,
            0,
            getEnvAccountFileName(accountId),
            "key_token_refresh_ver"
        )

    val tokenExpireTime: Long
        get() = PreferenceUtils.getLong(
            this.context,
            getEnvAccountFileName(accountId),
            "tokenExpireTime",
            0
        )

    fun getIsPremiumUser(): Boolean {
        return PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "isPremiumUser",
            true
        )
    }

    fun getNotificationPreviewSetting(defaultValue: Boolean): Boolean {
        return PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "isShowNotificationContextByAccount",
            defaultValue
        )
    }

    /**
     * Default for a folder's push-allow flag. When no allow key is stored yet, the folder's sync
     * setting decides. Once a key exists the result is true, and then it only serves as a default
     * that the stored value overrides.
     */
    private fun getDefaultAtFirstLaunch(folderId: String?, folderDisplayName: String): Boolean {
        // 푸시 허용 키가 없으면 동기화 설정을 따른다
        if (!PreferenceUtils.containsKey(
                this.context,
                getEnvAccountFileName(accountId),
                getPushAllowKey(folderId)
            )
        ) {
            return useSyncFolder(folderDisplayName)
        }
        return true
    }

    private fun getPushAllowKey(folderId: String?): String {
        // Key is the fixed prefix followed by the folder id, e.g. id "All" gives
        // "settingAccountSyncFolderV2"-style prefix "settingAccountAllowPushFolderAll".
        return ViewUtils.concat2("settingAccountAllowPushFolder", folderId)
    }

    @Throws(IOException::class)
    fun getLastAddressSync(id: String?): String {
        val filter = StringBuilder()

        val content =
            PreferenceUtils.getString(this.context, getEnvAccountFileName(accountId), "lastAddressSync_3_" + id, "19820822000000")

        for (ch in content.toCharArray()) {
            if (!Character.isISOControl(ch) && ch != '\uc218') {
                filter.append(ch)
            }
        }

        return filter.toString().trim()
    }

    val syncIntervalType: Int
        get() = PreferenceUtils.getInt(this.context, 3, getEnvAccountFileName(accountId), "syncIntervalType")

    /**
     * Maps the stored interval type to seconds. Example: the default type 3 gives 3600. Legacy
     * value 8 is treated like type 1 (900). Any other unknown value, e.g. 9, also gives 3600.
     */
    val syncInterval: Int
        get() {
            val type = this.syncIntervalType
            when (type) {
                TYPE_INTERVAL_NONE -> return 0
                TYPE_INTERVAL_900, 8 -> return 900
                TYPE_INTERVAL_1800 -> return 1800
                TYPE_INTERVAL_3600 -> return 3600
                TYPE_INTERVAL_10800 -> return 10800
                TYPE_INTERVAL_21600 -> return 21600
                TYPE_INTERVAL_43200 -> return 43200
                TYPE_INTERVAL_86400 -> return 86400
                else -> return 3600
            }
        }

    /**
     * Same as syncIntervalType except that the legacy value 8 is reported as TYPE_INTERVAL_900, so
     * settings screens only see the defined constants.
     */
    val syncIntervalTypeForSetting: Int
        get() {
            var type = this.syncIntervalType
            if (type == 8) {
                type = TYPE_INTERVAL_900
            }

            Logger2.info(
                "MESSAGE_SYNC",
                "getSyncIntervalTypeForSetting accountId: " + accountId + " getSyncInterval: " + type
            )
            return type
        }

    /**
     * Default 9999 applies until setSyncCount is called.
     */
    val syncCount: Int
        get() {
            val count =
                PreferenceUtils.getInt(this.context, 9999, getEnvAccountFileName(accountId), "syncCount")

            return count
        }

    /**
     * The status value that means off depends on the account type. For Cinnamon accounts it is 2,
     * for others 1. Example: status 1 on a Cinnamon account is not off.
     */
    val isServerAlarmOff: Boolean
        get() {
            if (getAccount()!!.isIncomingCinnamon()) {
                return getAccount()!!.getSettings().usePushMailStatus() == 2
            }

            return getAccount()!!.getSettings().usePushMailStatus() == 1
        }

    /**
     * Reading this has side effects. If the stored useImapPush flag is true, it switches sync to
     * 15-minute intervals (which reschedules sync), clears the flag, turns off IMAP IDLE support
     * on the account and saves the account. It returns false in every case.
     */
    val isUseImapIdle: Boolean
        get() {
            val scheduledSync =
                PreferenceUtils.getBoolean(this.context, getEnvAccountFileName(accountId), "useImapPush", false)
            if (scheduledSync) {
                setSyncIntervalType(TYPE_INTERVAL_900)

                PreferenceUtils.putBoolean(this.context, getEnvAccountFileName(accountId), "useImapPush", false)

                getAccount()!!.setSupportImapIdle(false)
                MailUtils.getAccountManager().updateAccount(getAccount()!!)
            }
            return false
        }

    val isEnableSign: Boolean
        get() = PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "signOnOff",
            true
        )

    @get:Synchronized
    val pushRegisterSuccess: Boolean
        get() = PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "deviceTokenRegister",
            false
        )

    /**
     * Heads-up state comes from the account's new-mail channel
     * "<channelGroupId>_new_mail_channel_id", not from preferences. It is true only when that
     * channel exists with importance HIGH or above.
     */
    val isShowHeadsUpNotification: Boolean
        get() {
            val mNotificationManager = MailUtils.getApplicationInstance().applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                mNotificationManager.getNotificationChannel(getAccount()!!.getChannelGroupId() + "_new_mail_channel_id")

            if (notificationChannel != null) {
                if (notificationChannel.getImportance() >= NotificationManager.IMPORTANCE_HIGH) {
                    return true
                }
            }

            return false
        }

    val isSideMenuSortMenuFolderOpen: Boolean
        get() {
            return PreferenceUtils.getBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                "sortFolderOpen",
                true
            )
        }

    val isSideMenuMyMenuFolderOpen: Boolean
        get() {
            return PreferenceUtils.getBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                "myFolderOpen",
                true
            )
        }

    fun isSyncFolderForAll(): Boolean {
        val defVal = getAccount()!!.isIncomingCinnamon()
        return PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "settingAccountSyncFolderV2$SyncFolderAllConst",
            PreferenceUtils.getBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                "settingAccountSyncFolder$SyncFolderAllConst", defVal
            )
        )
    }

    val isAllowedAllFolder: Boolean
        get() {
            if (getAccount()!!.isIncomingCinnamon()) {
                val dv = getDefaultAtFirstLaunch("All", "All")
                return PreferenceUtils.getBoolean(
                    this.context,
                    getEnvAccountFileName(accountId),
                    getPushAllowKey("All"),
                    dv
                )
            }
            return false
        }

    fun isAllowedPushFolder(folder: SFolder?): Boolean {
        if (this.isAllowedAllFolder) return true
        else if (folder == null || !getAccount()!!.isIncomingCinnamon()) return false
        else {
            val defVal = getDefaultAtFirstLaunch(folder.getFolderId(), folder.getDisplayName())
            return PreferenceUtils.getBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                getPushAllowKey(folder.getFolderId()),
                defVal
            )
        }
    }

    /**
     * Derives the push type from the account's new-mail channel. With importance DEFAULT or
     * higher, vibrate plus sound gives ALL (3), vibrate alone VIBRATE (1), and sound alone SOUND
     * (2). A missing channel, lower importance or neither option leaves NONE (0).
     */
    val pushType: Int
        get() {
            var type = 0
            val mNotificationManager = MailUtils.getApplicationInstance().applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                mNotificationManager.getNotificationChannel(getAccount()!!.getChannelGroupId() + "_new_mail_channel_id")

            if (notificationChannel != null) {
                if (notificationChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && notificationChannel.shouldVibrate() && notificationChannel.getSound() != null) {
                    type = TYPE_PUSH_TYPE_ALL
                } else if (notificationChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && notificationChannel.shouldVibrate() && notificationChannel.getSound() == null) {
                    type = TYPE_PUSH_TYPE_VIBRATE
                } else if (notificationChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && !notificationChannel.shouldVibrate() && notificationChannel.getSound() != null) {
                    type = TYPE_PUSH_TYPE_SOUND
                }
            }

            Logger2.printLog(Log.INFO, "SETTINGS", "Account: " + Logger2.maskEmail(getAccount()!!.getDisplayName()) + ", " + "getPushType: " + type)
            return type
        }

    /**
     * Uses the channel's sound when the channel exists and has one; otherwise the system default
     * notification URI is returned.
     */
    val pushSoundUri: Uri?
        get() {
            var defstr = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val mNotificationManager = MailUtils.getApplicationInstance().applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                mNotificationManager.getNotificationChannel(getAccount()!!.getChannelGroupId() + "_new_mail_channel_id")

            if (notificationChannel != null) {
                if (notificationChannel.getSound() != null) {
                    defstr = notificationChannel.getSound()
                }
            }

            return defstr
        }

    /**
     * The title of the ringtone that pushSoundUri gives, or null when no ringtone is found for it.
     */
    val pushSoundName: String?
        get() {
            val uri = pushSoundUri
            val name = RingtoneManager.getRingtone(context, uri)?.getTitle(context)
            Logger2.info("SETTINGS", "Account: " + Logger2.maskEmail(getAccount()?.displayName) + ", getPushSoundName uri: " + uri + ", name: " + name)
            return name
        }

    /**
     * Synchronized with setSupportSearchType on this instance; empty string is returned until a
     * value is stored.
     */
    @get:Synchronized
    val supportSearchType: String
        get() = PreferenceUtils.getString(
            this.context,
            getEnvAccountFileName(accountId),
            "key_support_lunar_matini_str",
            ""
        )

    /**
     * When no value is stored, the default follows the account type: true for Cinnamon accounts,
     * false otherwise.
     */
    @get:Synchronized
    val isSupportCheckSpamUrl: Boolean
        get() {
            val interlockCheck = getAccount()!!.isIncomingCinnamon()
            return PreferenceUtils.getBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                "key_support_check_spam_url",
                interlockCheck
            )
        }

    fun usePushReceiveConfirm(): Boolean {
        return PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "pushReceiveConfirm",
            true
        )
    }

    val pushDenyTime: String?
        get() = PreferenceUtils.getString(
            this.context,
            getEnvAccountFileName(accountId),
            "pushDenyTime",
            ""
        )

    fun usePushDeny(): Boolean {
        val value =
            PreferenceUtils.getBoolean(this.context, getEnvAccountFileName(accountId), "pushDenyUse", false)
        Logger2.info("SETTINGS", "Account: " + Logger2.maskEmail(getAccount()!!.getDisplayName()) + ", usePushDeny " + value)
        return value
    }

    /**
     * Integer status checked by isServerAlarmOff, whose meaning of each value depends on the
     * account type. Defaults to 0.
     */
    fun usePushMailStatus(): Int {
        return PreferenceUtils.getInt(this.context, 0, getEnvAccountFileName(accountId), "pushMailStatus")
    }

    val authFailCount: Int
        get() = PreferenceUtils.getInt(
            this.context,
            0,
            getEnvAccountFileName(accountId),
            "auth_fail_count"
        )

    /**
     * Reads the legacy per-display-name sync key. Its default is true only for a folder named
     * "All" (any case) on a Cinnamon account, and false for every other folder.
     */
    fun useSyncFolder(folderDisplayName: String): Boolean {
        val defVal =
            (folderDisplayName.equals("All", ignoreCase = true) && getAccount()!!.isIncomingCinnamon()) // All 폴더 때문에 default 가 false 이므로 추가한다.

        val flag = PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "settingAccountSyncFolder" + folderDisplayName, defVal
        )

        Logger2.debug(
            "AccountSettings",
            "useSyncFolder accountId : " + accountId + ", folderDisplayName " + folderDisplayName + ": " + defVal + " ret:" + flag
        )
        return flag
    }

    fun setDefaultStartFolder(startFolder: Int) {
        PreferenceUtils.putInt(
            this.context,
            startFolder,
            getEnvAccountFileName(accountId),
            "start_default_folder_key"
        )
    }

    fun setCustomUseSign(use: Boolean) {
        PreferenceUtils.putBoolean(this.context, getEnvAccountFileName(accountId), "useSign", use)
    }

    fun setLastSyncTime(lastSyncTime: Long) {
        PreferenceUtils.putLong(this.context, getEnvAccountFileName(accountId), "lastSyncTime", lastSyncTime)
    }

    fun setReverseOrderForPOP3(reverse: Boolean) {
        PreferenceUtils.putBoolean(this.context, getEnvAccountFileName(accountId), "pop3_sync_order_reverse", reverse)
    }

    fun setLastNewMessageNotiTime(lastNotiTime: Long) {
        PreferenceUtils.putLong(
            this.context,
            getEnvAccountFileName(accountId),
            "lastNewMessageNotiTime",
            lastNotiTime
        )
    }

    fun setCurrentNotiPoint(currentNotificationPoint: Long) {
        PreferenceUtils.putLong(
            this.context,
            getEnvAccountFileName(accountId),
            "currentNotificationPointNew",
            currentNotificationPoint
        )
    }

    /**
     * Writing the type immediately reschedules interval sync through MailBackgroundWork. That is
     * why isUseImapIdle's reset also changes the schedule. It needs a resolvable account.
     */
    fun setSyncIntervalType(type: Int) {
        Logger2.printLog(
            Log.INFO,
            "MESSAGE_SYNC",
            "setSyncIntervalType accountId : " + accountId + ", type " + type
        )

        PreferenceUtils.putInt(this.context, type, getEnvAccountFileName(accountId), "syncIntervalType")
        MailBackgroundWork.scheduleIntervalSync(getAccount()!!, true)
    }

    fun setIsPremiumUser(isPremiumUser: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "isPremiumUser",
            isPremiumUser
        )
    }

    fun setNotificationPreviewSetting(isChecked: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "isShowNotificationContextByAccount",
            isChecked
        )
    }

    @Synchronized
    fun setLastCookieUpdateTime(time: Long) {
        PreferenceUtils.putLong(
            this.context,
            getEnvAccountFileName(accountId),
            "cookie_last_update_time",
            time
        )
    }

    @Synchronized
    fun setLastAutoLoginAlarmTime(time: Long) {
        PreferenceUtils.putLong(
            this.context,
            getEnvAccountFileName(accountId),
            "lastAutoLoginAlramTime",
            time
        )
    }

    @Synchronized
    fun setPushRegisterSuccess(value: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "deviceTokenRegister",
            value
        )
    }

    fun setSyncCount(src: Int) {
        PreferenceUtils.putInt(this.context, src, getEnvAccountFileName(accountId), "syncCount")
    }

    fun setUsePushMailStatus(status: Int) {
        PreferenceUtils.putInt(
            this.context,
            status,
            getEnvAccountFileName(accountId),
            "pushMailStatus"
        )
    }

    /**
     * Stored under "lastAddressSync_3_" plus the id, the same key getLastAddressSync reads.
     */
    fun setLastAddressSync(id: String?, time: String?) {
        PreferenceUtils.putString(
            this.context,
            getEnvAccountFileName(accountId),
            "lastAddressSync_3_" + id,
            time
        )
    }

    /**
     * Writes the same fixed string that getLastAddressSync returns when the key is absent, so the
     * result reads the same as a never-synced id.
     */
    fun setAsDefaultLastAddressSync(id: String?) {
        PreferenceUtils.putString(
            this.context,
            getEnvAccountFileName(accountId),
            "lastAddressSync_3_" + id,
            "19820822000000"
        )
    }

    fun setSign(sign: String?) {
        PreferenceUtils.putString(this.context, getEnvAccountFileName(accountId), "sign", sign)
    }

    fun setSignEnable(enable: Boolean) {
        PreferenceUtils.putBoolean(this.context, getEnvAccountFileName(accountId), "signOnOff", enable)
    }

    fun setSaveSentFolder(save: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "saveSentFolder",
            save
        )
    }

    @Synchronized
    fun setSupportSearchType(searchType: String?) {
        PreferenceUtils.putString(
            this.context,
            getEnvAccountFileName(accountId),
            "key_support_lunar_matini_str",
            searchType
        )
    }

    @Synchronized
    fun setSupportCheckSpamUrl(support: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "key_support_check_spam_url",
            support
        )
    }

    fun setTokenRefreshedVer(ver: Int) {
        PreferenceUtils.putInt(
            this.context,
            ver,
            getEnvAccountFileName(accountId),
            "key_token_refresh_ver"
        )
    }

    fun setTokenExpireTime(value: Long) {
        PreferenceUtils.putLong(
            this.context,
            getEnvAccountFileName(accountId),
            "tokenExpireTime",
            value
        )
    }

    /**
     * Counts are capped before storing, e.g. 2000 is saved as 1500. Reads and writes are
     * synchronized on this instance.
     */
    @Synchronized
    fun setSpecialFolderTotalCount(category: String, count: Int) {
        PreferenceUtils.putInt(
            this.context, Math.min(count, 1500), getEnvAccountFileName(accountId),
            "specialFolderTotalCount_$category"
        )
    }

    @Synchronized
    fun getSpecialFolderTotalCount(category: String): Int {
        return PreferenceUtils.getInt(
            this.context, 0, getEnvAccountFileName(accountId),
            "specialFolderTotalCount_$category"
        )
    }

    /**
     * Same 1500 cap as the total count. The key is built with ViewUtils.concat2 here but with a
     * template in the getter, and both must yield "specialFolderUnreadCount_" plus category.
     */
    fun setSpecialFolderUnreadCount(category: String, count: Int) {
        PreferenceUtils.putInt(
            this.context, Math.min(count, 1500), getEnvAccountFileName(accountId),
            ViewUtils.concat2("specialFolderUnreadCount_", category)
        )
    }

    fun getSpecialFolderUnreadCount(category: String): Int {
        return PreferenceUtils.getInt(
            this.context, 0, getEnvAccountFileName(accountId),
            "specialFolderUnreadCount_$category"
        )
    }

    fun setSideMenuSortMenuFolderOpen(isOpen: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "sortFolderOpen",
            isOpen
        )
    }

    fun setSideMenuMyMenuFolderOpen(isOpen: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "myFolderOpen",
            isOpen
        )
    }

    fun setUsePushReceiveConfirm(flag: Boolean) {
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "pushReceiveConfirm",
            flag
        )
    }

    fun setPushDenyTime(flag: String?) {
        PreferenceUtils.putString(
            this.context,
            getEnvAccountFileName(accountId),
            "pushDenyTime",
            flag
        )
    }

    fun setUsePushDeny(flag: Boolean) {
        Logger2.info(
            "SETTINGS",
            "Account: " + Logger2.maskEmail(getAccount()!!.getDisplayName()) + ", " + "setUsePushDeny " + flag
        )
        PreferenceUtils.putBoolean(this.context, getEnvAccountFileName(accountId), "pushDenyUse", flag)
    }

    /**
     * Writes only the V2 "All" key. isSyncFolderForAll reads that key first and falls back to the
     * legacy key only while the V2 key is absent.
     */
    fun setSyncFolderForAll(flag: Boolean) {
        Logger2.debug(
            "AccountSettings",
            "seySyncFolder email=" + Logger2.maskEmail(getAccount()!!.getEmail()) + ", keyName=" + SyncFolderAllConst + " val:" + flag
        )
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "settingAccountSyncFolderV2" + SyncFolderAllConst,
            flag
        )
    }

    /**
     * Chooses the key suffix by account and folder type. Cinnamon accounts use the folder id, user
     * folders use the display name, and other folders use FolderTypes' key. The value is written
     * only under the V2 prefix.
     */
    fun seySyncFolder(folder: SFolder, flag: Boolean) {
        val keyName: String

        if (getAccount()!!.isIncomingCinnamon()) {
            keyName = folder.getFolderId()
        } else if (folder is UserFolder) {
            keyName = folder.getDisplayName()
        } else {
            keyName = FolderTypes.getFolderKey(folder)
        }
        Logger2.printLog(
            Log.DEBUG,
            "AccountSettings",
            "seySyncFolder email=" + Logger2.maskEmail(getAccount()!!.getEmail()) + ", keyName=" + keyName + " val:" + flag
        )
        PreferenceUtils.putBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            "settingAccountSyncFolderV2" + keyName,
            flag
        )
    }

    /**
     * Decides whether a folder syncs. All folders use the account-wide setting. If that setting is
     * on, every folder is true. Otherwise the V2 key is read, falling back to the legacy
     * display-name key and then to a default that is true for Cinnamon accounts, inboxes and sent
     * folders.
     */
    fun isSyncFolder(folder: SFolder): Boolean {
        val defVal =
            (getAccount()!!.isIncomingCinnamon() || folder is InboxFolder || (folder is SentFolder)) // All 폴더 때문에 default 가 false 이므로 추가한다.
        val keyName: String

        val allfolder = folder is DaumAllFolder || folder is AllFolder
        if (allfolder) {
            Logger2.printLog(
                Log.DEBUG, "AccountSettings",
                "isSyncFolder(for allfolder) email=" + Logger2.maskEmail(getAccount()!!.getEmail()) + ", folder " + folder.getDisplayName() + " ret=" + isSyncFolderForAll()
            )
            return isSyncFolderForAll()
        }
        // This key choice must match seySyncFolder, or a flag written there is never read here.
        if (getAccount()!!.isIncomingCinnamon()) {
            keyName = folder.getFolderId()
        } else if (folder is UserFolder) {
            keyName = folder.getDisplayName()
        } else {
            keyName = FolderTypes.getFolderKey(folder)
        }

        if (isSyncFolderForAll()) {
            Logger2.printLog(
                Log.DEBUG, "AccountSettings",
                "isSyncFolder(already all) email=" + Logger2.maskEmail(getAccount()!!.getEmail()) + ", keyName=" + keyName + " ret=true"
            )
            return true
        }
        // For Cinnamon accounts the V2 key uses the folder id while the fallback legacy key uses
        // the display name. A value saved through seySyncFolder therefore replaces the legacy one.
        val flag = PreferenceUtils.getBoolean(
            this.context,
            getEnvAccountFileName(accountId),
            ViewUtils.concat2("settingAccountSyncFolderV2", keyName),
            PreferenceUtils.getBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                "settingAccountSyncFolder" + (if (folder == null) "" else folder.getDisplayName()), defVal
            )
        )
        Logger2.printLog(
            Log.DEBUG, "AccountSettings",
            "isSyncFolder email=" + Logger2.maskEmail(getAccount()!!.getEmail()) + ", keyName=" + keyName + " ret:" + flag + " defaultVal=" + defVal
        )
        return flag
    }

    /**
     * True only for Cinnamon accounts whose "All" push-allow key has never been written. That key
     * acts as the marker that folder push settings were migrated.
     */
    fun needFolderPushSettingMigration(): Boolean {
        if (getAccount()!!.isIncomingCinnamon()) {
            if (!PreferenceUtils.containsKey(
                    this.context,
                    getEnvAccountFileName(accountId),
                    getPushAllowKey("All")
                )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Writes a push-allow flag for every stored folder and then for "All". Because "All" is
     * written last, a run that stops early or finds no folders leaves the marker absent and will
     * run again.
     */
    fun migrationToFolderPushSetting() {
        if (needFolderPushSettingMigration()) {
            Logger2.printLog(Log.VERBOSE, "Migration", "[migration] FolderPushSetting account:" + accountId)

            val folders = MailDao.instance.getFolders(this.context, getAccount()!!)

            if (folders.size > 0) {
                for (folder in folders.filterNotNull()) {
                    val folderId = folder.getFolderId()
                    // Each folder's key is still absent at this point, so its default follows the
                    // folder's sync setting. A folder that already has a key gets true.
                    val dv = getDefaultAtFirstLaunch(folderId, folder.getDisplayName())
                    setAllowPushFolder(folderId, dv)
                }
                val dv = getDefaultAtFirstLaunch("All", "All")
                setAllowPushFolder("All", dv)
            }
        }
    }

    /**
     * Has no effect for non-Cinnamon accounts, matching isAllowedPushFolder, which reports false
     * for them unless "All" is allowed.
     */
    fun setAllowPushFolder(folderId: String?, flag: Boolean) {
        if (getAccount()!!.isIncomingCinnamon()) {
            Logger2.verbose("Migration", "[migration] setAllowPushFolder:" + folderId + " v:" + flag)
            PreferenceUtils.putBoolean(
                this.context,
                getEnvAccountFileName(accountId),
                getPushAllowKey(folderId),
                flag
            )
        }
    }

    fun setAuthFailCount(count: Int) {
        PreferenceUtils.putInt(
            this.context,
            count,
            getEnvAccountFileName(accountId),
            "auth_fail_count"
        )
    }

    /**
     * Maps the stored start-folder code to a folder class. POP3 and combined accounts always get
     * the inbox. Codes 0 to 3 choose All, Unread, Important and Attach, in the Daum variant for
     * Cinnamon accounts. Code 5 picks the self folder only on Cinnamon accounts.
     */
    fun getDefaultStartFolder(account: Account): Class<out SFolder?> {
        var startFolderForSetting: Class<out SFolder?> = InboxFolder::class.java
        // 수신이 POP3 계정일 경우 Inbox 폴더만 존재한다.
        if (!account.isIncomingPop3() && !account.isCombined()) {
            val folderSetKey = this.defaultStartFolder

            // 4 및 그 외 값은 받은편지함
            when (folderSetKey) {
                0 -> startFolderForSetting =
                    if (account.isIncomingCinnamon()) DaumAllFolder::class.java else AllFolder::class.java

                1 -> startFolderForSetting =
                    if (account.isIncomingCinnamon()) DaumUnreadFolder::class.java else UnreadFolder::class.java

                2 -> startFolderForSetting =
                    if (account.isIncomingCinnamon()) DaumImportantFolder::class.java else ImportantFolder::class.java

                3 -> startFolderForSetting =
                    if (account.isIncomingCinnamon()) DaumAttachFolder::class.java else AttachFolder::class.java

                5 -> if (account.isIncomingCinnamon()) {
                    startFolderForSetting = DaumSelfFolder::class.java
                }
            }
        }

        return startFolderForSetting
    }

    /**
     * Builds the start folder for the current account. Combined accounts and virtual start folders
     * are created with counts through MailUtils2. The inbox and the self folder are looked up by
     * type in MailDao. If that yields null, a folder named "Inbox" (any case) is used. The result
     * can still be null.
     */
    val defaultFolder: SFolder?
        get() {
            val account = getAccount()!!
            val startFolder = getDefaultStartFolder(account)
            var returnFolder =
                if (account.isCombined() || ((startFolder != InboxFolder::class.java) && (startFolder != DaumSelfFolder::class.java))) {
                    MailUtils2.createFolderWithCounts(this.context, account, startFolder)
                } else {
                    MailDao.instance.getFolderByType(this.context, account.getId(), startFolder)
                }

            if (returnFolder == null) {
                returnFolder =
                    MailDao.instance.getFolderByNameIgnoreCase(this.context, "Inbox", account.getId())
            }

            // The unread count is forced to 0 for All, Important and Attach folders, in both the
            // Daum and plain variants.
            if (returnFolder is DaumAttachFolder || (returnFolder is DaumImportantFolder) || (returnFolder is DaumAllFolder) ||
                (returnFolder is AttachFolder) || (returnFolder is ImportantFolder) || (returnFolder is AllFolder)
            ) {
                returnFolder!!.setUnreadCount(0)
            }

            return returnFolder
        }

    companion object {
        private const val TAG = "AccountSettings"

        @JvmField
        var SyncFolderAllConst: String = "All"

        // Sync 주기 설정시 이 값들을 사용한다.
        const val TYPE_INTERVAL_NONE: Int = 0
        const val TYPE_INTERVAL_900: Int = 1 // 15분
        const val TYPE_INTERVAL_1800: Int = 2 // 30분
        const val TYPE_INTERVAL_3600: Int = 3 // 1시간
        const val TYPE_INTERVAL_10800: Int = 4 // 3시간
        const val TYPE_INTERVAL_21600: Int = 5 // 6시간
        const val TYPE_INTERVAL_43200: Int = 6 // 12시간
        const val TYPE_INTERVAL_86400: Int = 7 // 24시간

        /**
         * Values returned by pushType; NONE is also the result when no channel exists.
         */
        const val TYPE_PUSH_TYPE_NONE: Int = 0
        const val TYPE_PUSH_TYPE_VIBRATE: Int = 1
        const val TYPE_PUSH_TYPE_SOUND: Int = 2
        const val TYPE_PUSH_TYPE_ALL: Int = 3

        @JvmStatic
        fun getEnvAccountFileName(accountId: Long): String {
            return ("account_" + accountId)
        }
    }
}
