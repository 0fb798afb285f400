/*
 * Keeps one WidgetInfo per app widget as a Gson JSON string. Each WidgetType has its own
 * SharedPreferences file, and entries are keyed by the widget id in decimal. getWidgetInfo reads
 * that entry. When the entry is missing, it calls migrateWidgetInfo to build one from older
 * per-widget preference files, then writes the result with saveWidgetInfo so later reads take the
 * JSON path. Migration removes each old key it used through clearOldPreference. The remove methods
 * drop entries for some widgets or for a whole type.
 */
package net.daum.android.solmail.appwidget.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.appwidget.ScrollWidgetAccountFolderMap;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;

public class WidgetPreference {

    private static final String TAG = "WidgetPreference";

    /**
     * Account and folder id left in a WidgetInfo built by migration when no account is found
     * (-99).
     */
    public static final int ACCOUNT_NOT_SAVED = -99;

    public enum WidgetType {

        ONE_BY_ONE, WRITE_TO_ME,

        LIST_BUTTON, LIST;

        /**
         * The enum constant name is part of the file name, for example LIST gives
         * "wigetInfo_LIST", so renaming a constant points every widget of that type at a new,
         * empty file.
         */
        public final  String getPreferenceName() {
            return "wigetInfo_" + this.toString();
        }

    }

    /**
     * All keys are removed in one editor and applied asynchronously; an empty array applies no
     * change.
     */
    public static void removeWidgetInfo(final Context context, final WidgetType type, final int[] appWidgetIds) {
        final SharedPreferences.Editor editor = PreferenceUtils.getPreference(context, type.getPreferenceName()).edit();
        for (final int widgetId : appWidgetIds) {
            LogUtils.v(TAG, type.getPreferenceName() + " removeWidgetInfo key:" + String.valueOf(widgetId));
            editor.remove(String.valueOf(widgetId));
        }
        editor.apply();
    }

    public static void removeAllWidgetInfo(final Context context, final WidgetType type) {
        LogUtils.v(TAG, type.getPreferenceName() + " removeAllWidgetInfo");
        final SharedPreferences.Editor editor = PreferenceUtils.getPreference(context, type.getPreferenceName()).edit();
        // clear wipes the stored info of every widget of this type, not just one.
        editor.clear();
        editor.apply();
    }

    /**
     * A stored string that fails to parse gives null. A missing one goes through migration, which
     * yields null only when an inbox lookup returns null.
     */
    public static WidgetInfo getWidgetInfo(final Context context, final WidgetType type, final int appWidgetId) {
        final Gson gson = new Gson();
        final String jsonString = PreferenceUtils.getPreference(context, type.getPreferenceName()).getString(String.valueOf(appWidgetId), null);
        final WidgetInfo widgetInfo;
        // isEmpty covers both a missing key (null) and an empty string, and both lead to
        // migration.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                LogUtils.v(TAG, type.getPreferenceName() + " get widgetId:" + appWidgetId + " preference:" + jsonString);
                widgetInfo = gson.fromJson(jsonString, WidgetInfo.class);
            } catch (Exception e) {
                // The broken entry is left in place, so each later call fails to parse it again
                // and returns null.
                final String PREFERENCE_CRACH = "WidgetLoad";
                LogUtils.makeCrashReport(PREFERENCE_CRACH, e);
                return null;
            }
        } else {
            widgetInfo = migrateWidgetInfo(context, type, appWidgetId);
            if (widgetInfo != null) {
                // Saving the migrated info makes the next call take the JSON branch instead of
                // migrating again.
                saveWidgetInfo(context, type, appWidgetId, widgetInfo);
            }
        }
        return widgetInfo;
    }

    /**
     * Writes with commit, which is synchronous, unlike the removals, which use apply; a failure is
     * only reported, so the caller cannot tell it happened.
     */
    public static void saveWidgetInfo(final Context context, final WidgetType type, final int appWidgetId, final WidgetInfo info) {
        final Gson gson = new Gson();
        try {
            final String jsonString = gson.toJson(info);
            LogUtils.d(TAG, type.getPreferenceName() + " save widgetId:" + appWidgetId + " preference:" + jsonString);

            final SharedPreferences.Editor editor = PreferenceUtils.getPreference(context, type.getPreferenceName()).edit();
            editor.putString(String.valueOf(appWidgetId), jsonString);
            editor.commit();
        } catch (Exception e) {
            LogUtils.makeCrashReport("save " + type.getPreferenceName() + " fail", e);
        }
    }

    /**
     * ONE_BY_ONE reads "1x1WidgetPref", whose value starts with an account id before a comma. LIST
     * reads the account from "ListWidgetPref", the folder from "ListWidgetAccountFolderMap" and
     * alpha from "ListWidgetOpacityPref". Other types and failed cases fall through to the default
     * built at the end.
     */
    private static WidgetInfo migrateWidgetInfo(final Context context, final WidgetType type, final int appWidgetId) {
        WidgetInfo info = null;
        long accountId = ACCOUNT_NOT_SAVED, boxId = ACCOUNT_NOT_SAVED;
        // Default alpha. It is kept unless the LIST opacity file has a value for this widget.
        int alpha = 15;
        switch (type) {
            case ONE_BY_ONE:
                try {
                    final SharedPreferences pref = PreferenceUtils.getPreference(context, "1x1WidgetPref");
                    final String pref_alpha_str = pref.getString(String.valueOf(appWidgetId), null);
                    if (pref_alpha_str == null) {
                        LogUtils.w(TAG, "no old preference delete widget !");
                        // Breaking with info still null sends this widget to the default built
                        // below; it is not deleted here.
                        break;
                    }

                    // With no accounts, the conversion is skipped and the default below is used.
                    if (pref_alpha_str != null && AccountManager.getInstance().hasAccount()) {
                        // For a stored value "3,..." the account id is 3; a non-numeric first
                        // field throws and is caught below, leaving info null.
                        accountId = Long.valueOf(pref_alpha_str.split(",")[0]).longValue();

                        Account account = AccountManager.getInstance().getAccount(accountId);

                        // Account id -1 is treated as the combined account and is accepted even
                        // though AccountManager returns no account for it.
                        if (account != null || accountId == -1) {

                            if (accountId != -1) {
                                SFolder folder = FolderDAO.getInstance().getFolder(context, accountId, InboxFolder.class);
                                // Returns null from the whole migration and skips the default, so
                                // getWidgetInfo saves nothing for this widget.
                                if (folder == null) return null;
                                boxId = folder.getId();
                            } else {
                                boxId = SFolderUtils.getVirtualOrCombinedFolder(context, AccountManager.getInstance().getCombinedAccount(), InboxFolder.class).getId();
                            }

                            LogUtils.v(TAG, "ONE_BY_ONE migration widgetinfo accountId:" + accountId + " folderId:" + boxId);
                            // The old key is removed only once a usable account is confirmed, so a
                            // failed conversion leaves it for a later try.
                            clearOldPreference(context, "1x1WidgetPref", String.valueOf(appWidgetId));
                            info = new WidgetInfo(appWidgetId, alpha,accountId, boxId, 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.makeCrashReport(TAG, "fail migration one-one widget", e);
                }
                break;
            case LIST:
                try {
                    final SharedPreferences pref = context.getSharedPreferences("ListWidgetPref", Context.MODE_MULTI_PROCESS);
                    final String key = String.valueOf(appWidgetId);
                    // If the key is absent, accountId stays ACCOUNT_NOT_SAVED (-99).
                    if (pref.contains(key)) {
                        accountId = pref.getLong(key, -1);
                    }

                    SharedPreferences loadPrefs = context.getSharedPreferences("ListWidgetAccountFolderMap", Context.MODE_MULTI_PROCESS);
                    ScrollWidgetAccountFolderMap<Long, Long> widgetMap = null;
                    if (loadPrefs != null) {
                        // The widget's stored string set holds its account-to-folder pairs.
                        widgetMap = ScrollWidgetAccountFolderMap.getInstanceWithData(loadPrefs.getStringSet(String.valueOf(appWidgetId), null));
                    }

                    // Without a saved folder for this account, its inbox is used, or 0 when no
                    // inbox is found; 0 is replaced further down.
                    if (widgetMap == null || !widgetMap.containsKey(accountId)) {
                        SFolder folder = FolderDAO.getInstance().getFolder(context, accountId, InboxFolder.class);
                        if (folder != null) {
                            boxId = folder.getId();
                        } else {
                            boxId = 0;
                        }
                    } else {
                        boxId = widgetMap.get(accountId).longValue();
                    }

                    loadPrefs = context.getSharedPreferences("ListWidgetOpacityPref", Context.MODE_MULTI_PROCESS);
                    if (loadPrefs != null) {
                        alpha = loadPrefs.getInt(String.valueOf(appWidgetId), 15);
                    }
                    // Old keys are cleared and the info built only for a known account or -1;
                    // otherwise the default below runs and the old keys stay.
                    if (AccountManager.getInstance().getAccount(accountId) != null || accountId == -1) {
                        LogUtils.v(TAG, "LIST migration widgetinfo accountId:" + accountId + " folderId:" + boxId + " alpha:" + alpha);
                        clearOldPreference(context, "ListWidgetPref", String.valueOf(appWidgetId));
                        clearOldPreference(context, "ListWidgetAccountFolderMap", String.valueOf(appWidgetId));
                        clearOldPreference(context, "ListWidgetOpacityPref", String.valueOf(appWidgetId));

                        // For example, account -1 with no folder gets 100002 (combined inbox), and
                        // account 5 with no inbox gets 100001 (unread).
                        if (boxId == 0) {
                            if (accountId == -1) {
                                boxId = WidgetInfo.WIDGET_FOLDER_ID_COMBINED_INBOX;
                            } else {
                                boxId = WidgetInfo.WIDGET_FOLDER_ID_UNREAD;
                            }
                        }

                        info = new WidgetInfo(appWidgetId, alpha, accountId, boxId, 0);
                    }
                } catch (Exception e) {
                    // The exception is only printed; info stays null and the default below is
                    // used.
                    e.printStackTrace();
                }
                break;
            // These types have no older storage to convert.
            case WRITE_TO_ME:
            case LIST_BUTTON:
            default:
                break;
        }

        // Migration failed: fall back to the first account's inbox if there is one
        if (info == null) {
            // With no accounts, both ids stay -99, yet a WidgetInfo is still returned and saved.
            // alpha keeps the value found earlier (15 or the LIST opacity).
            ArrayList<Account> accounts = AccountManager.getInstance().getAccounts();
            if (accounts != null && accounts.size() > 0) {
                accountId = accounts.get(0).getId();

                if (accountId == -1) {
                    boxId = SFolderUtils.getVirtualOrCombinedFolder(context, AccountManager.getInstance().getCombinedAccount(), InboxFolder.class).getId();
                } else {
                    SFolder folder = FolderDAO.getInstance().getFolder(context, accountId, InboxFolder.class);
                    // As in ONE_BY_ONE, a missing inbox returns null, so nothing is saved.
                    if (folder == null) return null;
                    boxId = folder.getId();
                }
            }
            LogUtils.w(TAG, "fail to migrate type:" + type + " appWidgetId:" + appWidgetId + " no preference .. set default");
            info = new WidgetInfo(appWidgetId, alpha, accountId, boxId, 0);
        }
        return info;
    }

    /**
     * Opens the old file with MODE_MULTI_PROCESS, as the LIST migration does, and applies the
     * removal asynchronously.
     */
    private static void clearOldPreference(final Context context, final String prefName, final String key) {
        LogUtils.v(TAG, "remove oldpref " + prefName + " key:" + key);

        final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

}
