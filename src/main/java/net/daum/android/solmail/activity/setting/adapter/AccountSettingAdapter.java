/*
 * Builds and drives the settings list for one mail account. updateItem empties the inherited list
 * and refills it section by section, and each row's click listener opens a screen, changes a
 * setting on the account or shows a popup through the shared dialog field. The sections are added
 * in a fixed order because the sync section records absolute list positions that the IMAP push
 * switch later uses. The folder actions collect a selection in a popup, run one background job per
 * folder and merge the jobs into a single subscriber that reports a combined result. The
 * login-info row is filled in later by an asynchronous connection test.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.SettingItem;
import net.daum.android.solmail.activity.setting.SettingUtils;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.response.ListRspType;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.mail.MailSecurity;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.ex.login.LoginUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Setting rows for a single Account; every click handler reads and writes the account field, so
 * each change lands on whichever account was set last.
 */
public class AccountSettingAdapter extends AbstractSettingAdapter {
    private static final String TAG = "AccountSettingAdapter";

    /**
     * The account whose settings are shown; handlers change its settings object directly rather
     * than a copy made here.
     */
    Account account;
    
    /**
     * Section titles loaded once in the constructor. Index 0 titles the default section, 1 the
     * folder section, 2 the sync section and 3 the preferences section, so the resource array
     * needs at least four entries.
     */
    private String[] headerKeys;
    /**
     * Labels for the sync interval, reloaded each time the sync section is built; the account's
     * interval type is used directly as an index into this array, both for the row description and
     * in the popup.
     */
    private String[] syncIntervalOptions;
    /**
     * Start folder labels, assigned only when the folder section is built for a non-POP3 account;
     * the stored start folder index selects a label from it.
     */
    private String[] startFolderNames;

    /**
     * Absolute positions in list of the sync interval row and the sync folder row, recorded while
     * the sync section is built so onChangeImapPush can reach those rows without searching.
     */
    private int syncIntervalItemIndex;
    private int syncFolderItemIndex;


    /**
     * Only loads the section titles; the rows themselves are created by updateItem.
     */
    public AccountSettingAdapter(Context context, Account account) {
        super(context);
        this.account = account;
        this.headerKeys = getResource().getStringArray(R.array.setting_account_list_key);
    }

    /**
     * Swaps the account and rebuilds every row at once, so the list never shows rows for two
     * accounts.
     */
    public void setAccount(Account account) {
        this.account = account;
        updateItem();
    }

    @Override
    public void updateItem() {
        // Each rebuild starts from an empty list, so the positions recorded during this pass refer
        // only to rows created in it.
        list.clear();
        
        // 기본 계정 설정
        list.addAll(generateDefaultSetting(0));
        // POP3 accounts skip the folder section entirely, so for them the sync section follows the
        // default rows directly.
        if (account.isIncomingPop3() == false) {
            addingSyncFolderSetting();
        }
        // 계정 동기화
        addingSyncAccountSetting();
        // 환경설정
        addingSettingAccountSetting();

        // A single notification once every section is in place, so the list is not redrawn part
        // way through the rebuild.
        notifyDataSetChanged();
    }
    
    /* 기본 계정 설정 */
    public List<SettingItem> generateDefaultSetting(int headerPosition) {
        List<SettingItem> itemList = new ArrayList<SettingItem>();
        SettingItem item = null;

        {
            item = new SettingItem();
            item.setType(SettingViewType.HEADER_THICK);
            item.setKey(headerKeys[headerPosition]);
            item.setHeight(13);
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_6);
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.ONE_LINE);
            item.setKey(getResource().getString(R.string.setting_account_account)); // 계정 (ID,비밀번호)
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditAccountClick(view);
                }
            });
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setKey(getResource().getString(R.string.setting_account_sign)); // 서명

            // With signatures enabled the row gets a second line that tells a custom signature
            // from the default one; otherwise it is a one-line row, and it stays clickable in both
            // cases.
            if (account.getSettings().isEnableSign()) {
                item.setType(SettingViewType.TWO_LINE);
                SettingItem finalItem = item;
                finalItem.setDesc(account.getSettings().useCustomSign() ? getResource().getString(R.string.setting_sign_use_custom) : getResource()
                        .getString(R.string.setting_sign_use_default));
            } else {
                item.setType(SettingViewType.ONE_LINE);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditSignClick(view);
                }
            });
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.SWITCH_R);
            item.setKey(getResource().getString(R.string.setting_account_default_send)); // 기본 보내기 계정
            // The switch shows whether this account is the current default sender; the click
            // handler treats turning it off differently from turning it on.
            item.setChecked(account.isDefaultSend());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDefaultSendClick(view);
                }
            });
            itemList.add(item);
        }

        // 보낭음 POP3, SMTP 추가, * GMAIL/DAUM이면 필요없다.
        if ((account.getServiceProvider() != MailServiceProvider.DAUM && account.isGmail() == false)) {
            item = new SettingItem();
            item.setType(SettingViewType.SWITCH_R);
            item.setKey(getResource().getString(R.string.setting_account_save_sent_folder)); // 보낭음 폴더
                                                                                             // 저장
            item.setChecked(account.getSettings().isSaveSentFolder());
            // When AccountUtils reports that the server saves sent mail by itself, the switch
            // still shows the stored value but is disabled and gets no listener, so it cannot be
            // changed.
            if (AccountUtils.isAutoSaveSMTP(account) == true) {
                item.setEnabled(false);
                item.setClickable(false);
            } else {
                item.setEnabled(true);
                item.setClickable(true);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSaveSentFolderClick(view);
                    }
                });
            }
            itemList.add(item);
        }
        // The reverse-order sync switch exists only for POP3 incoming accounts.
        if (account.isIncomingPop3() == true) {
            item = new SettingItem();
            item.setType(SettingViewType.SWITCH_R);
            item.setKey(getResource().getString(R.string.setting_account_pop3_sync_order_reverse)); // pop3
                                                                                                    // 역순
                                                                                                    // 동기화

            item.setChecked(account.getSettings().isReverseOrderForPOP3());
            item.setEnabled(true);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReverseOrderClick(view);
                }
            });
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_16);
            itemList.add(item);
        }

        return itemList;
    }
    
    /**
     * The account and signature editors both start from an Activity; with any other Context the
     * click does nothing, not even the sendClick call.
     */
    private void onEditAccountClick(View view) {
        if (getContext() instanceof Activity) {
            sendClick("editAccountInfo");
            ActivityUtils.goAccountNameSetting((Activity) getContext(), account);
        }
    }
    
    private void onEditSignClick(View view) {
        if (getContext() instanceof Activity) {
            sendClick("editSignInfo");
            ActivityUtils.openSign((Activity) getContext(), account.getId());
        }
    }
    
    /**
     * Turning the switch off opens a chooser so another account can become the default sender;
     * turning it on makes this account the default at once and updates the drawn switch in place.
     */
    private void onDefaultSendClick(final View view) {
        if (account.isDefaultSend()) {
            sendClick("setDefaultSendAccount off");
            // The shared dialog field stops a second popup from opening over one still showing; in
            // that case the click is simply ignored.
            if (dialog == null || !dialog.isShowing()) {
                // 팝업
                NewPopupListAdapter adapter = new NewPopupListAdapter(getContext(), false);
                // Marks the row of the current default sender so the chooser opens with it
                // selected; the loop stops at the first match.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Account item = (Account) adapter.getItemRaw(i);
                    if (item != null && item.equals(AccountManager.getInstance().getDefaultSenderAccount())) {
                        adapter.setSelectedItemPosition(i);
                        break;
                    }
                }

                DialogInterface.OnClickListener listener = (dialog, which) -> onDefaultSendAccountChosen(adapter, dialog, which);
                dialog = new NewMailDialog.Builder(getContext())
                        .setTitle(getResource().getString(R.string.setting_account_default_send_popup_title))
                        .setNegativeButton()
                        .setAdapterWithCancelButton(adapter, listener)
                        .createAccountChooseDialog();
                dialog.show();
                return;
            }

        } else {
            sendClick("setDefaultSendAccount on");
            // Each row view carries its SettingItem as its tag, which is how the handler finds the
            // item to update.
            SettingItem item = (SettingItem) view.getTag();
            if (!account.isDefaultSend()) {
                // Inside this branch the account is not the default, so checked is always true
                // here.
                boolean checked = !account.isDefaultSend();
                EnvManager.getInstance().setDefaultSendAccountID(account.getId());
                item.setChecked(checked);
                // updateSwitch changes the switch that is already drawn instead of rebuilding the
                // whole list.
                updateSwitch(item.getView(), checked);
            }
        }
    }
    
    /**
     * The local account shadows the field: it is the account picked in the chooser, which can be a
     * different one. A null pick changes nothing; otherwise the full rebuild refreshes this
     * account's switch, which shows off when another account was chosen.
     */
    private void onDefaultSendAccountChosen(NewPopupListAdapter adapter, DialogInterface dialog, int which) {
        Account account = adapter.getAccountItem(which);
        if (account != null) {
            EnvManager.getInstance().setDefaultSendAccountID(account.getId());
            updateItem();
        }
    }
    
    /**
     * Flips the value from the stored setting rather than from the row's checked flag, writes it
     * back, then copies it to the row and to its drawn switch.
     */
    private void onSaveSentFolderClick(View view) {
        SettingItem item = (SettingItem) view.getTag();
        boolean checked = !account.getSettings().isSaveSentFolder();
        account.getSettings().setSaveSentFolder(checked);
        item.setChecked(checked);
        LogUtils.v(TAG, "[check debug]" + item.getKey() + " view:" + item.getView());
        updateSwitch(item.getView(), checked);
    }
    
    /**
     * Unlike the sent-folder switch, this one flips the row's own checked flag first, copies it
     * into the settings, and redraws through notifyDataSetChanged.
     */
    private void onReverseOrderClick(View view) {
        SettingItem item = (SettingItem) view.getTag();
        item.setChecked(!item.isChecked());
        account.getSettings().setReverseOrderForPOP3(item.isChecked());
        notifyDataSetChanged();
    }
    
    /**
     * Measures a name in width units: each char below 128 counts 1 and every other char counts 2.
     * For example "Work" is 4 and "Work" followed by two Korean syllables is 8; since the folder
     * dialog rejects anything over 30, at most 30 ASCII chars or 15 wider chars fit.
     */
    private static int calcTextWidth(String string) {
        int len = 0;
        int strLen = string.length();
        for (int i = 0; i < strLen; i++) {
            if (string.charAt(i) < 128) {
                len++;
            } else {
                len += 2;
            }
        }
        LogUtils.v(TAG, "len:" + len);
        return len;
    }

    /**
     * Loads the account's folders from FolderDAO and orders them in four buckets: inbox and Daum
     * self folders, user folders, archive folders and those for which isCafeInvoceScrapFolder
     * holds, then drafts, Daum spam and optionally trash. Folders that fit no bucket are left out.
     * Example: Inbox, Trash, a user folder Project and Drafts with excludeTrash true give Inbox,
     * Project, Drafts.
     */
    private List<SFolder> getSelectableFolders(boolean excludeTrash) {
        List<SFolder> folders = FolderDAO.getInstance().getFolders(getContext(), account);
        List<SFolder> sortedFolders = new ArrayList<>();
        // 기본 폴더
        List<SFolder> defaultFolder = new ArrayList<SFolder>();
        // 사용자가 만든 폴더
        List<SFolder> userFolder = new ArrayList<SFolder>();
        // Archive 폴더
        List<SFolder> archiveFolder = new ArrayList<SFolder>();
        List<SFolder> etcFolder = new ArrayList<SFolder>();

        // The checks run in order, so a folder that passes isCafeInvoceScrapFolder lands in the
        // archive bucket even when it is also a UserFolder.
        for (SFolder folder : folders) {
            if (folder instanceof InboxFolder || folder instanceof DaumSelfFolder) {
                defaultFolder.add(folder);
            } else if (SFolderUtils.isCafeInvoceScrapFolder(folder.getFolderId()) || folder instanceof ArchiveFolder) {
                archiveFolder.add(folder);
            } else if(folder instanceof UserFolder) {
                userFolder.add(folder);
            } else if (folder instanceof DraftsFolder || folder instanceof DaumSpamFolder || (!excludeTrash && folder instanceof TrashFolder)) {
                etcFolder.add(folder);
            }
        }

        // Within a bucket the folders keep the order FolderDAO returned; only the order of the
        // buckets is fixed here.
        sortedFolders.addAll(defaultFolder);
        if (userFolder.size() > 0) {
            sortedFolders.addAll(userFolder);
        }
        if (archiveFolder.size() > 0) {
            sortedFolders.addAll(archiveFolder);
        }
        if (etcFolder.size() > 0) {
            sortedFolders.addAll(etcFolder);
        }
        return sortedFolders;
    }

    // 폴더 생성

    private void onCreateFolderClick(final String[] folderName, final TextWatcher textWatcher, final Activity a, View v) {
        sendClick("createFolder");
        folderName[0] = "";

        MailApplication.getInstance().getApplicationHandler().post(() -> showCreateFolderDialog(textWatcher, folderName, a));
    }

    /**
     * Built with doNotAutoDismiss, so handleCreateFolderConfirm decides when the dialog closes;
     * the input filter blocks surrogate chars as they are typed, and the show listener focuses the
     * text field.
     */
    private void showCreateFolderDialog(TextWatcher textWatcher, String[] folderName, Activity a) {
        DialogInterface.OnClickListener listener = (dialog, which) -> handleCreateFolderConfirm(folderName, a, dialog, which);
        InputFilter inputFilter = AccountSettingAdapter::filterFolderName;
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(getResource().getString(R.string.setting_view_create_new_folder))
                .setPositiveButton()
                .setNegativeButton()
                .setTextListener(textWatcher)
                .setOnButtonClickListener(listener)
                .doNotAutoDismiss(true)
                .createNewFolderPopup(inputFilter);
        dialog.setOnShowListener(this::onCreateFolderDialogShow);
        dialog.show();
    }

    /**
     * Checks the typed name in three steps and returns on the first failure with the dialog still
     * open, showing a snackbar on the dialog's window: empty or blank, a forbidden char, then a
     * width over 30. Only a name that passes all three reaches the database, and from that point
     * the dialog is dismissed whatever the outcome.
     */
    private void handleCreateFolderConfirm(String[] folderName, Activity activity, DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LogUtils.d("TEST", "------- BUTTON_POSITIVE  edit text  : " + folderName[0]);
            if (TextUtils.isEmpty(folderName[0]) || TextUtils.isEmpty(folderName[0].trim())) {
                MailSnackbar.getInstance().makeSnackbar(getContext(), dialog.getWindow().getDecorView(), getContext().getString(R.string.setting_view_error_folder_name_is_empty), null, 1, null).show();
                return;
            }

            // 폴더 이름에 쓸 수 없는 문자
            String name = folderName[0];
            // Any of these nine chars rejects the name, for example "a/b" or "notes?".
            if (name == null || name.contains("\"") || name.contains("\\") || name.contains("/") || name.contains(":")
                    || name.contains("*") || name.contains("?") || name.contains("<") || name.contains(">") || name.contains("|")) {
                MailSnackbar.getInstance().makeSnackbar(getContext(), dialog.getWindow().getDecorView(), getContext().getString(R.string.setting_view_error_folder_name_has_not_support_character),
                        null, 1, null).show();
                return;
            }

            // Width is measured on the untrimmed text while the folder is created from the trimmed
            // one, so leading and trailing spaces still count toward the 30 units.
            if (calcTextWidth(folderName[0]) > 30) {
                MailSnackbar.getInstance().makeSnackbar(getContext(), dialog.getWindow().getDecorView(), getContext().getString(R.string.setting_view_error_folder_name_is_too_long), null,
                        1, null).show();
                return;
            }

            // The folder row and its history entry are written through the same writable database,
            // obtained from HistoryDAO.
            SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(getContext());
            try {
                Activity a = (Activity) getContext();
                // createFolder stores a UserFolder locally; a name that is already taken ends in
                // SQLiteConstraintException, reported below as a duplicate.
                final SFolder folder = SFolderUtils.createFolder(db, account.getId(), folderName[0].trim(), UserFolder.class);
                if (folder != null) {
                    LoadingDialog.showLoading(a);
                    // The history entry records the creation so requestHistorySync can send it to
                    // the server; the loading dialog stays up until one of the two callbacks runs.
                    HistoryDAO.getInstance().insertHistory(db, new SHistory(folder, 101));
                    MailSyncHandler.getInstance().requestHistorySync(account.getId(), new HistorySyncCallback() {

                        @Override
                        public void onSuccess() {
                            LoadingDialog.hideLoading();
                            MailSnackbar.getInstance().snackbar(a, getContext().getString(R.string.setting_view_success_create_folder), null, 0, null);
                        }

                        @Override
                        public void onFail(long opResult) {
                            LoadingDialog.hideLoading();
                            // When the server step fails, the local folder row is deleted so the
                            // folder list does not keep a folder the server never created.
                            FolderDAO.getInstance().delete(getContext(), folder.getId());
                            MailSnackbar.getInstance().snackbar(a, getContext().getString(R.string.setting_view_fail_create_folder), null, 1, null);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A constraint failure gets the duplicate-name message; every other exception gets
                // the generic creation failure message.
                if (e instanceof SQLiteConstraintException) {
                    MailSnackbar.getInstance().snackbar(activity, getContext().getString(R.string.setting_view_error_foldername_duplicated), null, 1, null);
                } else {
                    MailSnackbar.getInstance().snackbar(activity, getContext().getString(R.string.setting_view_fail_create_folder), null, 1, null);
                }
            } finally {
                // Runs after success and after failure alike, so once validation has passed the
                // dialog always closes.
                dialogInterface.dismiss();
            }

        } else {
            LogUtils.d("TEST", "------- BUTTON_NEGATIVE  ");
            dialogInterface.dismiss();
        }
    }

    // 서로게이트 문자(이모지 등) 입력 차단
    private static CharSequence filterFolderName(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type == 19) {
                return "";
            }
        }
        return null;
    }

    /**
     * Reads the EditText from the dialog field rather than from the argument, moves the cursor to
     * the end, and raises the keyboard after a 400 ms delay.
     */
    private void onCreateFolderDialogShow(DialogInterface dialog) {
        final EditText editText = (EditText)this.dialog.findViewById(R.id.create_folder_edit);
        if (editText != null) {
            editText.postDelayed(() -> showFolderNameKeyboard(editText), 400);
            editText.setSelection(editText.getText().length());
        }
    }

    private void showFolderNameKeyboard(EditText editText) {
        SettingUtils.showKeyboard(getContext(), editText);
    }

    // 읽지 않은 편지함
    private void onUnreadFolderClick(List<SFolder> selectedFolders, View v) {
        final NewPopupListAdapter adapter = new NewPopupListAdapter(getContext(), getSelectableFolders(false));
        sendClick("folderUnread");
        DialogInterface.OnClickListener listener = (dialog, which) -> toggleUnreadFolderChecked(adapter, selectedFolders, dialog, which);

        MailApplication.getInstance().getApplicationHandler().post(() -> showUnreadFolderDialog(adapter, listener, selectedFolders));
    }

    /**
     * Each tap moves one folder into or out of the shared selection and mirrors that on its
     * checkbox, so tapping the same row twice leaves it unselected.
     */
    private static void toggleUnreadFolderChecked(NewPopupListAdapter adapter, List<SFolder> selectedFolders, DialogInterface dialog, int which) {
        final SFolder folder = (SFolder)adapter.getItemRaw(which);
        boolean checked;
        if (selectedFolders.contains(folder)) {
            selectedFolders.remove(folder);
            checked = false;
        } else {
            selectedFolders.add(folder);
            checked = true;
        }

        adapter.setCheckboxChecked(which, checked);
    }

    /**
     * The multi-choice popup does not close by itself: the positive button goes to
     * markUnreadFoldersSeen, and any dismissal clears both the selection list and the adapter's
     * checks so the next opening starts empty.
     */
    private void showUnreadFolderDialog(NewPopupListAdapter adapter, DialogInterface.OnClickListener listener, final List<SFolder> selectedFolders) {
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(getResource().getString(R.string.setting_view_unread_folder))
                .setAdapterWithCancelButton(adapter, listener)
                .setPositiveButton()
                .setOnButtonClickListener((dialog, which) -> markUnreadFoldersSeen(selectedFolders, dialog, which))
                .doNotAutoDismiss(true)
                .createMultiChoiceListPopup();
        dialog.setOnDismissListener(dialog -> clearUnreadSelection(selectedFolders, adapter, dialog));
        dialog.show();
    }

    /**
     * With nothing selected, the positive button only shows a snackbar on the dialog and keeps it
     * open. Otherwise one Observable is made per folder, subscribed on MailThreadPool and observed
     * on the main thread, so the subscriber below runs its UI work on the main thread.
     */
    private void markUnreadFoldersSeen(final List<SFolder> folders, DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (folders.size() > 0) {
                List<Observable> observables = new ArrayList<>();
                for (final SFolder folder : folders) {
                    final Observable o = Observable.create(s -> markFolderSeen(folder, s))
                            .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                            .observeOn(AndroidSchedulers.mainThread());

                    observables.add(o);
                }

                // Folds the list pairwise into one merged Observable: folders A, B and C become
                // mergeDelayError(mergeDelayError(A, B), C).
                Observable<Object> ob = null;
                for (Observable o : observables) {
                    if (ob == null) {
                        ob = o;
                    } else {
                        // With mergeDelayError, every folder runs to its end and any errors are
                        // delivered together after all have finished. failCount therefore reaches
                        // at most 1, while every success is counted.
                        ob = Observable.mergeDelayError(ob, o);
                    }
                }
                if (ob != null) {
                    // The loading dialog is raised before subscribing and hidden only in
                    // onAllDone.
                    LoadingDialog.showLoading(getContext());
                    ob.subscribe(new Subscriber<Object>() {
                        // successCount grows with each onNext, one per folder whose server call
                        // and local seen update both went through; a folder whose later local
                        // steps fail adds an error as well.
                        int successCount = 0;
                        int failCount = 0;
                        // One shared runnable, so the remove-then-post pair in onCompleted and
                        // onError leaves at most one onAllDone pending, run 1 second after the
                        // terminal event.
                        Runnable finishRunnable = this::onAllDone;

                        @Override
                        public void onCompleted() {
                            final Handler handler = MailApplication.getInstance().getApplicationHandler();
                            handler.removeCallbacks(finishRunnable);
                            handler.postDelayed(finishRunnable, 1000);
                        }

                        @Override
                        public void onError(Throwable e) {
                            failCount++;
                            LogUtils.exception(TAG, e.getMessage(), e);
                            final Handler handler = MailApplication.getInstance().getApplicationHandler();
                            handler.removeCallbacks(finishRunnable);
                            handler.postDelayed(finishRunnable, 1000);
                        }

                        private void onAllDone() {
                            LoadingDialog.hideLoading();
                            // Chooses the message from the two counters: 3 folders with 2
                            // successes and an error give successCount 2 and failCount 1, so the
                            // partial message; no success at all gives the failure message.
                            if(successCount > 0 && failCount == 0) {
                                MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_folder_unread_success), null, 0, null);
                            } else if(successCount > 0 && failCount > 0) {
                                MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_folder_unread_success_partial), null, 0, null);
                            } else {
                                MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_folder_unread_fail), null, 1, null);
                            }
                            // The unread total is refreshed off the main thread, and only when at
                            // least one folder changed.
                            if(successCount > 0) {
                                MailThreadPool.getPool().execute(this::refreshUnreadCount);
                            }
                        }

                        @Override
                        public void onNext(Object obj) {
                            successCount++;
                        }

                        private void refreshUnreadCount() {
                            try {
                                // Asks for one item of the UNREAD list starting at 0 just to read
                                // its total, which is stored as the special folder count.
                                ListRspType result = CinnamonAPIManager.getInstance().list(account, "UNREAD", 0, 1);
                                account.getSettings().setSpecialFolderTotalCount("UNREAD", (int) result.getTotal());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The count update is posted back to the application handler even when
                            // the request failed, so the app's count is recomputed from what is
                            // stored.
                            MailApplication.getInstance().getApplicationHandler().post(this::updateCountAndNotify);
                        }

                        private void updateCountAndNotify() {
                            MailApplication.getInstance().updateCount(account);
                        }
                    });
                } else {
                    MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_select_mailbox_none), null, 0, null);
                }
                // Closes the popup right after subscribing; the jobs and their result snackbar
                // carry on without it.
                dialogInterface.dismiss();
            } else {
                MailSnackbar.getInstance().makeSnackbar(getContext(), dialog.getWindow().getDecorView(), getContext().getString(R.string.setting_select_mailbox_none), null, 0, null).show();
            }

        } else {
            dialogInterface.dismiss();
        }
    }

    /**
     * Dismiss handler for the unread popup; clearing here resets the selection however the popup
     * was closed.
     */
    private static void clearUnreadSelection(List<SFolder> selectedFolders, NewPopupListAdapter adapter, DialogInterface dialog) {
        selectedFolders.clear();
        adapter.clearChecked();
    }

    /**
     * Same flow as the unread action, but trash is left out of the choices and the row's own
     * selection list is used; it sends the same click label "folderUnread".
     */
    private void onTrashUnreadClick(List<SFolder> folders, View v) {
        final NewPopupListAdapter adapter = new NewPopupListAdapter(getContext(), getSelectableFolders(true));
        sendClick("folderUnread");

        DialogInterface.OnClickListener listener = (dialog, which) -> toggleTrashFolderChecked(adapter, folders, dialog, which);
        MailApplication.getInstance().getApplicationHandler().post(() -> showTrashUnreadDialog(adapter, listener, folders));
    }

    /**
     * Flips one folder in or out of the trash selection and mirrors it on the checkbox, like the
     * unread toggle.
     */
    private static void toggleTrashFolderChecked(NewPopupListAdapter adapter, List<SFolder> folders, DialogInterface dialog, int which) {
        final SFolder folder = (SFolder)adapter.getItemRaw(which);
        boolean checked;
        if (folders.contains(folder)) {
            folders.remove(folder);
            checked = false;
        } else {
            folders.add(folder);
            checked = true;
        }

        adapter.setCheckboxChecked(which, checked);
    }

    /**
     * The positive button goes to trashUnreadFolders, and any dismissal empties the selection and
     * the adapter's checks.
     */
    private void showTrashUnreadDialog(NewPopupListAdapter adapter, DialogInterface.OnClickListener listener, final List<SFolder> folders) {
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(getResource().getString(R.string.setting_view_trash_unread_folder))
                .setAdapterWithCancelButton(adapter, listener)
                .setPositiveButton()
                .setOnButtonClickListener((dialog, which) -> trashUnreadFolders(folders, dialog, which))
                .doNotAutoDismiss(true)
                .createMultiChoiceListPopup();
        dialog.setOnDismissListener(dialog -> clearTrashSelection(folders, adapter, dialog));
        dialog.show();
    }

    /**
     * Mirrors markUnreadFoldersSeen, except that each job moves the folder's unread mail to trash
     * and a success triggers a folder list sync instead of an unread total query.
     */
    private void trashUnreadFolders(final List<SFolder> folders, DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            if (folders.size() > 0) {
                List<Observable> observables = new ArrayList<>();

                for (final SFolder folder : folders) {
                    final Observable o = Observable.create(s -> trashFolderUnread(folder, s))
                            .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                            .observeOn(AndroidSchedulers.mainThread());

                    observables.add(o);
                }

                Observable<Object> ob = null;
                for (Observable o : observables) {
                    if (ob == null) {
                        ob = o;
                    } else {
                        // Errors are held back until every folder job has ended, so this
                        // subscriber also receives at most one onError.
                        ob = Observable.mergeDelayError(ob, o);
                    }
                }
                if (ob != null) {
                    LoadingDialog.showLoading(getContext());
                    ob.subscribe(new Subscriber<Object>() {
                        int successCount = 0;
                        int failCount = 0;
                        Runnable finishRunnable = this::onAllDone;

                        @Override
                        public void onCompleted() {
                            final Handler handler = MailApplication.getInstance().getApplicationHandler();
                            handler.removeCallbacks(finishRunnable);
                            handler.postDelayed(finishRunnable, 1000);
                        }

                        @Override
                        public void onError(Throwable e) {
                            failCount++;
                            LogUtils.exception(TAG, e.getMessage(), e);
                            final Handler handler = MailApplication.getInstance().getApplicationHandler();
                            handler.removeCallbacks(finishRunnable);
                            handler.postDelayed(finishRunnable, 1000);
                        }

                        private void onAllDone() {
                            LoadingDialog.hideLoading();
                            if (successCount > 0 && failCount == 0) {
                                MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_folder_trash_unread_success), null, 0, null);
                            } else if (successCount > 0 && failCount > 0) {
                                MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_folder_trash_unread_success_partial), null, 0, null);
                            } else {
                                MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_folder_trash_unread_fail), null, 1, null);
                            }
                            if (successCount > 0) {
                                // After any success the folder list is synced, and counts are
                                // updated only when the sync reports a message whose what is 2.
                                MailSyncHandler.getInstance().requestFolderListSync(account.getId(), this::handleFolderListMessage);
                            }
                        }

                        private void handleFolderListMessage(Message msg) {
                            if (msg.what == 2) {
                                MailApplication.getInstance().getApplicationHandler().post(this::updateCountAndNotify);
                            }
                        }

                        @Override
                        public void onNext(Object obj) {
                            successCount++;
                        }

                        private void updateCountAndNotify() {
                            MailApplication.getInstance().updateCount(account);
                        }
                    });
                } else {
                    MailSnackbar.getInstance().snackbar((Activity) getContext(), getContext().getString(R.string.setting_select_mailbox_none), null, 0, null);
                }
                dialogInterface.dismiss();
            } else {
                MailSnackbar.getInstance().makeSnackbar(getContext(), dialog.getWindow().getDecorView(), getContext().getString(R.string.setting_select_mailbox_none), null, 0, null).show();
            }

        } else {
            dialogInterface.dismiss();
        }
    }

    /**
     * Dismiss handler for the trash popup; it resets the selection however the popup was closed.
     */
    private static void clearTrashSelection(List<SFolder> folders, NewPopupListAdapter adapter, DialogInterface dialog) {
        folders.clear();
        adapter.clearChecked();
    }

    // 시작폴더
    private void onStartFolderClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        DialogInterface.OnClickListener listener = (dialog, which) -> onStartFolderSelected(dialog, which);

        NewPopupListAdapter adapter = new NewPopupListAdapter(getContext(), startFolderNames);
        adapter.setSelectedItemPosition(account.getSettings().getDefaultStartFolder());
        MailApplication.getInstance().getApplicationHandler().post(() -> showStartFolderDialog(adapter, listener));
    }
    
    /**
     * The tapped position is stored unchanged, so positions in startFolderNames and the start
     * folder setting must line up; the rebuild then shows the new description.
     */
    private void onStartFolderSelected(DialogInterface dialog, int which) {
        account.getSettings().setDefaultStartFolder(which);
        updateItem();
        sendClick("startFolder " + which);
    }

    private void showStartFolderDialog(NewPopupListAdapter adapter, DialogInterface.OnClickListener listener) {
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(getResource().getString(R.string.setting_view_start_folder))
                .setAdapterWithCancelButton(adapter, listener)
                .createLongListPopup();
        dialog.show();
    }

    /**
     * Runs on a MailThreadPool thread: marks the folder seen on the server, emits the local
     * updateSeen result as the success signal, then zeroes the unread count and saves the folder
     * through FolderDAO and updateFolderLocal. synchronized(this) makes the selected folders' jobs
     * run one after another even though each is subscribed on the pool. onCompleted is called from
     * finally, after onError as well.
     */
    private void markFolderSeen(SFolder folder, Subscriber s) {
        try {
            synchronized (this) {
                CinnamonAPIManager.getInstance().seenFolder(account, folder.getFolderId());
                s.onNext(MessageDAO.getInstance().updateSeen(getContext(), account.getId(), folder.getId()));
                folder.setUnreadCount(0);
                FolderDAO.getInstance().updateFolder(getContext(), folder);
                CinnamonAPIManager.updateFolderLocal(account, folder);
            }
        } catch (Exception e) {
            s.onError(e);
        } finally {
            s.onCompleted();
        }
    }

    /**
     * Same pattern for moving unread mail to trash: the server call first, then the local
     * trashUnread result as the emitted item, both under the same lock.
     */
    private void trashFolderUnread(SFolder folder, Subscriber s) {
        try {
            synchronized (this) {
                CinnamonAPIManager.getInstance().trashUnread(account, folder.getFolderId());
                s.onNext(MessageDAO.getInstance().trashUnread(getContext(), account.getId(), folder.getId()));
            }
        } catch (Exception e) {
            s.onError(e);
        } finally {
            s.onCompleted();
        }

    }

    /* 계정 동기화 */
    private void addingSyncAccountSetting() {
        List<SettingItem> itemList = new ArrayList<SettingItem>();
        SettingItem item = null;

        {
            item = new SettingItem();
            item.setType(SettingViewType.HEADER_THICK);
            item.setKey(headerKeys[2]);
            item.setHeight(13);
            itemList.add(item);

        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_6);
            itemList.add(item);
        }

        // The data usage row exists only for Daum accounts.
        if (MailServiceProvider.DAUM == account.getServiceProvider()) {
            item = new SettingItem();
            item.setType(SettingViewType.ONE_LINE);
            item.setKey(getResource().getString(R.string.setting_data_usage));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDataUsageClick(view);
                }
            });
            itemList.add(item);
        }

        {
            syncIntervalOptions = getResource().getStringArray(R.array.setting_sync_interval);
            // The interval type is used directly as an index, so it must lie within the bounds of
            // the sync interval array.
            int syncIndex = account.getSettings().getSyncIntervalTypeForSetting();
            item = new SettingItem();
            item.setType(SettingViewType.TWO_LINE);
            item.setKey(getResource().getString(R.string.setting_data_sync_duration));
            item.setDesc(syncIntervalOptions[syncIndex]);

            // While push is available and IMAP push is on, the interval row is greyed out; it
            // still gets a listener, so its handler also returns early in that state.
            if (account.isPushEnabled() && account.getSettings().isUseImapPush()) {
                item.setEnabled(false);
                item.setClickable(false);
            } else {
                item.setEnabled(true);
                item.setClickable(true);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSyncIntervalClick(view);
                }
            });
            // list holds only the earlier sections at this point, so list.size() plus the rows
            // gathered so far is where this row lands after the addAll below. Example: 9 rows
            // already in list and 3 in itemList give position 12.
            syncIntervalItemIndex = list.size() + itemList.size();
            itemList.add(item);
        }

        // The IMAP push switch is offered only when the account supports push.
        if (account.isPushEnabled()) {
            LogUtils.d("IMAP_PUSH", "push enable add icon");
            item = new SettingItem();

            item.setType(SettingViewType.SWITCH_R);
            item.setKey(getResource().getString(R.string.setting_imap_push));
            item.setChecked(account.getSettings().isUseImapPush());
            item.setEnabled(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeaderBlankClick(view);
                }
            });
            itemList.add(item);
        }

        // POP3 에서는 계정 동기 폴더가 없다.
        if (account.isIncomingPop3() == false) {
            item = new SettingItem();
            item.setType(SettingViewType.TWO_LINE);
            item.setKey(getResource().getString(R.string.setting_sync_folder));
            item.setDesc(getResource().getString(R.string.setting_sync_folder_desc));

            // Greyed out under the same condition as the interval row; resetClickBlock repeats the
            // check because the listener is still attached.
            if(account.isPushEnabled() && account.getSettings().isUseImapPush()){
                item.setEnabled(false);
                item.setClickable(false);
            }else{
                item.setEnabled(true);
                item.setClickable(true);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetClickBlock(view);
                }
            });

            // Recorded the same way as the interval row's position, from the rows already in list
            // plus those gathered in this section.
            syncFolderItemIndex = list.size() + itemList.size();
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_16);
            itemList.add(item);
        }

        list.addAll(itemList);
    }
    
    /**
     * Opens the Daum quota screen only from an Activity; with any other Context the click is
     * ignored.
     */
    private void onDataUsageClick(View view) {
        if (getContext() instanceof Activity) {
            ActivityUtils.openDaumQuota((Activity) getContext(), account);
        }
    }
    
    /**
     * Two guards: the row is inert while IMAP push is active, and no second popup opens over one
     * still showing. The loop copies the labels and finds the preselected position by comparing
     * text with the label at the stored index, so if two labels were equal the later one would be
     * marked.
     */
    private void onSyncIntervalClick(View view) {
        if (account.isPushEnabled() && account.getSettings().isUseImapPush()){
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        int selectedIndex = -1;
        String[] localOptions = new String[syncIntervalOptions.length];
        int oldIndex = account.getSettings().getSyncIntervalTypeForSetting();
        for (int i = 0; i < syncIntervalOptions.length; i++) {
            localOptions[i] = syncIntervalOptions[i];
            if (localOptions[i].equals(syncIntervalOptions[oldIndex])) {
                selectedIndex = i;
            }
        }

        DialogInterface.OnClickListener listener = (dialog, which) -> onSyncIntervalSelected(dialog, which);

        NewPopupListAdapter adapter = new NewPopupListAdapter(getContext(), localOptions);
        adapter.setSelectedItemPosition(selectedIndex);

        MailApplication.getInstance().getApplicationHandler().post(() -> showSyncIntervalDialog(adapter, listener));
    }
    
    /**
     * Flips the stored IMAP push value rather than the row's flag and passes it to
     * onChangeImapPush together with the row taken from the view tag.
     */
    private void onHeaderBlankClick(View view) {
        boolean checked = !account.getSettings().isUseImapPush();
        sendClick("imapPush " + (checked ? "on" : "off"));
        onChangeImapPush((SettingItem) view.getTag(), checked);
    }
    
    /**
     * Opens the sync folder screen unless IMAP push is active; the cast requires the Context to be
     * an Activity.
     */
    private void resetClickBlock(View view) {
        if(account.isPushEnabled() && account.getSettings().isUseImapPush()){
            return;
        }
        ActivityUtils.openSyncFolderSetting((Activity) getContext(), account.getId());
    }
    
    /* 환경 설정*/
    private void addingSettingAccountSetting() {
        List<SettingItem> itemList = new ArrayList<SettingItem>();
        SettingItem item = null;

        {
            item = new SettingItem();
            item.setType(SettingViewType.HEADER_THICK);

            item.setKey(headerKeys[3]);
            item.setHeight(13);

            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_6);
            itemList.add(item);
        }

        if (account.isIncomingCinnamon() == true || (account.getServiceProvider() == MailServiceProvider.GMAIL && MailSecurity.OAUTH2.getValue().equals(account.getIncomingSecurity()))) {
            item = new SettingItem();
            item.setType(SettingViewType.TWO_LINE);

            // The row starts with no arrow, no description and no click handling; the connection
            // test below fills these in once it finishes.
            item.setKey(getResource().getString(R.string.setting_account_logininfo));
            item.setShowArrow(false);
            item.setClickable(false);

            itemList.add(item);
            
            {
                // Fixed references for the callback: item2 is the row of this build, and account
                // is the account that was current when the section was built.
                final SettingItem item2 = item;
                final Account account = this.account;
                // A connection test starts every time this section is built; its result arrives
                // later, updates item2 and calls notifyDataSetChanged.
                new ProviderConnectionTestCommand(getContext()).setParams(account, true, false).setCallback(new CommandCallback() {
                    @Override
                    public void success(Object o) {
                        final ProviderConnectionTestCommand.ClientConnectionResult result = (ProviderConnectionTestCommand.ClientConnectionResult) o;
                        if (result.isSuccess()) {
                            // Daum shows the login ID formatted by LoginUtil; other providers show
                            // the email address.
                            if (account.getServiceProvider() == MailServiceProvider.DAUM) {
                                item2.setDesc(LoginUtil.getLoginIdForUi(account.getIncomingUserid()));
                            } else {
                                item2.setDesc(account.getEmail());
                            }
                            // A passing test cancels the notification whose id is the account id
                            // plus 1200.
                            NotificationHelperFactory.create().cancel(getContext().getApplicationContext(), (int) account.getId() + 1200);
                            notifyDataSetChanged();
                        } else {
                            LogUtils.e(TAG, "login check fail " + result.getType() + " message:" + result.getSubMessage());
                            // A failing test turns the row into a button with an arrow. Its
                            // description is the server's sub message only in debug builds for a
                            // Daum incoming auth failure with a non-empty sub message; otherwise
                            // it is the token failure text or the need-login text.
                            item2.setShowArrow(true);
                            item2.setClickable(true);
                            if(BuildSettings.getInstance().isDebug() && account.isDaum() && result.getType() == ProviderConnectionTestCommand.ClientConnectionResult.ClientConnectionResultType.FAIL_INCOMING_AUTH && TextUtils.isEmpty(result.getSubMessage()) == false) {
                                item2.setDesc(result.getSubMessage());
                            }else if(result.isTokenFail()) {
                                item2.setDesc("fail to regist token");
                            } else {
                                item2.setDesc(getContext().getResources().getString(R.string.need_login));
                            }
                            item2.setOnClickListener(view -> handleLoginInfoClick(result, account, view));
                            notifyDataSetChanged();
                        }
                    }
                    
                    // A token failure retries push token registration with the loading dialog
                    // shown while it runs. Other failures open the Daum login info screen with the
                    // password check ignored for now, or, for a non-Cinnamon account, Google web
                    // authentication.
                    private void handleLoginInfoClick(ProviderConnectionTestCommand.ClientConnectionResult result, Account account, View view) {
                        Activity a = (Activity) getContext();
                        if (result.isTokenFail() == true) {
                            PushManager.getInstance().processRegistgerTokenObservable(null, account).doOnSubscribe(this::showLoadingDialog).doOnTerminate(this::hideLoadingDialog).subscribe(this::onTokenUnregistered, this::logRegisterFailure);
                        } else {
                            if (account.isIncomingCinnamon() == true) {
                                MailApplication.getInstance().setIgnorePasswordTemporary(true);
                                SettingUtils.goDaumLoginInfo(a, account.getIncomingUserid());
                            } else {
                                ActivityUtils.goGoogleWebAuthCheck(a, account);
                            }
                        }
                    }
                    
                    private void showLoadingDialog() {
                        LoadingDialog.showLoading(getContext());
                    }
                    
                    private void hideLoadingDialog() {
                        LoadingDialog.hideLoading();
                    }
                    
                    // Rebuilds the rows only when the Context is a BaseFragmentActivity in the
                    // RESUMED state, posting the rebuild to the application handler.
                    private void onTokenUnregistered(Account account) {
                        if(BuildSettings.getInstance().isDebug()) {
                            LogUtils.v(TAG, "[PushRegi] unregisterToken " + account.getEmail() + " success");
                        }
                        if(getContext() != null && (getContext() instanceof BaseFragmentActivity)) {
                            BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
                            if (activity.getActivityState() == BaseFragmentActivity.ActivityState.RESUMED) {
                                MailApplication.getInstance().getApplicationHandler().post(this::refreshItems);
                            }
                        }
                    }
                    
                    private void refreshItems() {
                        AccountSettingAdapter.this.updateItem();
                    }
    
                    private void logRegisterFailure(Throwable t) {
                        LogUtils.exception("[PushRegi] register fail ", t);
                    }

                    @Override
                    public boolean failure(Exception error) {
                        LogUtils.exception("login check fail", error);
                        return true;
                    }

                    @Override
                    public void finish() {
                    }
                }).execute((FragmentActivity) getContext());
            }
            // A debug-only row flags Daum accounts whose push registration has not succeeded; it
            // shows text only and cannot be clicked.
            if(BuildSettings.getInstance().isDebug() && account.isDaum() && account.getSettings().getPushRegisterSuccess() == false) {
                SettingItem subItem = new SettingItem();
                subItem.setType(SettingViewType.ONE_LINE);
                subItem.setKey("푸시 등록 실패 상태");
                subItem.setShowArrow(false);
                subItem.setClickable(false);
    
                itemList.add(subItem);
            }
        } else {
            item = new SettingItem();
            item.setType(SettingViewType.ONE_LINE);
            item.setKey(getResource().getString(R.string.setting_account_incomming)); // 받는 서버 설정
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPadding16Click(view);
                }
            });
            itemList.add(item);

            item = new SettingItem();
            item.setType(SettingViewType.ONE_LINE);
            item.setKey(getResource().getString(R.string.setting_account_outcomming)); // 보내는 서버 설정
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPadding6Click((View) view);
                }
            });
            itemList.add(item);

        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_16);
            itemList.add(item);
        }

        list.addAll(itemList);
    }
    
    /**
     * Incoming server settings: IMAP accounts open the IMAP screen and every other account opens
     * the POP3 screen.
     */
    private void onPadding16Click(View view) {
        if (account.isIncomingImap()) {
            ActivityUtils.goAccountManualIMAPSetting((Activity) getContext(), account, true);
        } else {
            ActivityUtils.goAccountManualPOP3Setting((Activity) getContext(), account, true);
        }
    }
    
    /**
     * Outgoing server settings always open the SMTP screen.
     */
    private void onPadding6Click(View view) {
        ActivityUtils.goAccountManualSMTPSetting((Activity) getContext(), account, true);
    }

    /**
     * Positions from 1 up to the last option need confirmation in a second dialog before they
     * apply; position 0, or any position outside that range, is stored at once. Example: with five
     * options, 3 asks first and 0 applies immediately.
     */
    private void onSyncIntervalSelected(DialogInterface dialog, int which) {
        if ((which > 0) && (which < syncIntervalOptions.length)) {
            MailApplication.getInstance().getApplicationHandler().post(() -> showSyncConfirmDialog(which));
            
        } else {
            account.getSettings().setSyncIntervalType(which);
            updateItem();
        }
    }

    /**
     * Confirmation dialog; the chosen position is captured so applySyncInterval can store it after
     * the button press.
     */
    private void showSyncConfirmDialog(int which) {
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(R.string.setting_dialog_sync_title)
                .setMessage(R.string.setting_dialog_sync_message)
                .setSubMessage(R.string.setting_dialog_sync_submessage)
                .setDefaultButton()
                .setOnButtonClickListener((dialog, index) -> applySyncInterval(which, dialog, index))
                .create();
        dialog.show();
    }

    /**
     * Only the positive button stores the interval and rebuilds; any other button leaves the
     * setting as it was.
     */
    private void applySyncInterval(int which, DialogInterface dialog, int clicked) {
        if (clicked == DialogInterface.BUTTON_POSITIVE) {
            sendClick("setSyncTime " + which);
            account.getSettings().setSyncIntervalType(which);
            updateItem();
            
        }
    }

    /**
     * Choosing a row calls onSyncIntervalSelected with that row's position.
     */
    private void showSyncIntervalDialog(NewPopupListAdapter adapter, DialogInterface.OnClickListener listener) {
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(getResource().getString(R.string.setting_data_sync_duration))
                .setAdapterWithCancelButton(adapter, listener)
                .createSyncPopup();
        dialog.show();
    }

    /**
     * Turning IMAP push on disables the interval and sync folder rows and turning it off enables
     * them again, reaching them through the positions recorded in the last build. The interval
     * description is refreshed and the list redrawn, then the setting is stored and the switch
     * updated in place.
     */
    protected void onChangeImapPush(SettingItem item, boolean checked) {
        SettingItem dataSync = list.get(syncIntervalItemIndex);
        SettingItem syncFolder = list.get(syncFolderItemIndex);
        if(checked) {
            dataSync.setEnabled(false);
            dataSync.setClickable(false);

            syncFolder.setEnabled(false);
            syncFolder.setClickable(false);
        } else {
            dataSync.setEnabled(true);
            dataSync.setClickable(true);

            syncFolder.setEnabled(true);
            syncFolder.setClickable(true);
        }

        dataSync.setDesc(syncIntervalOptions[account.getSettings().getSyncIntervalTypeForSetting()]);
        notifyDataSetChanged();
        account.getSettings().setUseImapPush(checked);
        item.setChecked(checked);
        updateSwitch(item.getView(), checked);
    }

    /**
     * Folder section, titled by header index 1 and built only for non-POP3 accounts. Daum accounts
     * get the folder creation row and, when any selectable folder exists, the unread and trash
     * actions; every account that reaches here also gets the start folder row.
     */
    private void addingSyncFolderSetting()
    {
        List<SettingItem> itemList = new ArrayList<SettingItem>();
        SettingItem item = null;

        {
            item = new SettingItem();
            item.setType(SettingViewType.HEADER_THICK);
            item.setKey(headerKeys[1]);
            item.setHeight(13);
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_6);
            itemList.add(item);
        }

        // 부가 기능설정

        if (account.isDaum() == true) {
            item = new SettingItem();
            item.setType(SettingViewType.ONE_LINE);
            item.setKey(getResource().getString(R.string.setting_view_create_new_folder)); // 새로운
                                                                                           // 폴더
                                                                                           // 만들기
            final String[] folderName = new String[1];
            // folderName is a one-element array so this watcher and the click lambdas share the
            // typed text; afterTextChanged keeps slot 0 equal to the current field text.
            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    folderName[0] = s.toString();
                }
            };

            // The Activity cast happens while the row is built, so for Daum accounts this section
            // needs an Activity Context.
            final Activity a = (Activity) getContext();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCreateFolderClick(folderName, textWatcher, a, view);
                }
            });
            itemList.add(item);

            // Fetched with trash included only to decide whether the two folder actions appear;
            // each popup loads its own list when it opens.
            final List<SFolder> unreadSelectedFolders2 = getSelectableFolders(false);

            if (unreadSelectedFolders2.size() > 0) {
                // A fresh, empty selection list for each build, held by the row's listener across
                // openings of the popup.
                final List<SFolder> unreadSelectedFolders = new ArrayList<SFolder>();
                item = new SettingItem();
                item.setType(SettingViewType.ONE_LINE);
                item.setKey(getResource().getString(R.string.setting_view_unread_folder)); // 읽지
                                                                                           // 않은
                                                                                           // 편지함
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onUnreadFolderClick(unreadSelectedFolders, view);
                    }
                });
                itemList.add(item);
            }

            if (unreadSelectedFolders2.size() > 0) {
                final List<SFolder> unreadTrashSelectedFolders = new ArrayList<SFolder>();
                item = new SettingItem();
                item.setType(SettingViewType.ONE_LINE);
                item.setKey(getResource().getString(R.string.setting_view_trash_unread_folder));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTrashUnreadClick(unreadTrashSelectedFolders, view);
                    }
                });
                itemList.add(item);
            }
        }

        // POP3 에서는 시작 폴더가 없다
        if (account.isIncomingPop3() == false) {

            if (account.isDaum() == true) {
                // Daum accounts and other accounts use different arrays of start folder labels.
                startFolderNames = getResource().getStringArray(R.array.setting_start_folder_name_type_daum);
            } else {
                startFolderNames = getResource().getStringArray(R.array.setting_start_folder_name_type);
            }
            item = new SettingItem();
            item.setType(SettingViewType.TWO_LINE);
            item.setKey(getResource().getString(R.string.setting_view_start_folder));
            // The stored start folder index selects the label directly, so it must lie within the
            // array chosen above.
            item.setDesc(startFolderNames[account.getSettings().getDefaultStartFolder()]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStartFolderClick(view);
                }
            });
            itemList.add(item);
        }

        {
            item = new SettingItem();
            item.setType(SettingViewType.PADDING_16);
            itemList.add(item);
        }

        list.addAll(itemList);
    }
}
