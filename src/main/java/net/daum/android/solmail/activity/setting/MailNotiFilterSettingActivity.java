/*
 * Lets the user set how new-mail push works for one account: on for all mail, on by address, or
 * off. It also offers a per-folder filter dialog and a link to keyword filtering. onCreate
 * resolves the account, binds views and picks one of two switch layouts, then builds
 * PushStatusController and MailboxFilter. PushStatusController reads the stored status and draws
 * the radios, switch and FilterRows groups; MailboxFilter collects the folders offered in the
 * dialog. Every switch, radio or row change goes through updateServerStatus, and the new status is
 * saved and redrawn only after the server call succeeds. The shared updatingViews flag keeps
 * redraws from being read back as user input.
 */
package net.daum.android.solmail.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIUpdatePushServerSetting;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.daum.DaumPushServerSetting;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;

/**
 * Settings screen for one account's new-mail push mode; every field below is filled in onCreate,
 * so none is usable before it runs.
 */
public class MailNotiFilterSettingActivity extends BaseFragmentActivity {
    /**
     * Holds the ButterKnife binding; it stays null when onCreate exits early for a missing
     * account, which onDestroy checks.
     */
    Unbinder unbinder;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.action)
    TextView action;

    /**
     * Whole row around the all-mail radio; tapping it goes to onClick, and it is hidden while push
     * is off.
     */
    @BindView(R.id.push_all_radio_item)
    View pushAllGroup;

    @BindView(R.id.push_all_radio)
    RadioButton pushAllBtn;

    /**
     * Container for the all-mail filter rows; FilterRows fills it with the mailbox and keyword
     * rows.
     */
    @BindView(R.id.setting_push_all_detail_layer)
    ViewGroup allPushFilterSubLayerView;

    /**
     * Divider shown and hidden together with the all-mail filter rows.
     */
    @BindView(R.id.setting_push_filter_divicer_middle)
    View middleDivider;

    @BindView(R.id.push_address_radio_item)
    View pushAddressGroup;

    @BindView(R.id.push_address_radio)
    RadioButton pushAddressBtn;

    @BindView(R.id.setting_push_address_detail_layer)
    ViewGroup addressPushFilterSubLayerView;

    /**
     * The check view of whichever on/off layout onCreate shows; it is looked up by hand rather
     * than bound, so unbind does not clear it.
     */
    CompoundButton onOffSwitch;

    /**
     * Account whose settings this screen reads and writes; it is non-null once onCreate passes its
     * check.
     */
    Account account;

    PushStatusController statusController;
    MailboxFilter mailboxFilter;

    /**
     * Mailbox/keyword row groups under each radio; they are created by the PushStatusController
     * constructor, not directly in onCreate.
     */
    FilterRows allFilterRows;
    FilterRows addressFilterRows;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing accountId extra falls back to 0L; if no account matches, the screen closes
        // before any layout is set.
        account = AccountManager.getInstance().getAccount(getIntent().getLongExtra("accountId", 0L));
        if (account == null) {
            removeBackStack();
            finish();
            return;
        }

        // Binding must come before any view field below is used.
        setContentView(R.layout.activity_setting_alarm_filter);
        unbinder = ButterKnife.bind(this);

        title.setText(R.string.setting_alarm_filter_title);

        // Both on/off rows exist in the layout but only one is shown. onOffSwitch points at the
        // check view of the visible one, and both check ids route to onCheckedChanged.
        if (SettingUtils.useCompatDevice()) {
            findViewById(R.id.setting_push_filter_onoff_compat).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_push_filter_onoff).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.setting_push_filter_onoff_compat).findViewById(R.id.settingKey)).setText(R.string.setting_push_on);
            onOffSwitch = (CompoundButton) findViewById(R.id.setting_push_filter_onoff_compat).findViewById(R.id.settingCheckCompat);
        } else {
            findViewById(R.id.setting_push_filter_onoff).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_push_filter_onoff_compat).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.setting_push_filter_onoff).findViewById(R.id.settingKey)).setText(R.string.setting_push_on);
            onOffSwitch = (CompoundButton) findViewById(R.id.setting_push_filter_onoff).findViewById(R.id.settingCheck);
        }

        // Created after binding and after onOffSwitch is set, because its constructor builds the
        // FilterRows from bound containers and its deferred redraw uses the switch.
        statusController = new PushStatusController();

        // Callback for the mailbox dialog's confirm button. With all folders selected, only the
        // "All" flag is set and per-folder flags keep their old values. Otherwise "All" is cleared
        // and every offered folder is written. Example: folders A, B, C with A and C checked give
        // All=false, A=true, B=false, C=true.
        mailboxFilter = new MailboxFilter((isAllSelected, folders, selectedFolders) -> {
            if (isAllSelected) {
                account.getSettings().setAllowPushFolder("All", true);
            } else {
                account.getSettings().setAllowPushFolder("All", false);
                for (SFolder f : folders) {
                    account.getSettings().setAllowPushFolder(f.getFolderId(), selectedFolders.containsKey(f.getFolderId()));
                }
            }
        });
    }

    // push status: 0 = all mail, 1 = by address, 2 = off
    @OnCheckedChanged({R.id.push_all_radio, R.id.push_address_radio, R.id.settingCheck, R.id.settingCheckCompat})
    void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // The radios send a request only when they become checked. The switch sends on both
        // changes, and turning it on always selects mode 0, not the previous mode. setChecked
        // calls from updateViews also arrive here and are ignored.
        if (statusController != null && statusController.updatingViews) {
            return;
        }
        switch (btn.getId()) {
            case R.id.push_all_radio:
                if (isChecked) {
                    statusController.updateServerStatus(0);
                }
                break;

            case R.id.push_address_radio:
                if (isChecked) {
                    statusController.updateServerStatus(1);
                }
                break;

            // push on/off switch
            case R.id.settingCheck:
            case R.id.settingCheckCompat:
                if (isChecked) {
                    statusController.updateServerStatus(0);
                } else {
                    statusController.updateServerStatus(2);
                }
                break;
        }
    }

    /**
     * Handles taps on the whole radio rows and on the back icon. A row tap sends a request only
     * when its radio is not already checked, so tapping the current mode does nothing.
     */
    @OnClick({R.id.prev_icon, R.id.push_all_radio_item, R.id.push_address_radio_item})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.push_all_radio_item:
                if (!pushAllBtn.isChecked()) {
                    statusController.updateServerStatus(0);
                }
                break;


            case R.id.push_address_radio_item:
                if (!pushAddressBtn.isChecked()) {
                    statusController.updateServerStatus(1);
                }
                break;


            // The back icon behaves like the system back key.
            case R.id.prev_icon:
                onBackPressed();

                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // unbinder is null when onCreate finished early for a missing account.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * One group of two tappable rows, mailbox filter then keyword filter, built into a container
     * once. hide and show toggle the container and, if one was given, a divider next to it.
     */
    final class FilterRows {
        View divider;
        ViewGroup container;

        public FilterRows(@NonNull ViewGroup container, View divider) {
            this.divider = divider;
            this.container = container;

            // Reads the mailboxFilter field at tap time, so these rows can be built before
            // onCreate assigns that field.
            View.OnClickListener mailboxListener = v -> {
                sendClick("selectNewMailPushMailBoxFilter");
                mailboxFilter.show();
            };


            View.OnClickListener keywordListener = v -> {
                sendClick("selectNewMailPushKeyWordFilter");
                // Opens keyword filter settings for this account by its id.
                ActivityUtils.openAlarmKeywordActivity(MailNotiFilterSettingActivity.this, account.getId());
            };

            {
                View v = MailLayoutInflater.inflate(MailNotiFilterSettingActivity.this, R.layout.setting_list_row_value_desc, container, false);
                ((TextView)v.findViewById(R.id.settingKey)).setText(R.string.setting_alarm_filter_mailbox_title);
                ((TextView)v.findViewById(R.id.settingDesc)).setText(R.string.setting_alarm_filter_mailbox_desc);
                v.setOnClickListener(mailboxListener);
                container.addView(v);
            }{
                View v = MailLayoutInflater.inflate(MailNotiFilterSettingActivity.this, R.layout.setting_list_row_value_desc, container, false);
                ((TextView)v.findViewById(R.id.settingKey)).setText(R.string.setting_alarm_filter_keyword_title);
                ((TextView)v.findViewById(R.id.settingDesc)).setText(R.string.setting_alarm_filter_keyword_desc);
                v.setOnClickListener(keywordListener);
                container.addView(v);
            }

        }

        /**
         * Variant without a divider, used for the address-mode rows.
         */
        public FilterRows(@NonNull ViewGroup container) {
            this(container, null);
        }

        /**
         * The divider is optional; a group built without one only toggles its container.
         */
        public final void hide() {
            container.setVisibility(View.GONE);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }

        public final void show() {
            container.setVisibility(View.VISIBLE);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Owns the current push mode and keeps the radios, switch and filter groups in line with it.
     * It is also where every mode change is sent to the server.
     */
    final class PushStatusController {
        /**
         * Last status read from settings or confirmed by the server; after construction it changes
         * only in the success callback.
         */
        int pushStatus;
        /**
         * True only while updateViews runs, so onCheckedChanged can tell these setChecked calls
         * apart from user taps.
         */
        boolean updatingViews;

        public PushStatusController() {
            pushStatus = account.getSettings().usePushMailStatus();

            // Only the all-mail group gets the middle divider; the address group has none.
            allFilterRows = new FilterRows(allPushFilterSubLayerView, middleDivider);

            addressFilterRows = new FilterRows(addressPushFilterSubLayerView);

            // Drawing is posted to the application handler instead of run here, so it happens
            // after this constructor returns.
            MailApplication.getInstance().getApplicationHandler().post(this::refreshViews);
        }

        private void refreshViews() {
            updateViews();
        }

        /**
         * Maps pushStatus to the screen. Status 2 turns the switch off and hides both radio rows
         * and both filter groups. Status 0 or 1 turns it on, shows both radio rows, checks the
         * matching radio and shows only that mode's filter group. Any other value changes nothing
         * on screen.
         */
        public final void updateViews() {
            updatingViews = true;
            switch (pushStatus) {
                case 2:
                    onOffSwitch.setChecked(false);

                    pushAllGroup.setVisibility(View.GONE);
                    allFilterRows.hide();

                    pushAddressGroup.setVisibility(View.GONE);
                    addressFilterRows.hide();
                    break;

                case 0:
                    onOffSwitch.setChecked(true);

                    pushAllGroup.setVisibility(View.VISIBLE);
                    pushAllBtn.setChecked(true);
                    allFilterRows.show();

                    pushAddressGroup.setVisibility(View.VISIBLE);
                    pushAddressBtn.setChecked(false);
                    addressFilterRows.hide();
                    break;

                case 1:
                    onOffSwitch.setChecked(true);

                    pushAllGroup.setVisibility(View.VISIBLE);
                    pushAllBtn.setChecked(false);
                    allFilterRows.hide();

                    pushAddressGroup.setVisibility(View.VISIBLE);
                    pushAddressBtn.setChecked(true);
                    addressFilterRows.show();
                    break;
            }
            updatingViews = false;
        }

        /**
         * Sends the requested mode to the server while a loading dialog is shown, passing the
         * current push-receive-confirm setting along unchanged. Only success stores the status in
         * account settings, updates pushStatus and redraws. On failure a snackbar appears, and
         * both the stored and in-memory status keep their old value.
         */
        public final void updateServerStatus(final int status) {
            LoadingDialog.showLoading(MailNotiFilterSettingActivity.this);
            String pref = DaumPushServerSetting.makeDaumReceiveMail(status);
            new DaumAPIUpdatePushServerSetting(MailNotiFilterSettingActivity.this, account)
                    .setParams(pref, account.getSettings().usePushReceiveConfirm())
                    .setCallback(new CommandCallback() {
                        @Override
                        public void success(Object o) {
                            account.getSettings().setUsePushMailStatus(status);
                            pushStatus = status;
                            updateViews();
                            sendClick("newMailStatus " + status);
                        }

                        @Override
                        public boolean failure(Exception e) {
                            MailSnackbar.getInstance().snackbar(null, getString(R.string.setting_push_detail_regist_error), null, 1, null);
                            return true;
                        }

                        @Override
                        public void finish() {
                            super.finish();
                            // Hides the loading dialog opened at the start of updateServerStatus.
                            LoadingDialog.hideLoading();
                        }
                    }).execute(MailNotiFilterSettingActivity.this);

        }

    }

    /**
     * Backs the mailbox filter dialog. folders is the fixed list offered, and selectedFolders
     * holds the dialog's working checks keyed by folder id. allowedFolders and forbiddenFolders
     * are a snapshot of the stored flags, taken each time the dialog opens.
     */
    final class MailboxFilter {
        ArrayList<SFolder> folders = new ArrayList();
        ArrayList<SFolder> allowedFolders = new ArrayList();
        ArrayList<SFolder> forbiddenFolders = new ArrayList();
        HashMap<String, SFolder> selectedFolders = new HashMap<>();
        SetMailBoxFilter listener;

        public MailboxFilter(SetMailBoxFilter listener) {
            List<SFolder> fullFolders = FolderDAO.getInstance().getFolders(MailNotiFilterSettingActivity.this, account);

            ArrayList<SFolder> folders2 = new ArrayList<>();
            ArrayList<SFolder> folders3 = new ArrayList<>();
            for (SFolder folder : fullFolders) {
                if (folder instanceof InboxFolder) {
                    folders.add(folder);
                } else if (SFolderUtils.isCafeInvoceScrapFolder(folder.getFolderId())) {
                    folders2.add(folder);
                } else if (folder instanceof UserFolder) {
                    folders3.add(folder);
                }
            }

            if (folders3.size() > 0) {
                this.folders.addAll(folders3);
            }

            if (folders2.size() > 0) {
                this.folders.addAll(folders2);
            }

            this.listener = listener;
        }

        /**
         * Rebuilds the selection from stored settings on every open, so checks left unconfirmed in
         * an earlier dialog are dropped. The dialog itself is then posted to the application
         * handler.
         */
        public final void show() {
            final FolderListAdapter adapter = new FolderListAdapter();
            sendClick("folderUnread");
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                onFolderItemClick(adapter, dialog, which);
            };
            selectedFolders.clear();
            allowedFolders.clear();
            forbiddenFolders.clear();
            for (SFolder f : folders) {
                if (account.getSettings().isAllowedPushFolder(f)) {
                    selectedFolders.put(f.getFolderId(), f);
                    allowedFolders.add(f);
                } else {
                    forbiddenFolders.add(f);
                }
            }

            MailApplication.getInstance().getApplicationHandler().post(() -> {
                showDialog(adapter, listener);
            });
        }

        /**
         * Multi-choice list with cancel and positive buttons; auto-dismiss is off, so
         * onDialogButtonClick must close it itself.
         */
        private void showDialog(FolderListAdapter adapter, DialogInterface.OnClickListener listener) {
            dialog = new NewMailDialog.Builder(MailNotiFilterSettingActivity.this)
                    .setTitle(getString(R.string.setting_alarm_filter_mailbox_title))
                    .setAdapterWithCancelButton(adapter, listener)
                    .setPositiveButton()
                    .setOnButtonClickListener((dialog, which) -> {
                        onDialogButtonClick(dialog, which);
                    })
                    .doNotAutoDismiss(true)
                    .createMultiChoiceListPopup();

            dialog.setOnDismissListener(dialog -> {
                onDialogDismiss(adapter, dialog);
            });

            dialog.show();
        }

        /**
         * which == -1 is DialogInterface.BUTTON_POSITIVE; only that button saves through the
         * listener, and every button closes the dialog. isAllSelected is true only when at least
         * one folder is checked and all of them are. Example: 3 folders with 3 checked give true,
         * with 2 checked give false; an empty folder list gives false.
         */
        private void onDialogButtonClick(DialogInterface dialog, int which) {
            if (which == -1 && listener != null) {
                if (selectedFolders.size() == 0 || selectedFolders.size() != folders.size()) {
                    listener.onSetMailBoxFilter(false, folders, selectedFolders);
                } else {
                    listener.onSetMailBoxFilter(true, folders, selectedFolders);
                }
            }
            dialog.dismiss();
        }

        /**
         * After closing, compares the snapshot taken in show with the stored flags and logs each
         * folder whose state changed, in either direction. An exception while logging one folder
         * is printed and the loop goes on.
         */
        private void onDialogDismiss(FolderListAdapter adapter, DialogInterface dialog) {
            adapter.notifyDataSetChanged();
            if (allowedFolders != null && allowedFolders.size() > 0) {
                for (SFolder f : allowedFolders) {
                    if (!account.getSettings().isAllowedPushFolder(f)) {
                        try {
                            sendClick("notification_alarm_forbid_folder " + f.getDisplayName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (forbiddenFolders != null && forbiddenFolders.size() > 0) {
                for (SFolder f : forbiddenFolders) {
                    if (account.getSettings().isAllowedPushFolder(f)) {
                        try {
                            sendClick("notification_alarm_forbid_to_allow_folder " + f.getDisplayName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * Tapping a row flips that folder in selectedFolders; nothing is stored until the positive
         * button is pressed. The adapter refresh redraws the check boxes from the map.
         */
        private void onFolderItemClick(FolderListAdapter adapter, DialogInterface dialog, int which) {
            SFolder f = adapter.getFolder(which);
            String fid = f.getFolderId();
            if (selectedFolders.containsKey(fid)) {
                selectedFolders.remove(fid);
            } else {
                selectedFolders.put(fid, f);
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * Rows follow the order of folders. Each check box shows whether the folder's id is in
         * selectedFolders, so that map is the only source of check state.
         */
        final class FolderListAdapter extends BaseAdapter{
            final class ViewHolder{
                TextView titleView;
                CheckBox checkBox;
            }
            @Override
            public final int getCount() {
                return folders.size();
            }

            @Override
            public final Object getItem(int position) {
                return this.getFolder(position);
            }

            public final SFolder getFolder(int position) {
                return folders.get(position);
            }

            @Override
            public final long getItemId(int position) {
                // Uses the folder's numeric id, not the string folder id used as the map key.
                return this.getFolder(position).getId();
            }

            @Override
            public final View getView(int position, View v, ViewGroup parent) {
                ViewHolder holder;
                // Reuses a recycled row and its ViewHolder when one is given; new rows are
                // inflated with no parent.
                if (v == null) {
                    v = MailLayoutInflater.inflate(MailNotiFilterSettingActivity.this, R.layout.setting_folder_filter_item, null, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView) v.findViewById(R.id.popup_list_item_text);
                    holder.checkBox = (CheckBox) v.findViewById(R.id.popup_list_item_image);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }

                SFolder f = getFolder(position);
                holder.titleView.setText(f.getDisplayName());

                boolean isSelected = selectedFolders.containsKey(f.getFolderId());
                holder.checkBox.setChecked(isSelected);

                return v;
            }
        }

    }

    /**
     * Receives the confirmed dialog result: the full offered folder list and the checked folders
     * keyed by folder id, with isAllSelected true only when all are checked.
     */
    interface SetMailBoxFilter {
        void onSetMailBoxFilter(boolean isAllSelected, @NonNull List<SFolder> folders, @NonNull Map<String, SFolder> selectedFolders);
    }
}
