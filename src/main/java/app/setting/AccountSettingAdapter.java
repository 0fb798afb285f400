/*
 * Builds the per-account settings list in up to four sections. Each section opens with a titled
 * header row and a following row, and closes with a style-8 row. The sections cover account and
 * sending options, folders, data sync, and connection details. The incoming type of the account
 * decides which rows and sections appear. refresh reads account and sectionTitles without null
 * checks, so both must be assigned before the first call. startFolderNames and syncIntervals are
 * filled during refresh and stay on the adapter afterwards. The connection row is handed to an
 * asynchronous request, so it can be updated after the list is published.
 */
package app.setting;

import android.content.Context;

import java.util.ArrayList;

import app.account.command.ConnectionFactory;
import app.dao.MailDao;
import app.errors.SettingListAdapter;
import app.folder.FolderTypes;
import app.folder.RxHelper;
import app.mail.util2.MailUtils;
import app.setting.ui.ItemConfig;
import app.util2.ViewUtils;
import colorspace.MultiTypeHandler;
import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.ArchiveFolder;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.UserFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder;

public final class AccountSettingAdapter extends SettingListAdapter {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Must be assigned before refresh, since every branch there dereferences it.
     */
    public Account account;
    public String[] startFolderNames;

    public String[] syncIntervals;

    /**
     * Header titles read at indexes 0 to 3, so it needs at least four entries; index 1 is read
     * only for non-POP3 accounts.
     */
    public String[] sectionTitles;

    @Override
    public final void refresh() {
        // Clearing first keeps repeated refresh calls from duplicating rows.
        this.items.clear();
        ArrayList<ItemConfig> section1 = new ArrayList<>();

        ItemConfig section = new ItemConfig();
        section.style = 10;
        section.title = sectionTitles[0];
        section.type = 13;

        // The item returned by addAndCreate is reused as the next row, so each block fills in the
        // row after the one just added.
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 9;
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 1;
        section.title = resources.getString(R.string.setting_account_account);
        section.clickListener = new AccountSettingClickListener(this, 4);
        section = ViewUtils.addAndCreate(section1, section);

        // With signing on, the row switches to the subtitle style and states whether the custom or
        // the default signature is used; with signing off it stays a plain row with no subtitle.
        section.title = this.resources.getString(R.string.setting_account_sign);
        if (account.getSettings().isEnableSign()) {
            section.style = 2;
            section.subtitle = resources.getString(account.getSettings().useCustomSign() ? R.string.setting_sign_use_custom : R.string.setting_sign_use_default);
        } else {
            section.style = 1;
        }
        section.clickListener = new AccountSettingClickListener(this, 5);
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 3;
        section.title = this.resources.getString(R.string.setting_account_default_send);

        // The switch mirrors the account's default-send flag. This row is added directly, not
        // through addAndCreate, so each later row constructs its own ItemConfig.
        section.checked = account.isDefaultSend();
        section.clickListener = new AccountSettingClickListener(this, 6);
        section1.add(section);

        // The sent-folder switch appears only when the account is neither cinnamon-incoming nor
        // matched by isGmailWithToken.
        if (!account.isIncomingCinnamon() && !account.isGmailWithToken()) {
            section = new ItemConfig();
            section.style = 3;
            section.title = this.resources.getString(R.string.setting_account_save_sent_folder);
            section.checked = account.getSettings().isSaveSentFolder();

            // For accounts that the MailUtils type check matches, the switch still shows the
            // stored value, but it is disabled and has no click listener, so it is read-only.
            if (MailUtils.isMicrosoftAccount(account)) {
                section.enabled = false;
                section.clickable = false;
            } else {
                section.enabled = true;
                section.clickable = true;
                section.clickListener = new AccountSettingClickListener(this, 7);
            }

            section1.add(section);
        }

        // Only POP3 accounts get the reverse-order switch.
        if (account.isIncomingPop3()) {
            section = new ItemConfig();
            section.style = 3;
            section.title = this.resources.getString(R.string.setting_account_pop3_sync_order_reverse);
            section.checked = this.account.getSettings().isReverseOrderForPOP3();
            section.enabled = true;
            section.clickable = true;
            section.clickListener = new AccountSettingClickListener(this, 8);
            section1.add(section);
        }

        section = new ItemConfig();
        section.style = 8;
        section1.add(section);

        // The first section is committed before the optional folder section is built, so sections
        // appear in the order they are added.
        this.items.addAll(section1);

        // POP3 accounts get no folder section at all.
        if (!account.isIncomingPop3()) {
            section1 = new ArrayList<>();


            section = new ItemConfig();
            section.style = 10;
            section.title = sectionTitles[1];
            section.type = 13;

            section = ViewUtils.addAndCreate(section1, section);

            section.style = 9;
            section1.add(section);

            // Only cinnamon accounts get the create-folder row and the two folder-picker rows. The
            // picker rows appear only when getSortedFolders returns at least one folder. Each
            // picker row's FolderClickListener gets its own list and index 0 or 1, so the two rows
            // stay apart.
            if (account.isIncomingCinnamon()) {
                section = new ItemConfig();
                section.style = 1;
                section.title = this.resources.getString(R.string.setting_view_create_new_folder);
                section.clickListener = new AccountSettingClickListener(this, 2);
                section1.add(section);
                ArrayList<SFolder> folders = getSortedFolders();
                if (folders.size() > 0) {
                    ArrayList<SFolder> unreadOnlyFolders = new ArrayList<>();

                    section = new ItemConfig();
                    section.style = 1;
                    section.title = this.resources.getString(R.string.setting_view_unread_folder);

                    final ArrayList<SFolder> _folders = unreadOnlyFolders;
                    section.clickListener = new FolderClickListener(this, _folders, 0);
                    section1.add(section);
                }
                if (folders.size() > 0) {
                    ArrayList<SFolder> unreadOnlyFolders2 = new ArrayList<>();

                    section = new ItemConfig();
                    section.style = 1;
                    section.title = this.resources.getString(R.string.setting_view_trash_unread_folder);
                    final ArrayList<SFolder> _unreadOnlies = unreadOnlyFolders2;
                    section.clickListener = new FolderClickListener(this, _unreadOnlies, 1);
                    section1.add(section);
                }
            }

            // The start-folder label array depends on the incoming type.
            if (!account.isIncomingPop3()) {
                if (account.isIncomingCinnamon()) {
                    this.startFolderNames = resources.getStringArray(R.array.setting_start_folder_name_type_daum);
                } else {
                    this.startFolderNames = resources.getStringArray(R.array.setting_start_folder_name_type);
                }
                section = new ItemConfig();
                section.style = 2;
                section.title = this.resources.getString(R.string.setting_view_start_folder);
                // The stored start-folder value indexes the label array directly, so it must be
                // within the array's length or an ArrayIndexOutOfBoundsException is thrown; a
                // stored 2 shows the third label.
                section.subtitle = startFolderNames[this.account.getSettings().getDefaultStartFolder()];
                section.clickListener = new AccountSettingClickListener(this, 3);
                section1.add(section);
            }

            section = new ItemConfig();
            section.style = 8;
            section1.add(section);

            this.items.addAll(section1);
        }

        section1 = new ArrayList<>();

        section = new ItemConfig();
        section.style = 10;
        section.title = sectionTitles[2];
        section.type = 13;

        section = ViewUtils.addAndCreate(section1, section);

        section.style = 9;
        section1.add(section);

        // The data-usage row is added only when the account's isDaum check passes.
        if (account.isDaum()) {
            section = new ItemConfig();
            section.style = 1;
            section.title = this.resources.getString(R.string.setting_data_usage);
            section.clickListener = new AccountSettingClickListener(this, 9);
            section1.add(section);
        }

        // The stored interval type indexes the label array directly; a value of 0 shows the first
        // label, and a value past the end throws.
        syncIntervals = this.resources.getStringArray(R.array.setting_sync_interval);
        int syncIntervalType = this.account.getSettings().getSyncIntervalTypeForSetting();

        section = new ItemConfig();
        section.style = 2;
        section.title = this.resources.getString(R.string.setting_data_sync_duration);
        section.subtitle = syncIntervals[syncIntervalType];

        section.enabled = true;
        section.clickable = true;
        section.clickListener = new AccountSettingClickListener(this, 10);
            section1.add(section);

        // The sync-folder row is skipped for POP3 accounts, which also have no folder section.
        if (!this.account.isIncomingPop3()) {
            section = new ItemConfig();
            section.style = 2;
            section.title = this.resources.getString(R.string.setting_sync_folder);
            section.subtitle = this.resources.getString(R.string.setting_sync_folder_desc);

            section.enabled = true;
            section.clickable = true;
            section.clickListener = new AccountSettingClickListener(this, 11);
            section1.add(section);
        }

        section = new ItemConfig();
        section.style = 8;
        section1.add(section);

        this.items.addAll(section1);
        
        
        section1 = new ArrayList<>();

        section = new ItemConfig();
        section.style = 10;
        section.title = sectionTitles[3];
        section.type = 13;

        section = ViewUtils.addAndCreate(section1, section);

        section.style = 9;

        section1.add(section);

        // Accounts that are neither cinnamon-incoming nor matched by isGmailWithToken get separate
        // incoming and outgoing server rows. All other accounts get one login-info row that starts
        // hidden and unclickable.
        if (!this.account.isIncomingCinnamon() && !this.account.isGmailWithToken()) {
            section = new ItemConfig();
            section.style = 1;
            section.title = this.resources.getString(R.string.setting_account_incomming);
            section.clickListener = new AccountSettingClickListener(this, 0);
            // As above, the returned item becomes the outgoing-server row.
            section = ViewUtils.addAndCreate(section1, section);

            section.style = 1;
            section.title = this.resources.getString(R.string.setting_account_outcomming);
            section.clickListener = new AccountSettingClickListener(this, 1);
            section1.add(section);
        } else {
            section = new ItemConfig();
            section.style = 2;
            section.title = this.resources.getString(R.string.setting_account_logininfo);
            section.visible = false;
            section.clickable = false;
            section1.add(section);

            // The row is added to the section before the connection Single is subscribed.
            // SettingResultHandler receives that same row object, so it can update it when the
            // result arrives, even after notifyDataSetChanged has run.
            RxHelper.INSTANCE.subscribeSingle(ConnectionFactory.INSTANCE.createConnectionSingle(account, true, false), new SettingResultHandler(this, account, section, 0), new MultiTypeHandler(4));


            // A fixed-text diagnostic row is added only when the debug force-log flag is on and a
            // cinnamon account's push registration has not succeeded; this row is also hidden and
            // unclickable.
            if (MailApplication.debugForceLog) {
                if (account.isIncomingCinnamon()
                        && !account.getSettings().getPushRegisterSuccess()) {
                    section = new ItemConfig();
                    section.style = 1;
                    section.title = "푸시 등록 실패 상태";
                    section.visible = false;
                    section.clickable = false;
                    section1.add(section);
                }
            }
        }

        section = new ItemConfig();
        section.style = 8;
        section1.add(section);

        this.items.addAll(section1);
        // The list is notified once, after all sections are in items.
        notifyDataSetChanged();
    }

    // Inboxes first, then user folders, then special and archive folders
    public final ArrayList<SFolder> getSortedFolders() {
        // Folders are sorted into three buckets in one pass and then joined; each bucket keeps the
        // order the DAO returned. Self folders count as inboxes. A folder that fits no bucket is
        // dropped. For example, [Trash, Inbox, Work] becomes [Inbox, Work, Trash] when Trash
        // counts as special and Work is a user folder.
        ArrayList<SFolder> folders = MailDao.FOURTH_INSTANCE.getFolders(context, account);
        ArrayList<SFolder> inboxes = new ArrayList<>();
        ArrayList<SFolder> userFolders = new ArrayList<>();
        ArrayList<SFolder> systemFolders = new ArrayList<>();

        for (SFolder v : folders) {
            if (!(v instanceof InboxFolder) && !(v instanceof DaumSelfFolder)) {
                // The special and archive test runs before the UserFolder test, so a user folder
                // that also counts as special lands with the system folders.
                if (FolderTypes.isSpecialFolder(v) || v instanceof ArchiveFolder) {
                    systemFolders.add(v);
                } else if (v instanceof UserFolder) {
                    userFolders.add(v);
                }
            } else {
                inboxes.add(v);
            }
        }
        ArrayList<SFolder> sortedFolders = new ArrayList<>(inboxes);
        if (userFolders.size() > 0) {
            sortedFolders.addAll(userFolders);
        }
        if (systemFolders.size() > 0) {
            sortedFolders.addAll(systemFolders);
        }
        return sortedFolders;
    }


    public AccountSettingAdapter(final Context context) {
        super(context);
    }
}
