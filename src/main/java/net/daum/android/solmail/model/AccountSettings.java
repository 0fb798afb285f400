/*
 * Stores and reads one account's mail settings in a shared-preference file named from the account
 * id, and from API 26 derives notification settings from the account's notification channels
 * instead of stored values. Most methods are a get/set pair over one key in that file through
 * PreferenceUtils; a few translate codes, such as sync-interval setting positions to stored codes,
 * stored codes to seconds, and start-folder codes to folder classes. The Account is held weakly
 * and reloaded from AccountManager by id once collected. Several getters also migrate older data
 * when read: the notification point moves from a message-id key to a received-date key, folder
 * push flags are seeded from sync-folder flags, and a stored IMAP-push flag on API 26+ is cleared
 * and turned into a 300-second sync interval. Setters that change sync timing ask MailJobWrapper
 * to reschedule the account.
 */
package net.daum.android.solmail.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;
import java.util.List;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;

public class AccountSettings {

    private static final String TAG = Account.class.getSimpleName();
    /**
     * Kept apart from the weak reference: every preference file name is built from it, and
     * getAccount() uses it to reload the Account after collection.
     */
    private final long accountId;
    /**
     * Holds the Account weakly, so these settings never keep it reachable; read it through
     * getAccount(), which falls back to AccountManager.
     */
    private final WeakReference<Account> weakAccount;
    /**
     * The application instance from MailApplication, used for every preference read and write and
     * for system services.
     */
    private final Context context;

    /**
     * Code 0 means no periodic sync both as a stored value and as a setting position; the interval
     * translators pass it through unchanged and getSyncInterval turns it into 0 seconds.
     */
    public static final int TYPE_INTERVAL_NONE  = 0;

    /**
     * Takes the id eagerly so that later lookups still work after the passed Account is
     * garbage-collected.
     */
    public AccountSettings(Account account) {
        this.accountId = account.getId();
        this.weakAccount = new WeakReference<>(account);
        this.context = MailApplication.getInstance();
    }

    /**
     * Returns the weakly held Account while it is alive; once collected, asks AccountManager for
     * the account with the saved id, so callers may get a different instance of the same account.
     */
    private Account getAccount() {
        Account account = weakAccount.get();
        if (account == null) {
            account = AccountManager.getInstance().getAccount(accountId);
        }
        return account;
    }

    /**
     * Every setting of one account lives in its own preference file named from the id, e.g. id 7
     * gives "account_7", so identical keys never clash between accounts.
     */
    public static String getEnvAccountFileName(long accountId) {
        return new StringBuilder("account_").append(accountId).toString();
    }

    /**
     * Raw start-folder code; 4 is returned when nothing is stored, which
     * getDefaultStartFolder(Account) maps to InboxFolder.
     */
    public int getDefaultStartFolder() {
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "start_default_folder_key", 4);
    }

    /**
     * Turns the stored code into a folder class: 0 all mail, 1 unread, 2 important, 3 with
     * attachments, 5 DaumSelfFolder, and 4 or any unknown code the inbox. For codes 0 to 3 and 5
     * the Daum-prefixed class is chosen when account.isDaum() is true.
     */
    public Class<? extends SFolder> getDefaultStartFolder(Account account) {
        Class<? extends SFolder> folder = null;
        // POP3 and combined accounts always start in the inbox, whatever code is stored.
        if (account.isIncomingPop3() || account.isCombined()) {
            folder = InboxFolder.class;
            return folder;
        }

        int sFolder = getDefaultStartFolder();
        switch (sFolder) {
            case 0: {
                if (account.isDaum()) {
                    folder = DaumAllFolder.class;
                } else {
                    folder = AllFolder.class;
                }
            }
            break;
            case 1: {
                if (account.isDaum()) {
                    folder = DaumUnreadFolder.class;
                } else {
                    folder = UnreadFolder.class;
                }
            }
            break;
            case 2: {
                if (account.isDaum()) {
                    folder = DaumImportantFolder.class;
                } else {
                    folder = ImportantFolder.class;
                }
            }
            break;
            case 3: {
                if (account.isDaum()) {
                    folder = DaumAttachFolder.class;

                } else {
                    folder = AttachFolder.class;
                }
            }
            break;
            // Code 5 has a distinct folder only for accounts where isDaum() is true; for example a
            // non-isDaum account with code 5 gets InboxFolder.
            case 5: {
                if (account.isDaum()) {
                    folder = DaumSelfFolder.class;
                } else {
                    folder = InboxFolder.class;
                }
            }
            break;
            // Covers the default code 4 and any out-of-range value, e.g. 9 or -1.
            case 4:
            default: {
                folder = InboxFolder.class;
            }
            break;
        }

        return folder;
    }

    public void setDefaultStartFolder(@IntRange(from = 4, to = 5) int defaultFolder) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "start_default_folder_key", defaultFolder);
    }

    /**
     * Resolves the start-folder class to an SFolder and falls back to the folder named Inbox
     * (case-insensitive) when that lookup yields null; if that also yields null, null is returned.
     */
    public SFolder getDefaultFolder() {
        Account account = getAccount();
        Class<? extends SFolder> clsFolder = getDefaultStartFolder(account);
        SFolder folder = null;

        // InboxFolder and DaumSelfFolder of a single account are looked up through FolderDAO by
        // class; every other class, and any class on a combined account, is built by SFolderUtils
        // as a virtual or combined folder.
        if (!account.isCombined() &&
                (clsFolder == InboxFolder.class || clsFolder == DaumSelfFolder.class)) {
            folder = FolderDAO.getInstance().getFolder(context, account.getId(), clsFolder);
        } else {
            folder = SFolderUtils.getVirtualOrCombinedFolder(context, account, clsFolder);
        }
        // Example: if FolderDAO returns null for DaumSelfFolder, this account's Inbox row is used
        // instead.
        if (folder == null) {
            folder = FolderDAO.getInstance().getFolderIgnorecase(context, account.getId(), "Inbox");
        }

        if (folder instanceof DaumAttachFolder
                || folder instanceof DaumImportantFolder
                || folder instanceof DaumAllFolder
                || folder instanceof AttachFolder
                || folder instanceof ImportantFolder
                || folder instanceof AllFolder) {
            //안읽은 메일 예외처리
            folder.setUnreadCount(0);
        }

        return folder;
    }

    public String getAlwaysIncludeMeBccWhenSending() {
        return context.getResources().getString(R.string.setting_always_include_bcc_none);
    }

    public void setAlwaysIncludeMeWhenSending(String bccType) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "alwaysIncludeMeBcc", bccType);
    }

    /**
     * Converts the stored code into a setting position: 0 stays 0, stored 8 (300 s) becomes
     * position 1, and every other code moves up by one. Example: stored 3 (3600 s) gives position
     * 4; setSyncIntervalType reverses this.
     */
    public int getSyncIntervalTypeForSetting() {
        int type = getSyncIntervalType();
        switch (type) {
            case TYPE_INTERVAL_NONE:
                break;
            case TYPE_INTERVAL_300:
                type = 1;
                break;
            default:
                ++type;
                break;
        }
        LogUtils.i("MESSAGE_SYNC", "getSyncIntervalTypeForSetting" + " accountId: " + accountId + " getSyncInterval: " + type);
        return type;
    }

    public static final int TYPE_INTERVAL_300   = 8;    // 1위치에 300이내에서 바꾸지 말고 뒷쪽에서 붙인다 밀리지 않게
    /**
     * Stored codes 1 to 7 ascend with the interval; setting positions are these codes plus one,
     * with position 1 taken by code 8.
     */
    public static final int TYPE_INTERVAL_600   = 1;
    public static final int TYPE_INTERVAL_1800  = 2;
    public static final int TYPE_INTERVAL_3600  = 3;
    public static final int TYPE_INTERVAL_10800 = 4;
    public static final int TYPE_INTERVAL_21600 = 5;
    public static final int TYPE_INTERVAL_43200 = 6;
    public static final int TYPE_INTERVAL_86400 = 7;

    /**
     * Reads the stored code, not the setting position; defaults to TYPE_INTERVAL_3600 (code 3)
     * when unset.
     */
    public int getSyncIntervalType() {
        int type = PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "syncIntervalType", TYPE_INTERVAL_3600);
        LogUtils.i("MESSAGE_SYNC", "getSyncIntervalType" + " accountId: " + accountId + " getSyncInterval: " + type);
        return type;
    }

    /**
     * Maps the stored code to seconds. A code matching no case, e.g. 9, keeps the initial 3600,
     * the same as the default code.
     */
    public int getSyncInterval() {
        int syncType = getSyncIntervalType();
        int ret = 3600;

        switch (syncType) {
            case TYPE_INTERVAL_NONE:
                ret = 0;
                break;
            case TYPE_INTERVAL_300:
                ret = 300;
                break;
            case TYPE_INTERVAL_600:
                ret = 600;
                break;
            case TYPE_INTERVAL_1800:
                ret = 1800;
                break;
            case TYPE_INTERVAL_3600:
                ret = 3600;
                break;
            case TYPE_INTERVAL_10800:
                ret = 10800;
                break;
            case TYPE_INTERVAL_21600:
                ret = 21600;
                break;
            case TYPE_INTERVAL_43200:
                ret = 43200;
                break;
            case TYPE_INTERVAL_86400:
                ret = 86400;
                break;
        }
        return ret;
    }

    /**
     * Takes a setting position, not a stored code: position 1 is stored as 8 (300 s), 0 stays 0,
     * and higher positions drop by one. Example: position 4 is stored as 3, which getSyncInterval
     * reads as 3600 seconds.
     */
    public void setSyncIntervalType(int type) {
        LogUtils.i("MESSAGE_SYNC", "setSyncIntervalType" + " accountId : " + accountId + ", type " + type);
        switch (type) {
            case TYPE_INTERVAL_NONE:
                break;
            case 1:     // progress bar 위치가 다르다 밀리지지 않게 TYPE_INTERVAL_300을 맨 마지막에 추가
                type = TYPE_INTERVAL_300;
                break;
            // Negative positions skip the decrement and are stored as given; getSyncInterval then
            // treats them as 3600 seconds.
            default:
                if (type > TYPE_INTERVAL_NONE) {
                    --type;
                }
                break;
        }
        // Writing first means the new code is already stored when MailJobWrapper is asked to
        // reschedule this account.
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "syncIntervalType", type);
        MailJobWrapper.enqueueAccountReschedule(context, accountId);
    }

    /**
     * Reads 0 when no sync time has been stored yet.
     */
    public long getLastSyncTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "lastSyncTime", 0);
    }

    public void setLastSyncTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "lastSyncTime", time);
    }

    /**
     * Reads 0 when no notification time has been stored yet.
     */
    public long getLastNewMessageNotiTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "lastNewMessageNotiTime", 0);
    }

    public void setLastNewMessageNotiTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "lastNewMessageNotiTime", time);
    }

    /**
     * Signature text; empty when none has been saved.
     */
    public String getSign() {
        return PreferenceUtils.getSharedPreference(context, getEnvAccountFileName(accountId), "sign", "");
    }

    public void setSign(String sign) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "sign", sign);
    }

    /**
     * Defaults to false when unset, whereas isEnableSign defaults to true.
     */
    public boolean useCustomSign() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "useSign", false);
    }

    public void setCustomUseSign(boolean useCustomSign) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "useSign", useCustomSign);
    }

    public boolean isEnableSign() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "signOnOff", true);
    }

    public void setSignEnable(boolean enableSign) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "signOnOff", enableSign);
    }

    /**
     * Defaults to false; the log line masks the display name through LogUtils.getMaskedEmail and
     * calls getAccount(), which may reload the Account.
     */
    public boolean usePushDeny() {
        boolean ret = PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "pushDenyUse", false);
        LogUtils.i("SETTINGS", "Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", usePushDeny " + ret);
        return ret;
    }

    public void setUsePushDeny(boolean isUse) {
        LogUtils.i("SETTINGS", "Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", setUsePushDeny " + isUse);
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushDenyUse", isUse);
    }

    /**
     * Time text exactly as given to setPushDenyTime, empty when unset; this class neither parses
     * nor validates it.
     */
    public String getPushDenyTime() {
        return PreferenceUtils.getSharedPreference(context, getEnvAccountFileName(accountId), "pushDenyTime", "");
    }

    public void setPushDenyTime(String time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushDenyTime", time);
    }

    /**
     * ALL equals VIBRATE plus SOUND (1 + 2 = 3); getPushType returns one of these four.
     */
    public static final int TYPE_PUSH_TYPE_NONE = 0;
    public static final int TYPE_PUSH_TYPE_VIBRATE = 1;
    public static final int TYPE_PUSH_TYPE_SOUND = 2;
    public static final int TYPE_PUSH_TYPE_ALL = 3;

    /**
     * Reads the stored pushType on every API level, whereas getPushType ignores it from API 26 on.
     */
    public int getPushTypeForMigration() {
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "pushType", TYPE_PUSH_TYPE_NONE);
    }

    /**
     * From API 26 the type is derived from the account's new-mail channel, named from
     * getChannelGroupPrefix() plus "_new_mail_channel_id"; below that the stored value is used.
     */
    public int getPushType() {

        int type = TYPE_PUSH_TYPE_NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = MailApplication.getInstance().getApplicationContext();
            String ch = getAccount().getChannelGroupPrefix() + "_new_mail_channel_id";
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(ch);

            // Importance must be at least IMPORTANCE_DEFAULT for any alert type: vibration with
            // sound gives ALL, vibration alone VIBRATE, sound alone SOUND. A missing channel,
            // lower importance, or neither vibration nor sound leaves NONE.
            if (channel != null) {
                if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && channel.shouldVibrate() && channel.getSound() != null) {
                    type = TYPE_PUSH_TYPE_ALL;
                } else if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && channel.shouldVibrate() && channel.getSound() == null) {
                    type = TYPE_PUSH_TYPE_VIBRATE;
                } else if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && !channel.shouldVibrate() && channel.getSound() != null) {
                    type = TYPE_PUSH_TYPE_SOUND;
                }
            }
        } else {
            type = PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "pushType", TYPE_PUSH_TYPE_NONE);
        }

        LogUtils.i("SETTINGS", "Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", getPushType: " + type);

        return type;
    }

    /**
     * 해당계정에 대해 현재 알림 off 상태
     * api level 26 에서는 두 채널 중 하나라도 off 된경우에 해당
     */
    public boolean isNeedSystemNotiDisableWarning() {
        // Push counts as on when usePushMailStatus() is not 2 for isDaum() accounts and not 1 for
        // others, so the default 0 is on for both. With push off no warning is needed and false is
        // returned before any system check.
        Account account = getAccount();
        boolean pushStatus = account.isDaum() ? (account.getSettings().usePushMailStatus() != 2) : (account.getSettings().usePushMailStatus() != 1);
        if (!pushStatus) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String newMailChannelId = getAccount().getChannelGroupPrefix() + "_new_mail_channel_id";
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel newMailChannel = manager.getNotificationChannel(newMailChannelId);
            // Two channels are checked: this account's new-mail channel and the shared
            // "default_mail_channel_id" channel.
            NotificationChannel defaultChannel = manager.getNotificationChannel("default_mail_channel_id");

            // The app-wide switch is checked before the channel null check, so notifications
            // disabled for the whole app warn even when the channels have not been created.
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                LogUtils.i(TAG, "all disabled");
                return true;
            }

            // With app notifications on, a missing channel gives no warning.
            if (newMailChannel == null || defaultChannel == null) {
                return false;
            }
            LogUtils.i(TAG, "channel:" + newMailChannel.getImportance());
            // Example: new-mail channel at IMPORTANCE_DEFAULT and default channel at
            // IMPORTANCE_NONE still returns true.
            return newMailChannel.getImportance() == NotificationManager.IMPORTANCE_NONE ||
                    defaultChannel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        } else {
            // Below API 26 there are no channels, so only the app-wide switch decides.
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            boolean isOn = notificationManagerCompat.areNotificationsEnabled();
            return !isOn;
        }
    }

    /**
     * getPushType reads this back only below API 26; from API 26 only getPushTypeForMigration sees
     * it.
     */
    public void setPushType(int type) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushType", type);
    }

    //채널 정보 기반으로 바뀜. isShowHeadsUpNotification 참고
    public boolean isShowHeadsUpNotificationForMigration() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "pushHeadUpNoti", false);
    }

    /**
     * From API 26, heads-up means the new-mail channel is at IMPORTANCE_HIGH or above, and a
     * missing channel gives false; below 26 the stored flag, default false, is used.
     */
    public boolean isShowHeadsUpNotification() {
        // 채널의 importance에 따라 heads up 여부 결정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = MailApplication.getInstance().getApplicationContext();
            String ch = getAccount().getChannelGroupPrefix() + "_new_mail_channel_id";
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(ch);
            if (channel == null) {
                return false;
            }
            return channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH;
        } else {
            return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "pushHeadUpNoti", false);
        }
    }

    /**
     * Read back only by the pre-API-26 branch of isShowHeadsUpNotification and by
     * isShowHeadsUpNotificationForMigration.
     */
    public void setShowHeadsUpNotification(boolean isUse) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushHeadUpNoti", isUse);
    }

    /**
     * Returns the stored URI on any API level, or the system default notification sound when the
     * stored text is null or empty.
     */
    public Uri getPushSoundUriForMigration() {
        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        String soundUri = PreferenceUtils.getSharedPreference(context, getEnvAccountFileName(accountId), "pushSoundUri", null);
        if (soundUri != null && !SStringUtils.isEmpty(soundUri)) {
            return Uri.parse(soundUri);
        } else {
            return defaultSoundUri;
        }
    }

    /**
     * Starts from the system default notification sound and replaces it with the channel's sound
     * from API 26, or with the stored non-empty URI below it; a channel without a sound keeps the
     * system default.
     */
    public Uri getPushSoundUri() {
        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = MailApplication.getInstance().getApplicationContext();
            String ch = getAccount().getChannelGroupPrefix() + "_new_mail_channel_id";
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(ch);
            if (channel != null && channel.getSound() != null) {
                defaultSoundUri = channel.getSound();
            }
        } else {
            String soundUri = PreferenceUtils.getSharedPreference(context, getEnvAccountFileName(accountId), "pushSoundUri", null);
            if (soundUri != null && !SStringUtils.isEmpty(soundUri)) {
                defaultSoundUri = Uri.parse(soundUri);
            }
        }
        return defaultSoundUri;
    }

    /**
     * The argument must not be null because its toString() is stored; below API 26 getPushSoundUri
     * reads it back, and from API 26 only getPushSoundUriForMigration does.
     */
    public void setPushSoundUri(Uri pushSoundUri) {
        LogUtils.i("SETTINGS", "Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", setPushSoundUri " + pushSoundUri);
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushSoundUri", pushSoundUri.toString());
    }

    /**
     * Uses getPushSoundUri, so from API 26 the title follows the channel; name stays null when
     * RingtoneManager returns no Ringtone for the URI.
     */
    public String getPushSoundName() {
        Uri uri = getPushSoundUri();
        String name = null;
        Ringtone sound = RingtoneManager.getRingtone(context, uri);
        if (sound != null)
            name = sound.getTitle(context);

        LogUtils.i("SETTINGS", "Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName())
                + ", getPushSoundName uri: " + uri + ", name: " + name);

        return name;
    }

    /**
     * Reads 0 when nothing is stored under this key.
     */
    public long getLastAlarmTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "lastAlramTime", 0);
    }

    public void setLastAlarmTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "lastAlramTime", time);
    }

    /**
     * Returns the notification point as a received date. The value under
     * currentNotificationPointNew wins; when it is 0 the point is migrated from the older
     * message-id key, or else taken from the newest message outside trash, and written back so
     * later calls read it directly.
     */
    public long getCurrentNotiPoint() {
        long result = PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "currentNotificationPointNew", 0);

        // Migration runs only while the Account can be resolved; with no usable message the result
        // stays 0 and the lookups repeat on the next call.
        if (result == 0 && getAccount() != null) {
            // 받은날짜 기준으로 noti. 이전 messageId 기준 noti point 를 migration
            long notiMessageId = PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "currentNotificationPoint", 0);
            // Example: the old key holds message id 42 whose received date is 1000; 1000 is
            // returned and stored under the new key.
            if (notiMessageId != 0) {
                SMessage message = MessageDAO.getInstance().getMessage(context, notiMessageId);
                if (message != null) {
                    result = message.getReceivedDate();
                    setCurrentNotiPoint(result);
                }
            }

            if (result == 0) { // notiPoint 가 없으면 최근 메일 받은날짜로 결정
                // 최초가 이니거나, noti 를 받은적이 없는경우이다. migraion
                SMessage message = MessageDAO.getInstance().getLastestMessageByAccountExceptTrash(context, accountId);
                if (message != null) {
                    result = message.getReceivedDate();
                    setCurrentNotiPoint(result);
                }
            }
        }

        return result;
    }

    /**
     * Stores under the new key; getCurrentNotiPoint writes received dates here, so the stored
     * value is read back as a date.
     */
    public void setCurrentNotiPoint(long messageId) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "currentNotificationPointNew", messageId);
    }

    /**
     * Reads true until false is written through setFirstSchedule.
     */
    public boolean isFirstSchedule() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "firstSchedule", true);
    }

    public void setFirstSchedule(boolean is) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "firstSchedule", is);
    }

    /**
     * Reads true when unset.
     */
    public boolean isSaveSentFolder() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "saveSentFolder", true);
    }

    public void setSaveSentFolder(boolean is) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "saveSentFolder", is);
    }

    /**
     * Below API 26 forwards the flag without a delayed start; from API 26 it forwards false, and
     * the two-argument form does nothing at that level.
     */
    public void setUseImapPush(boolean useImapPush) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setUseImapPush(useImapPush, false);
        } else {
            setUseImapPush(false, false);
        }
    }

    /**
     * Below API 26: stores the flag, asks MailJobWrapper to reschedule the account, then starts or
     * stops the IMAP push service with an explicit intent carrying the account id. From API 26 the
     * call returns without any effect.
     */
    public void setUseImapPush(boolean useImapPush, boolean afterSync) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "useImapPush", useImapPush);
            MailJobWrapper.enqueueAccountReschedule(context, accountId);

            Intent serviceIntent = new Intent();
            serviceIntent.putExtra("accountId", accountId);
            if (useImapPush) {
                serviceIntent.setAction("net.daum.android.mail.service.MAIL_IMAP_PUSH");
            } else {
                serviceIntent.setAction("net.daum.android.mail.service.MAIL_IMAP_PUSH_STOP");
            }
            // The target package follows AppProperties.getApplicationType(): SOL and DEV each have
            // their own package, and any other type uses the remaining one.
            if (AppProperties.getApplicationType() == ApplicationType.SOL) {
                serviceIntent.setPackage("net.daum.android.solmail");
            } else if (AppProperties.getApplicationType() == ApplicationType.DEV) {
                serviceIntent.setPackage("net.daum.android.maildev");
            } else {
                serviceIntent.setPackage("net.daum.android.mail");
            }

            // Only a start after a sync is delayed: 15000 ms, or 30000 ms when the weakly held
            // account is still alive and isOutlook(). Stop requests and starts without afterSync
            // go out at once.
            if (afterSync && useImapPush) {
                long period = 15000;
                // Reads weakAccount directly rather than through getAccount(), so a collected
                // Account leaves the 15000 ms delay.
                if (weakAccount.get() != null && weakAccount.get().isOutlook()) {
                    period = 30000;
                }
                // The delayed start is posted on the application handler and runs after this
                // method has returned.
                MailApplication.getInstance().getApplicationHandler().postDelayed(() -> startAccountService(serviceIntent), period);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Target of the delayed post in setUseImapPush.
     */
    private void startAccountService(Intent serviceIntent) {
        context.startService(serviceIntent);
    }

    /**
     * Below API 26 returns the stored flag, default true. From API 26 it always returns false, and
     * a stored true is migrated: the sync interval is set to position 1 (stored code 8, 300
     * seconds), the flag is cleared, and the account's push flag is turned off and saved through
     * AccountDAO.
     */
    public boolean isUseImapPush() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "useImapPush", true);
        } else {
            boolean useImapPush = PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "useImapPush", false);
            if (useImapPush) {
                // Position 1 is stored as TYPE_INTERVAL_300 and also triggers a reschedule inside
                // setSyncIntervalType.
                setSyncIntervalType(1);
                // Clearing the flag keeps this migration from running again for the account.
                PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "useImapPush", false);
                getAccount().setPushEnabled(false);
                AccountDAO.getInstance().updateAccount(context, getAccount());
                return false;

            } else {
                return false;
            }
        }
    }

    /***********************************************
     * migration
     ***********************************************/

    private static String getFolderPushSettingKey(String folderKey) {
        // Builds the per-folder key from a folder id or "All"; String.valueOf turns a null key
        // into the text "null".
        return "settingAccountAllowPushFolder" + String.valueOf(folderKey);
    }

    /**
     * True only for accounts where isIncomingCinnamon() holds and the "All" key is still absent,
     * so that key marks the migration as done.
     */
    public boolean needFolderPushSettingMigration() {
        return getAccount().isIncomingCinnamon() &&
                !PreferenceUtils.hasKey(context, getEnvAccountFileName(accountId), getFolderPushSettingKey("All"));
    }

    public void migrationToFolderPushSetting() {
        if (needFolderPushSettingMigration()) {

            LogUtils.v("Migration", "[migration] FolderPushSetting account:" + accountId);
            List<SFolder> folderList = FolderDAO.getInstance().getFolders(context, getAccount());
            // Each folder's flag is keyed by folder id but seeded from the sync setting looked up
            // by display name; "All" is written last, so an empty or null folder list leaves the
            // migration pending.
            if (folderList != null && folderList.size() > 0) {
                for (SFolder folder : folderList) {
                    initAllowPushFolder(folder.getFolderId(), folder.getDisplayName());
                }
                initAllowPushFolder("All", "All");
            }
        }
    }

    /**
     * Writes a default only when the key is absent, taking it from useSyncFolder(display name),
     * and returns that value; when the key exists it returns true without reading it. Callers use
     * the result only as the read default, so the stored value decides.
     */
    private boolean initAllowPushFolder(String key, String folderDisplayName) {
        boolean ret;
        if (!PreferenceUtils.hasKey(context, getEnvAccountFileName(accountId), getFolderPushSettingKey(key))) {
            ret = useSyncFolder(folderDisplayName);
            setAllowPushFolder(key, ret);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Writes only for isIncomingCinnamon() accounts; for others the call is ignored.
     */
    public void setAllowPushFolder(String foldername, boolean val) {
        if (getAccount().isIncomingCinnamon()) {
            LogUtils.v("Migration", "[migration] setAllowPushFolder:" + foldername + " v:" + val);
            PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), getFolderPushSettingKey(foldername), val);
        }
    }

    /**
     * Always false unless isIncomingCinnamon() holds; otherwise the "All" key is seeded if absent
     * and then read, so the first call stores the default from useSyncFolder("All").
     */
    public boolean isAllowedAllFolder() {
        if (getAccount().isIncomingCinnamon()) {
            boolean setVal = initAllowPushFolder("All", "All");
            return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), getFolderPushSettingKey("All"), setVal);
        }
        return false;
    }

    /**
     * An allowed "All" setting permits every folder, including null; otherwise only
     * isIncomingCinnamon() accounts can allow a folder, through its own id key seeded on first
     * use.
     */
    public boolean isAllowedPushFolder(SFolder folder) {
        if (isAllowedAllFolder()) {
            return true;                                                                // Cinnamon 이고, All 일때 true로 반환
        }

        if (folder != null) {
            if (getAccount().isIncomingCinnamon()) {
                boolean setVal = initAllowPushFolder(folder.getFolderId(), folder.getDisplayName());
                return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), getFolderPushSettingKey(folder.getFolderId()), setVal);
            }
        }
        return false;
    }

    /**
     * Keyed by folder display name or "All"; both useSyncFolder overloads read these keys.
     */
    public void setUseSyncFolder(String folderName, boolean v) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "settingAccountSyncFolder" + String.valueOf(folderName), v);
    }

    /**
     * Default is true only for "All" (any case) on isDaum() accounts, otherwise false; folderName
     * must not be null because equalsIgnoreCase is called on it.
     */
    public boolean useSyncFolder(String folderName) {
        boolean defaultV = false;
        if (folderName.equalsIgnoreCase("All") && getAccount().isDaum()) {
            defaultV = true;                        // daum 의 All 폴더는 기본 true
        }

        boolean ret = PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "settingAccountSyncFolder" + String.valueOf(folderName), defaultV);

        LogUtils.d(TAG, "useSyncFolder accountId : " + accountId + ", folderDisplayName " + folderName + ": " + defaultV + " ret:" + ret);
        return ret;
    }

    /**
     * Defaults to true for every folder of an isDaum() account, and for InboxFolder or SentFolder
     * elsewhere. The key uses the display name, except that AllFolder and DaumAllFolder use "All";
     * a null folder reads the key with an empty name.
     */
    public boolean useSyncFolder(SFolder folder) {
        boolean defaultV = false;
        if (getAccount().isDaum()) {
            defaultV = true;                    // daum 은 기본 true
        } else if (folder != null) {
            if (folder instanceof InboxFolder || folder instanceof SentFolder) {
                defaultV = true;                // inbox, sent 는 기본 true
            }
        }

        String folderName = "";
        if (folder == null) {
            folderName = "";
        } else {
            folderName = folder.getDisplayName();
        }

        if (folder != null) {                   // DaumAllFolder 나 AllFolder 일때는 All 로 셋팅
            if (folder instanceof DaumAllFolder || folder instanceof AllFolder) {
                folderName = "All";
            }
        }

        boolean ret = PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "settingAccountSyncFolder" + String.valueOf(folderName), defaultV);

        LogUtils.d(TAG, "useSyncFolder accountId : " + accountId + ", folderDisplayName " + folderName + ": " + defaultV + " ret:" + ret);
        return ret;
    }

    /***********************************************
     * daum
     ***********************************************/
    public int usePushMailStatus() {
        // Integer push status, default 0; isNeedSystemNotiDisableWarning treats 2 as off for
        // isDaum() accounts and 1 as off for others.
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "pushMailStatus", 0);
    }

    public void setUsePushMailStatus(int status) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushMailStatus", status);
    }

    /**
     * Reads true when unset.
     */
    public boolean usePushReceiveConfirm() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "pushReceiveConfirm", true);
    }

    public void setUsePushReceiveConfirm(boolean bool) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pushReceiveConfirm", bool);
    }

    /**
     * One stored string per type key; when none is stored the fixed default string is returned as
     * is.
     */
    public String getLastAddressSync(String type) {
        return PreferenceUtils.getSharedPreference(
                context,
                getEnvAccountFileName(accountId),
                "lastAddressSync_" + String.valueOf(type),
                "19820822000000");
    }

    public void setLastAddressSync(String type, String last) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "lastAddressSync_" + String.valueOf(type), last);
    }

    /**
     * Counts above 1500 are capped, e.g. 2000 is stored as 1500; the getter reads 0 when unset.
     */
    public synchronized void setSpecialFolderTotalCount(String folderName, int totalCount) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "specialFolderTotalCount_" + String.valueOf(folderName), Math.min(totalCount, 1500));
    }

    public synchronized int getSpecialFolderTotalCount(String folderName) {
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "specialFolderTotalCount_" + String.valueOf(folderName), 0);
    }

    /**
     * Same cap of 1500 as the total count, under its own key prefix.
     */
    public void setSpecialFolderUnreadCount(String folderName, int unreadCount) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "specialFolderUnreadCount_" + String.valueOf(folderName), Math.min(unreadCount, 1500));
    }

    public int getSpecialFolderUnreadCount(String folderName) {
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "specialFolderUnreadCount_" + String.valueOf(folderName), 0);
    }

    /**
     * Reads 9999 when no count has been set.
     */
    public int getSyncCount() {
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "syncCount", 9999);
    }

    public void setSyncCount(int syncCount) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "syncCount", syncCount);
    }

    /**
     * Reads 0 when unset; this pair, the cookie pair, the push-register pair and the auto-login
     * trigger pair are synchronized on this object.
     */
    public synchronized long getLastAutoLoginAlarmTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "lastAutoLoginAlramTime", 0);
    }

    public synchronized void setLastAutoLoginAlarmTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "lastAutoLoginAlramTime", time);
    }

    public synchronized long getLastCookieUpdateTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "cookie_last_update_time", 0);
    }

    public synchronized void setLastCookieUpdateTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "cookie_last_update_time", time);
    }

    /**
     * Stored under deviceTokenRegister; reads false until a success is recorded.
     */
    public synchronized void setPushRegisterSuccess(boolean filter) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "deviceTokenRegister", filter);
    }

    public synchronized boolean getPushRegisterSuccess() {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "deviceTokenRegister", false);
    }

    /**
     * Reads 0 when no expiry has been stored.
     */
    public void setTokenExpireTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "tokenExpireTime", time);

    }

    public long getTokenExpireTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "tokenExpireTime", 0);
    }

    /**
     * Stores the count as given and reads 0 when unset; nothing in this class increments or resets
     * it.
     */
    public void setAuthFailCount(int count) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "fail_auth_count", count);

    }

    public int getAuthFailCount() {
        return PreferenceUtils.getIntegerSharedPreference(context, getEnvAccountFileName(accountId), "fail_auth_count", 0);
    }

    public synchronized long getPrevAutoLoginTriggerTime() {
        return PreferenceUtils.getLongSharedPreference(context, getEnvAccountFileName(accountId), "lastAutoLoginStartTime", 0);
    }

    public synchronized void setPrevAutoLoginTriggerTime(long time) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "lastAutoLoginStartTime", time);
    }

    /**
     * The caller supplies the fallback, so an account with no stored choice follows whatever
     * default is passed.
     */
    public boolean getNotificationPreviewSetting(boolean defaultPreviewSetting) {
        return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "isShowNotificationContextByAccount", defaultPreviewSetting);
    }

    public void setNotificationPreviewSetting(boolean isPreview) {
        PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "isShowNotificationContextByAccount", isPreview);
    }

    /**
     * Written only for POP3 accounts; for others the call does nothing.
     */
    public void setReverseOrderForPOP3(boolean reverse) {
        if (getAccount().isIncomingPop3()) {
            PreferenceUtils.putSharedPreference(context, getEnvAccountFileName(accountId), "pop3_sync_order_reverse", reverse);
        }
    }

    /**
     * Non-POP3 accounts always read false; POP3 accounts default to false.
     */
    public boolean isReverseOrderForPOP3() {
        if (getAccount().isIncomingPop3()) {
            return PreferenceUtils.getBooleanSharedPreference(context, getEnvAccountFileName(accountId), "pop3_sync_order_reverse", false);
        }
        return false;
    }
}
