/*
 * Keeps the app's user settings as keys in Android shared preferences through PreferenceUtils,
 * behind one lazily created instance reached via getInstance. Most methods are paired getters and
 * setters that store one key and, on reads, give a fixed default when nothing is stored. A few
 * reads derive their value instead: the default send account, the download directory, the reminder
 * alarm type and the install time. resetDefaultAccount checks the stored display and send account
 * ids against AccountManager and replaces stale ones with the first account. deleteByAccounts
 * removes per-account preference files when accounts go away.
 */
package net.daum.android.solmail.env;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.factory.DynamicShortcutFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.ExternalStorageUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;

/**
 * class for get user environment value.
 */
public class EnvManager {
    /**
     * Log tag, used when getDownloadPath logs a fallback.
     */
    private final String tag = EnvManager.class.getSimpleName();

    /**
     * Account id meaning no account is chosen; account-id reads return it when nothing is stored,
     * and resetDefaultAccount stores it when no account exists.
     */
    public static final long UNKNOWN_ID = 0L;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static EnvManager instance;

    /**
     * Application context set by the constructor, used by every preference read and write except
     * deleteByAccounts, which takes its own context.
     */
    private Context context;

    private EnvManager() {
        if (context == null) { // initialize
            context = MailApplication.getInstance();
        }
    }

    /**
     * Default display Account ID. (account id)
     *
     * @return default display account id
     */
    public long getDefaultDisplayAccountID() {
        // Returns 0 (UNKNOWN_ID) until an id has been saved; resetDefaultAccount treats 0 as unset
        // and -1 as a separate stored value.
        return PreferenceUtils.getLongSharedPreference(context, "defaultDisplayAccount", UNKNOWN_ID);
    }

    /**
     * save account id. (account id)
     *
     * @param accountId account.getId()
     */
    public void setDefaultDisplayAccountID(long accountId) {
        PreferenceUtils.putSharedPreference(context, "defaultDisplayAccount", accountId);
    }

    /**
     * Default send Account ID. (account id)
     *
     * @return default send account ID
     */
    public long getDefaultSendAccountID() {
        // Stored value first; it is only replaced below when nothing is stored.
        long defaultSendAccountId = PreferenceUtils.getLongSharedPreference(context, "defaultSendAccount", UNKNOWN_ID);

        // With no stored send account and exactly one account, that account's id is returned
        // without being saved, so the result follows the account list until an id is set
        // explicitly.
        if (defaultSendAccountId == EnvManager.UNKNOWN_ID && AccountManager.getInstance().size() == 1) {
            Account account = AccountManager.getInstance().getAccount();
            if (account != null) {
                defaultSendAccountId = account.getId();
            }
        }

        return defaultSendAccountId;
    }

    /**
     * save account id. (account id)
     *
     * @param accountId account.getId() default account id
     */
    public void setDefaultSendAccountID(long accountId) {
        PreferenceUtils.putSharedPreference(context, "defaultSendAccount", accountId);
        // After saving, dynamic shortcuts are rebuilt so they reflect the new send account.
        DynamicShortcutFactory.set(MailApplication.getInstance().getApplicationContext());
    }

    /**
     * default font theme
     *
     * @return default font theme
     */
    public int getFontTheme() {
        // Default theme 1 when nothing is stored.
        return PreferenceUtils.getIntegerSharedPreference(context, "fontTheme", 1);
    }

    /**
     * font theme setter.
     *
     * @param fontTheme default font theme
     */
    public void setFontTheme(int fontTheme) {
        PreferenceUtils.putSharedPreference(context, "fontTheme", fontTheme);
    }

    /**
     * default font type
     *
     * @return default font type
     */
    public int getFontType() {
        return PreferenceUtils.getIntegerSharedPreference(context, "fontType", 1);
    }

    /**
     * font type setter.
     *
     * @param fontType default font type
     */
    public void setFontType(int fontType) {
        PreferenceUtils.putSharedPreference(context, "fontType", fontType);
    }


    /**
     * @return read size
     */
    public int getReadSize() {
        // Default 0 when nothing is stored.
        return PreferenceUtils.getIntegerSharedPreference(context, "readSize", 0);
    }

    /**
     * read size setter.
     *
     * @param readSize read size
     */
    public void setReadSize(int readSize) {
        PreferenceUtils.putSharedPreference(context, "readSize", readSize);
    }


    /**
     * @return default download path
     */
    public String getDownloadPath() {
        // The default path is computed before the lookup on every call, so
        // createDefaultDownloadPath and its directory creation run even when a path is already
        // stored.
        String downloadPath = PreferenceUtils.getSharedPreference(context, "downPath", createDefaultDownloadPath());

        // Stays null when the external-storage case below finds no writable secondary media
        // directory, which sends the check further down to the fallback.
        File downloadPathFile = null;

        //21 이상이면서 external storage인 경우
        if(Build.VERSION.SDK_INT >= 21 && "ExternalStorage".equals(downloadPath)) {
            // The stored text "ExternalStorage" is a marker, not a path: it is resolved to a
            // Download folder inside the second media directory, when there is one and it is
            // writable.
            File[] externalMediaDirs = MailApplication.getInstance().getExternalMediaDirs();
            if(externalMediaDirs.length > 1 && externalMediaDirs[1]!=null && externalMediaDirs[1].canWrite()) {
                // The folder is created on demand; if mkdir fails, the exists check below catches
                // it.
                downloadPathFile = new File(externalMediaDirs[1], Environment.DIRECTORY_DOWNLOADS); //ex. /storage/extSdCard/Download
                if(!downloadPathFile.exists()) {
                    downloadPathFile.mkdir();
                }
                downloadPath = downloadPathFile.getAbsolutePath();
            }
        } else {
            // Any other stored value is treated as a plain file path.
            downloadPathFile = new File(downloadPath);
        }

        //file이 없거나 directory가 아니거나 쓰기가 안되면
        if (downloadPathFile == null || !downloadPathFile.exists() || !downloadPathFile.isDirectory() || !downloadPathFile.canWrite()) {
            // you can not write!!
            downloadPath = createDefaultDownloadPath();
            // The fallback is saved, replacing the bad path, so later calls and toString start
            // from it; a bad value is replaced once and not retried.
            EnvManager.getInstance().setDownloadPath(downloadPath);

            // Logs the rejected file (possibly null) and the replacement path.
            LogUtils.w(tag, "DownLoadPath is invalid, " + downloadPathFile + " change -> " + downloadPath);
        }

        // When a writable secondary media directory was found, this is the absolute path of its
        // Download folder, otherwise the stored or fallback path.
        return downloadPath;
    }


    /**
     * Builds "<storage root>/Download" and creates that folder if it is missing, returning the
     * path whether or not creation succeeded.
     */
    private static String createDefaultDownloadPath() {
        // Storage roots keyed by name; an entry under "sdCard" wins over all others.
        Map<String, File> storageNLocations = ExternalStorageUtils.getAllStorageLocations();
        File sdCard;
        if (storageNLocations.containsKey("sdCard")) {
            sdCard = storageNLocations.get("sdCard");
        } else {
            // With no "sdCard" entry, the map's first value in iteration order is used; an empty
            // map makes this index access throw.
            sdCard = (File) storageNLocations.values().toArray()[0];
        }
        String downloadPath = sdCard.getAbsolutePath() + "/Download";

        File downloadPathFile = new File(downloadPath); //ex. /storage/extSdCard/Download
        if(!downloadPathFile.exists()) {
            downloadPathFile.mkdir();
        }

        return downloadPath;
    }


    /**
     * @return unread badge
     */
    public int getUnreadBadge() {
        // Default 0 when nothing is stored.
        return PreferenceUtils.getIntegerSharedPreference(context, "unreadBadge", 0);
    }

    /**
     * unread badge setter.
     *
     * @param unreadBadge unread badge
     */
    public void setUnreadBadge(int unreadBadge) {
        PreferenceUtils.putSharedPreference(context, "unreadBadge", unreadBadge);
    }

    /**
     * @return unread badge
     */
    public boolean getUserUnreadBadge(long accountid) {
        // One key per account, "unreadBadgeAccount" followed by the id, for example
        // "unreadBadgeAccount12"; true when never set.
        return PreferenceUtils.getBooleanSharedPreference(context, "unreadBadgeAccount" + accountid, true);
    }

    /**
     * unread badge setter.
     *
     * @param unreadBadge unread badge
     */
    public void setUserUnreadBadge(long accountid, boolean unreadBadge) {
        PreferenceUtils.putSharedPreference(context, "unreadBadgeAccount" + accountid, unreadBadge);
    }

    /**
     * downloadPath setter.
     *
     * @param downloadPath default download path
     */
    public void setDownloadPath(String downloadPath) {
        PreferenceUtils.putSharedPreference(context, "downPath", downloadPath);
    }

    /**
     * @return is display Previewer when click download
     */
    public boolean isDisplayPreview() {
        // True when nothing is stored.
        return PreferenceUtils.getBooleanSharedPreference(context, "displayPreview", true);
    }

    public void setDisplayPreview(boolean displayPreview) {
        PreferenceUtils.putSharedPreference(context, "displayPreview", displayPreview);
    }

    /**
     * Only swipe type 0 allows archive; since getSwipeType defaults to 1, this is false until 0 is
     * saved.
     */
    public boolean canUseArchive() {
        return getSwipeType() == 0;
    }

    public void setSwipeType(int swipeType) {
        // A ClassCastException here drops the key instead of writing, so the next getSwipeType
        // call returns its default of 1.
        try {
            PreferenceUtils.putSharedPreference(context, "swipeType", swipeType);
        } catch (ClassCastException e) {
            PreferenceUtils.removeKey(context, "swipeType");
        }
    }

    public int getSwipeType() {
        return PreferenceUtils.getIntegerSharedPreference(context, "swipeType", 1);
    }

    public int getReminderAlarmType() {
        // From API 26 the value comes from the system settings of the reminder notification
        // channel, not from preferences, so setReminderAlaram has no effect on these versions.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager)MailApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel("reminder_channel_id");
            // A missing channel gives 0.
            int type = 0;
            if (channel != null) {
                // 중요도가 낮거나 소리와 진동이 모두 없으면 2, 소리가 있으면 1, 그외엔 0을 반환한다.
                int importance = channel.getImportance();
                // Checks run in order: importance at or below LOW gives 2 whatever the sound;
                // otherwise a sound gives 1; no sound and no vibration gives 2; no sound with
                // vibration keeps 0. For example a default-importance channel with a sound returns
                // 1.
                if (importance <= NotificationManager.IMPORTANCE_LOW) {
                    type = 2;
                }
                else if (channel.getSound() != null) {
                    type = 1;
                } else if (!channel.shouldVibrate() && channel.getSound() == null) {
                    type = 2;
                }
            }
            return type;
        } else {
            // Below API 26 the saved value is returned, 0 when never set.
            return PreferenceUtils.getIntegerSharedPreference(context, "reminderAlarmType", 0);
        }
    }

    /**
     * @param alarmType the alarm type
     */
    public void setReminderAlaram(int alarmType) {
        // Read back only on devices below API 26, by getReminderAlarmType.
        PreferenceUtils.putSharedPreference(context, "reminderAlarmType", alarmType);
    }

    /**
     * return last notification date
     */
    public String getLastEnterNoticeTime() {
        // Empty string when never set.
        return PreferenceUtils.getSharedPreference(context, "lastEnterNoticeTime", "");
    }

    /**
     * setter for last notification date
     *
     * @param lastDate
     */
    public void setLastEnterNoticeTime(String lastDate) {
        PreferenceUtils.putSharedPreference(context, "lastEnterNoticeTime", lastDate);
    }

    /**
     * @param searchOption
     */
    public void setSearchOption(int searchOption) {
        PreferenceUtils.putSharedPreference(context, "searchOption", searchOption);
    }

    public int getSearchOption() {
        // Default 5 when nothing is stored.
        return PreferenceUtils.getIntegerSharedPreference(context, "searchOption", 5);
    }

    /**
     * @param show
     */
    public void setDisplayImage(boolean show) {
        PreferenceUtils.putSharedPreference(context, "displayImage", show);
    }

    public boolean isDisplayImage() {
        // True when nothing is stored.
        return PreferenceUtils.getBooleanSharedPreference(context, "displayImage", true);
    }

    public boolean isEvaluateWorked() {
        // Passes "evaluate" as an extra name ahead of the key, as the execute count does; other
        // settings use the single-key form.
        return PreferenceUtils.getBooleanSharedPreference(context, "evaluate", "evaluateWorked", false);
    }

    public void setEvaluateWorked(boolean worked) {
        PreferenceUtils.putSharedPreference(context, "evaluate", "evaluateWorked", worked);
    }

    public int getEvaluateExecuteCount() {
        // Default 0; setEvaluateExecuteCount overwrites it, nothing here increments it.
        return PreferenceUtils.getIntegerSharedPreference(context, "evaluate", "evaluateExecuteCount", 0);
    }

    public void setEvaluateExecuteCount(int count) {
        PreferenceUtils.putSharedPreference(context, "evaluate", "evaluateExecuteCount", count);
    }

    public static EnvManager getInstance() {
        // Created on first use with no locking; the constructor takes the context from
        // MailApplication, so that instance must exist before the first call.
        if (instance == null) {
            instance = new EnvManager();
        }
        return instance;
    }

    @Override
    public String toString() {
        // Calling getDownloadPath here can create directories and save a fallback path, so
        // printing this object may change stored settings.
        StringBuffer sb = new StringBuffer();

        sb.append(" - Env value - ")
                .append("\ngetFontTheme : ").append(getFontTheme())
                .append("\nisDisplayPreview : ").append(isDisplayPreview())
                .append("\ngetDownloadPath : ").append(getDownloadPath())
                .append("\n");

        return sb.toString();
    }

    public void increaseSwipeCount() {
        // Read, add one, write back; two calls running at once can both read the same count and
        // lose an increase.
        int count = PreferenceUtils.getIntegerSharedPreference(context, "swipeCount", 0);
        PreferenceUtils.putSharedPreference(context, "swipeCount", ++count);
    }

    public boolean isDisplaySwipeGuide() {
        int count = PreferenceUtils.getIntegerSharedPreference(context, "swipeCount", 0);
        // The guide shows while the count is at most 7: after seven increases it still shows,
        // after the eighth it does not.
        return count <= 7;
    }

    /**
     * @param server
     */
    public void setAPIServer(int server) {
        PreferenceUtils.putSharedPreference(context, "apiServer", server);
    }

    public int getAPIServer() {
        // Default 0 when nothing is stored.
        return PreferenceUtils.getIntegerSharedPreference(context, "apiServer", 0);
    }

    public boolean isFirstMultiAccount() {
        // True until set to false.
        return PreferenceUtils.getBooleanSharedPreference(context, "firstMultiAccount", true);
    }

    public void setFirstMultiAccount(boolean isFirst) {
        PreferenceUtils.putSharedPreference(context, "firstMultiAccount", isFirst);
    }

    public boolean isFirstRunning() {
        // Passes "guide" as an extra name ahead of the key; true until set to false.
        return PreferenceUtils.getBooleanSharedPreference(context, "guide", "firstRunning", true);
    }

    public void setFirstRunning(boolean isFirst) {
        PreferenceUtils.putSharedPreference(context, "guide", "firstRunning", isFirst);
    }

    /**
     * 기본 계정 설정 확인 및 변경. 기본계정이 설정되어 있지 않거나, 기본 계정을 사용자가 삭제하는 등 잘못된 값을 가지고 있을때 최적값으로 설정.
     */
    public void resetDefaultAccount() {
        AccountManager am = AccountManager.getInstance();
        // An account id of -1 is read as a stored value and is kept below only while there are two
        // or more accounts.
        long defaultRead = getDefaultDisplayAccountID();
        // Goes through getDefaultSendAccountID, so with one account and no stored value this is
        // already that account's id and the send check below finds it valid.
        long defaultSend = getDefaultSendAccountID();

        Account firstAccount = null;

        // validate defaultRead account setting.
        if ((defaultRead > UNKNOWN_ID && am.getAccount(defaultRead) == null) || defaultRead == -1L && am.getAccounts().size() < 2
                || defaultRead == UNKNOWN_ID) {

            // Kept in firstAccount so the send check can reuse it instead of looking it up again.
            firstAccount = AccountManager.getInstance().getFirstAccount();
            if (firstAccount == null) {
                // Saving 0 again when no account exists keeps the value at UNKNOWN_ID.
                setDefaultDisplayAccountID(UNKNOWN_ID); // reset
            } else {
                setDefaultDisplayAccountID(firstAccount.getId());
            }
        }

        // validate defaultSend account setting.
        if (defaultSend > UNKNOWN_ID && am.getAccount(defaultSend) == null || defaultSend == UNKNOWN_ID) {

            if (firstAccount == null) {
                firstAccount = AccountManager.getInstance().getFirstAccount();
            }

            if (firstAccount == null) {
                // Goes through setDefaultSendAccountID, so the dynamic shortcuts are rebuilt for
                // the new value as well.
                setDefaultSendAccountID(UNKNOWN_ID); // reset
            } else {
                setDefaultSendAccountID(firstAccount.getId());
            }
        }
    }

    /**
     * 삭제된 계정은 설정값 역시 삭제한다.
     *
     * @param accountIds 삭제할 계정의 accountIds
     */
    public void deleteByAccounts(Context context, long[] accountIds) {
        // Each id's own preference file, named by AccountSettings, is deleted; ids with no file
        // and an empty array leave everything unchanged.
        for (long accountId : accountIds) {
            PreferenceUtils.deleteSharedPreference(context, AccountSettings.getEnvAccountFileName(accountId));
        }
    }

    /**
     * 메일 스와이프 > 답장, 보관 설정에 관한 값임.
     *
     * @return boolean
     */
    public boolean isUseSwipeForArchive() {
        // False when nothing is stored.
        return PreferenceUtils.getBooleanSharedPreference(context, "useSwipeForArchive", false);
    }

    /**
     * 메일 스와이프 > 답장, 보관 설정에 관한 값임.
     *
     * @param isUse
     */
    public void setUseSwipeForArchive(boolean isUse) {
        PreferenceUtils.putSharedPreference(context, "useSwipeForArchive", isUse);
    }

    /**
     * 수신인 주소록 동기화시간.
     *
     * @param email email
     * @return sync time
     */
    public long getAddressSyncTime(long accountId, String email) {
        // The key is "addressSync_" followed by the email alone; 0 when never synced.
        return PreferenceUtils.getLongSharedPreference(context, "addressSync_" + email, 0);
    }

    /**
     * 수신인 주소록 동기화시간.
     *
     * @param email email
     * @param time sync time
     */
    public void setAddressSyncTime(long accountId, String email, long time) {
        // Written under the same email-only key that getAddressSyncTime reads.
        PreferenceUtils.putSharedPreference(context, "addressSync_" + email, time);
    }

    /**
     * 스레드 사용설정 값 저장.
     *
     * @param isThreadView
     */
    public void setThreadView(boolean isThreadView) {
        PreferenceUtils.putSharedPreference(context, "settingThreadview", isThreadView);
    }

    /**
     * 스레드 사용설정 값 반환
     */
    public boolean isThreadView() {
        // The default depends on the application type: true only when it is SOL.
        boolean isThreadView = AppProperties.getApplicationType().equals(ApplicationType.SOL);
        try {
            // The stored value, if present, overrides that default.
            isThreadView = PreferenceUtils.getBooleanSharedPreference(context, "settingThreadview", isThreadView);
        } catch (Throwable t) {
            LogUtils.exception(t);
            // Any failure while reading, such as a value stored with another type, is logged and
            // read as false.
            isThreadView = false;
        }
        return isThreadView;
    }

    /**
     * 첨부파일 미리보기 데이터 사용 설정 정보 저장.
     *
     * @param isUse
     */
    public void setUseDataWhenAttachPreview(boolean isUse) {
        PreferenceUtils.putSharedPreference(context, "useDataWhenAttachPreview", isUse);
    }

    /**
     * 첨부파일 미리보기 데이터 사용 설정 정보.
     *
     * @return isUse
     */
    public boolean isUseDataWhenAttachPreview() {
        // False when nothing is stored.
        return PreferenceUtils.getBooleanSharedPreference(context, "useDataWhenAttachPreview", false);
    }

    public void setFirstThreadViewShown(boolean noMore) {
        PreferenceUtils.putSharedPreference(context, "threadFirstShown", noMore);
    }

    public boolean getFirstThreadViewShown() {
        // True until set otherwise.
        return PreferenceUtils.getBooleanSharedPreference(context, "threadFirstShown", true);
    }

    public void setLanguageType(int langcode) {
        PreferenceUtils.putSharedPreference(context, "settingLnaguageType", langcode);
    }

    public int getLanguageType() {
        // Default -1 when nothing has been chosen.
        return PreferenceUtils.getIntegerSharedPreference(context, "settingLnaguageType", -1);
    }

    public Locale getCurrentLocale() {
        // Taken from the JVM default locale, not from the stored language type.
        return Locale.getDefault();
    }

    public void setOpenFolder(boolean open) {
        PreferenceUtils.putSharedPreference(context, "folderOpen", open);
    }

    public boolean isFolderOpen() {
        // True when nothing is stored.
        return PreferenceUtils.getBooleanSharedPreference(context, "folderOpen", true);
    }

    public String getInstallTime() {
        // Empty means never recorded; the first call stamps the current time and saves it, so
        // later calls return that first value.
        String installTime = PreferenceUtils.getSharedPreference(context, "installTime", "");
        if (SStringUtils.isEmpty(installTime)) {
            installTime = DateUtils.convertSimpleDate(System.currentTimeMillis());
            PreferenceUtils.putSharedPreference(context, "installTime", installTime);
        }
        return installTime;
    }

    public boolean isUpdate2_0() {
        // Defaults to false; setUpdate2_0 stores the negation of its argument.
        return PreferenceUtils.getBooleanSharedPreference(context, "guide", "update2.0", false);
    }

    public void setUpdate2_0(boolean isFirst) {
        // Passing true stores false and passing false stores true.
        PreferenceUtils.putSharedPreference(context, "guide", "update2.0", !isFirst);
    }

    public boolean isUpdate3_0() {
        // Unlike the 2.0 flag this defaults to true, and setUpdate3_0 also stores the negation of
        // its argument.
        return PreferenceUtils.getBooleanSharedPreference(context, "guide", "updateMango", true);
    }

    public void setUpdate3_0(boolean isFirst) {
        PreferenceUtils.putSharedPreference(context, "guide", "updateMango", !isFirst);
    }

    public void setUsePassword(boolean checked) {
        PreferenceUtils.putSharedPreference(context, "usePassword", checked);
    }

    public boolean usePassword() {
        // Without any account the result is false whatever is stored.
        if (AccountManager.getInstance().hasAccount()) {
            return PreferenceUtils.getBooleanSharedPreference(context, "usePassword", false);
        }
        return false;
    }

    public void setUseFingerPrintPassword(boolean checked) {
        PreferenceUtils.putSharedPreference(context, "useFingerPrintPassword", checked);
    }

    public boolean useFingerPrintPassword() {
        // Same rule as usePassword: false whenever no account exists.
        if (AccountManager.getInstance().hasAccount()) {
            return PreferenceUtils.getBooleanSharedPreference(context, "useFingerPrintPassword", false);
        }
        return false;
    }

    public void setPassword(String password) {
        PreferenceUtils.putSharedPreference(context, "password", password);
    }

    public String getPassword() {
        // Null when never set.
        return PreferenceUtils.getSharedPreference(context, "password", null);
    }

    /**
     * @param account
     * @param show
     */
    public void setIsShowNotificationContext(Account account, boolean show) {
        // Writes only to the account's own settings; the shared "isShowNotificationContext" key
        // read below is not touched.
        account.getSettings().setNotificationPreviewSetting(show);
    }

    /**
     * @param account
     */
    public boolean isShowNotificationContext(Account account) {
        // The shared default is the opposite of the password setting: with a password in use,
        // previews default to hidden.
        boolean defValue = !usePassword();
        boolean show = PreferenceUtils.getBooleanSharedPreference(context, "isShowNotificationContext", defValue);
        // The shared value is handed to the account's settings, which produce the final answer.
        return account.getSettings().getNotificationPreviewSetting(show);
    }

    public int getToolbarItemMode() {
        // The default comes from an integer resource, so it can differ by resource configuration.
        int defValue = context.getResources().getInteger(R.integer.toolbar_item_mode);
        return PreferenceUtils.getIntegerSharedPreference(context, "toolbarMode", defValue);
    }

    public void setToolbarItemMode(int mode) {
        PreferenceUtils.putSharedPreference(context, "toolbarMode", mode);
    }

    public void setNeedThreadMigration(int needmigration) {
        PreferenceUtils.putSharedPreference(context, "migration", "threadMigration", needmigration);
    }

    public int getNeedThreadMigration() {
        // Passes "migration" as an extra name ahead of the key; 0 when never set.
        return PreferenceUtils.getIntegerSharedPreference(context, "migration", "threadMigration", 0);
    }

    /**
     * 추천 업데이트 갱신 시간
     *
     * @param updatetime
     */
    public void setLastRecommendUpdateTime(long updatetime) {
        // Passes "default" as an extra name ahead of the key; no getter for it appears in this
        // class.
        PreferenceUtils.putSharedPreference(context, "default", "recommendUpdateTime", updatetime);
    }

    /**
     * 개발용 cinnamon 주소
     */
    public int getDevCinnamonBaseUrlIndex() {
        // Default index 0 when nothing is stored.
        return PreferenceUtils.getIntegerSharedPreference(context, "default", "cinnamonBaseUrlDev", 0);
    }

    /**
     * 개발용 cinnamon 주소 저장
     *
     * @param index
     */
    public void setDevCinnamonBaseUrl(int index) {
        PreferenceUtils.putSharedPreference(context, "default", "cinnamonBaseUrlDev", index);
    }

    /**
     * 숨김옵션 - 순정 메일 표시 여부 설정
     *
     * @param show
     */
    public void setShowOriginalMessage(boolean show) {
        PreferenceUtils.putSharedPreference(context, "default", "hidden_show_original_message", show);
    }

    /**
     * 숨김옵션 - 순정 메일 표시 여부
     */
    public boolean isShowOriginalMessage() {
        // False when nothing is stored.
        return PreferenceUtils.getBooleanSharedPreference(context, "default", "hidden_show_original_message", false);
    }
}
