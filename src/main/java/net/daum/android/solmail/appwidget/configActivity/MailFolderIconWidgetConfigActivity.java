/*
 * Lets the user set up a one-by-one icon widget before the launcher places it. It reads the widget
 * id from the launching intent, loads or creates a WidgetInfo for that id in WidgetPreference, and
 * shows two preview styles plus an account row and a folder row. After onCreate, tapping a preview
 * or picking an account or folder only changes mInfo in memory and refreshes the preview views.
 * The Done action renders the widget through MailWidgetProviderOneByOne, saves mInfo and returns
 * RESULT_OK. The preview and row views are set up only when onCreate resolves both an account and
 * a folder, and the pickers and selection handlers use them.
 */
package net.daum.android.solmail.appwidget.configActivity;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.TranslateBaseActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.appwidget.MailWidgetProviderOneByOne;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.appwidget.data.WidgetInfo;
import net.daum.android.solmail.appwidget.data.WidgetPreference;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;

public class MailFolderIconWidgetConfigActivity extends TranslateBaseActivity implements View.OnClickListener {

    private static String logTag = MailListWidgetConfigActivity.class.getSimpleName();
    /**
     * Stays INVALID_APPWIDGET_ID unless the intent extras carry an id; onCreate stops early in
     * that case, so everything after it works with a real id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    TextView folderNameView;
    TextView accountNameView;
    RelativeLayout accountSettingItem;
    RelativeLayout folderSettingItem;
    protected Dialog dialog;
    View folderItemIcon;
    /**
     * Widget settings being edited, holding the account id, folder id and icon type; handlers
     * change it in place, and only the Done action writes it back, apart from the defaults saved
     * on first open.
     */
    protected WidgetInfo mInfo;
    Unbinder binding;
    TextView previewFolderName1;
    TextView previewUnreadCount1;
    TextView previewFolderName2;
    TextView previewUnreadCount2;


    @BindView(R.id.action) TextView mAction;
    @BindView(R.id.prev_icon) ImageView mPrevIcon;
    @BindView(R.id.preview_layer_style_1) LinearLayout mPreviewLayer1;
    @BindView(R.id.preview_layer_style_2) LinearLayout mPreviewLayer2;
    @BindView(R.id.preview_setting_item_layer) LinearLayout mPreviewSettingLayer;
    @BindView(R.id.title_layer) View mTitleLayer;
    @BindView(R.id.title) TextView mTitle;

    @Override
    public int[] getTranslate() {
        return new int[0];
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the view layout resource to use.
        setContentView(R.layout.activity_mail_icon_widget_config);
        binding = ButterKnife.bind(this);

        // Set before anything else so that any early exit, including the user leaving the screen,
        // reports a cancelled configuration and the host does not add the widget.
        setResult(RESULT_CANCELED);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            return;
        }

        // With no accounts there is nothing to pick, so a hint toast is shown and the activity
        // finishes.
        if (AccountManager.getInstance().getAccounts().size() <= 0) {
            MailToast.makeText(getApplicationContext(), R.string.widget_login_help_first, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mInfo = WidgetPreference.getWidgetInfo(this, WidgetPreference.WidgetType.ONE_BY_ONE, appWidgetId);
        // No saved settings for this widget id yet: default to the current account and its default
        // folder with icon type 0, and persist that at once.
        if (mInfo == null) {
            Account account = AccountManager.getInstance().getAccount();

            SFolder folder = WidgetUtils.getDefaultFolder(this, account);
            if (folder == null) {
                setResult(RESULT_CANCELED);
                return;
            }
            // A combined account stores the fixed folder id 100002 rather than the default
            // folder's id; the folder is still looked up first so a missing default cancels.
            if (account.isCombined()) {
                mInfo = new WidgetInfo(appWidgetId, 0, account.getId(), 100002L, 0);
            } else {
                mInfo = new WidgetInfo(appWidgetId, 0, account.getId(), folder.getId(), 0);
            }
            WidgetPreference.saveWidgetInfo(this, WidgetPreference.WidgetType.ONE_BY_ONE, appWidgetId, mInfo);
        }

        // Both are re-resolved from mInfo, so saved settings and newly created defaults take the
        // same path.
        Account account = AccountManager.getInstance().getAccount(mInfo.getAccountId());
        SFolder folder = WidgetUtils.getFolderForWidget(this, account, mInfo.getFolderId());

        // Without an account or a folder none of the previews or rows are built, and the result
        // stays cancelled.
        if (folder == null || account == null) {
            setResult(RESULT_CANCELED);
        } else {
            // Each preview style is inflated against its own layer, centred and added by hand; its
            // folder-name and unread-count TextViews are kept so bindFolderViews can update both
            // previews together.
            LinearLayout layout = (LinearLayout) MailLayoutInflater.inflate(this, R.layout.widget_icon_type_layout,
                    mPreviewLayer1, false);
            layout.setGravity(Gravity.CENTER);
            mPreviewLayer1.addView(layout);
            previewFolderName1 = (TextView) layout.findViewById(R.id.widget_icon_folder_name);
            previewUnreadCount1 = (TextView) layout.findViewById(R.id.widget_icon_folder_unread_count);
            // Tapping a layer picks its style: layer 1 is icon type 0 and layer 2 is icon type 1.
            mPreviewLayer1.setOnClickListener((view)-> onLayer1Click(view));

            LinearLayout layout2 = (LinearLayout) MailLayoutInflater.inflate(this, R.layout.widget_icon_type_layout_1,
                    mPreviewLayer2, false);
            layout2.setGravity(Gravity.CENTER);
            mPreviewLayer2.addView(layout2);
            previewFolderName2 = (TextView) layout2.findViewById(R.id.widget_icon_folder_name);
            previewUnreadCount2 = (TextView) layout2.findViewById(R.id.widget_icon_folder_unread_count);
            mPreviewLayer2.setOnClickListener((view)-> onLayer2Click(view));


            // Fills both previews from the resolved folder and highlights the stored icon type
            // before the title bar is restyled.
            bindFolderViews(folder);
            applyIconType(mInfo.getIconType());
            mTitleLayer.setBackgroundResource(R.drawable.widget_setting_title_bg);
            mTitle.setText(R.string.widget_configure_title);
            mTitle.setBackgroundColor(Color.TRANSPARENT);
            mTitle.setTextColor(Color.WHITE);
            mAction.setTextColor(Color.WHITE);
            mPrevIcon.setImageResource(R.drawable.btn_top_w_close);
            mAction.setText(R.string.done);
            mAction.setVisibility(View.VISIBLE);
            setStatusBarStyleLight(true);
            // Builds the account and folder rows, each opening its picker on click; any exception
            // is only logged, and the row views assigned below are then left unset.
            try {
                accountSettingItem = (RelativeLayout) WidgetUtils.makeWidgetPreviewsettingItemView(this,
                        mPreviewSettingLayer,
                        getString(R.string.widget_config_title), account.getDisplayName(),
                        view -> showAccountPicker(view));
                accountNameView = (TextView) accountSettingItem.findViewById(R.id.preview_item);
                folderSettingItem = (RelativeLayout) WidgetUtils.makeWidgetPreviewsettingItemView(this,
                        mPreviewSettingLayer,
                        getString(R.string.scroll_widget_setting_folder_title), folder.getDisplayName(),
                        view -> showFolderPicker(view));
                folderNameView = (TextView) folderSettingItem.findViewById(R.id.preview_item);
                folderItemIcon = folderSettingItem.findViewById(R.id.preview_item_icon);
                // The folder icon is hidden for a combined account, because showFolderPicker opens
                // no list for such an account.
                if (account.isCombined()) {
                    folderItemIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogUtils.exception(e);
            }

        }
    }


    private void onLayer1Click(View view) {
        applyIconType(0);
    }

    private void onLayer2Click(View view) {
        applyIconType(1);
    }

    /**
     * Lists the settable folders of the widget's current account and highlights the stored one;
     * for a combined account nothing is shown.
     */
    private void showFolderPicker(View view) {
        Account account = AccountManager.getInstance().getAccount(mInfo.getAccountId());
        if (!account.isCombined()) {
            final List<SFolder> folders = WidgetUtils.getWidgetSettableFolderList(this, account, false);
            final String[] items = new String[folders.size()];

            // The first entry is highlighted when nothing matches; if several entries match, the
            // last one wins.
            int selectedId = 0;
            for (int i = 0; i < folders.size(); i++) {
                items[i] = String.valueOf(folders.get(i).getDisplayName());
                // An entry matches by id, or by class when the stored id is 100000 (DaumAllFolder
                // or AllFolder) or 100001 (DaumUnreadFolder or UnreadFolder).
                if (mInfo.getFolderId() == folders.get(i).getId() ||
                        mInfo.getFolderId() == 100000L &&
                                (folders.get(i).getClass() == DaumAllFolder.class || folders.get(i).getClass() == AllFolder.class) ||
                        mInfo.getFolderId() == 100001L &&
                                (folders.get(i).getClass() == DaumUnreadFolder.class ||
                                        folders.get(i).getClass() == UnreadFolder.class)) {
                    selectedId = i;
                }
            }

            NewPopupListAdapter adapter = new NewPopupListAdapter(this, items);
            adapter.setSelectedItemPosition(selectedId);
            NewMailDialog.Builder builder = new NewMailDialog.Builder(
                    this);
            builder.setOnDismissListener(dialog1 -> onFolderDialogDismiss(dialog1));
            builder.setTitle(R.string.scroll_widget_setting_folder_title);
            // The folders list is captured so the click handler maps the chosen position back to
            // the same SFolder shown at that position.
            builder.setAdapterWithCancelButton(adapter,
                    (dialog2, which) -> onFolderSelected(folders, dialog2, which));

            builder.createLongListPopup().show();
        }
    }

    /**
     * Caps the shown count at three digits: 999 shows as "999", while 1000 or more shows as
     * "999+".
     */
    private static String formatUnreadCount(SFolder folder) {
        return folder.getUnreadCount() > 999 ?
                "999+" :
                String.valueOf(folder.getUnreadCount());
    }

    /**
     * Writes the same name and count into both style previews, so they match whichever style is
     * selected.
     */
    private void bindFolderViews(SFolder folder) {
        final String folderName = folder.getDisplayName();
        previewFolderName1.setText(folderName);
        previewUnreadCount1.setText(formatUnreadCount(folder));
        previewFolderName2.setText(folderName);
        previewUnreadCount2.setText(formatUnreadCount(folder));
    }

    /**
     * Records the choice in mInfo, then moves the selection background to the matching layer; any
     * stored value other than 0 highlights layer 2.
     */
    private void applyIconType(@IntRange(from = 0, to = 1) final int iconType) {
        mInfo.setIconType(iconType);
        if (mInfo.getIconType() == 0) {
            mPreviewLayer1.setBackgroundResource(R.drawable.widget_icon_style_select_bg);
            mPreviewLayer2.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mPreviewLayer1.setBackgroundColor(Color.TRANSPARENT);
            mPreviewLayer2.setBackgroundResource(R.drawable.widget_icon_style_select_bg);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Calls the application's changeLanguage on every resume; onConfigurationChanged does the
        // same.
        MailApplication.getInstance().changeLanguage(getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the dialog held in the dialog field when the activity stops.
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind clears the bound fields and click listeners; the null check covers an onCreate
        // that never reached ButterKnife.bind.
        if (binding != null) {
            binding.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out always reports cancellation, so a widget being placed for the first time is
        // dropped by the host.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MailApplication.getInstance().changeLanguage(getApplicationContext());
    }

    /**
     * Stores the dialog that dismissDialog() and onStop close.
     */
    public void setDialog(NewMailDialog dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        dismissDialog(dialog);
    }

    /**
     * Dismisses only a dialog that is showing; an IllegalArgumentException thrown by dismiss is
     * swallowed so the caller carries on.
     */
    public void dismissDialog(Dialog dialog) {
        try {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        } catch (IllegalArgumentException ignore) {
        }
    }

    @Override
    @OnClick({R.id.action, R.id.prev_icon})
    public void onClick(View v) {
        // The action view is Done, and prev_icon acts like the back key.
        switch (v.getId()) {
            case R.id.action:
                try {
                    // Push widget update with the newly chosen settings
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

                    // Renders RemoteViews straight from the in-memory mInfo and pushes them to the
                    // host, then persists mInfo.
                    final RemoteViews views = MailWidgetProviderOneByOne.getViewInternal(getApplicationContext(), appWidgetManager, appWidgetId, mInfo);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    WidgetPreference.saveWidgetInfo(MailFolderIconWidgetConfigActivity.this, WidgetPreference.WidgetType.ONE_BY_ONE, appWidgetId, mInfo);

                    // Make sure we pass back the original appWidgetId
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();

                    // finish only schedules the close, so this tracking call still runs after it.
                    TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "widgetFolder");
                } catch (Exception e) {
                    LogUtils.exception(e);
                }
                break;
            case R.id.prev_icon:
                onBackPressed();
                break;
        }
    }

    private static void onFolderDialogDismiss(DialogInterface dialog) {
        LogUtils.d(">>> onDismiss");
    }

    /**
     * which is a position in the folders list the dialog was built from; WidgetUtils.setFolderId
     * decides the stored id, and both previews then show the folder's name and count.
     */
    private void onFolderSelected(final List<SFolder> folders, DialogInterface dialog, int which) {
        SFolder folder = folders.get(which);
        if (folder != null) {
            WidgetUtils.setFolderId(mInfo, folder);
            String folderName = folder.getDisplayName();
            folderNameView.setText(folderName);
            bindFolderViews(folder);
            LogUtils.d(logTag, ">>> onClick: " + which + ", folder=" + folderName);
        }
    }


    private static void onAccountDialogDismiss(DialogInterface dialog) {
        LogUtils.d(">>> onDismiss");
    }

    /**
     * Switching account stores the new account id and resets the folder to an inbox: a combined
     * account stores the fixed id 100002, any other account stores its InboxFolder id from
     * FolderDAO.
     */
    private void onAccountSelected(final List<Account> accounts, DialogInterface dialog, int which) {
        Account account = accounts.get(which);
        if (account != null) {
            String accountName = account.getDisplayName();
            mInfo.setAccountId(account.getId());
            accountNameView.setText(accountName);
            LogUtils.d(logTag, ">>> onClick: " + which + ", accountName=" + accountName);
            try {
                if(account.isCombined()){
                    mInfo.setFolderId(100002L);
                    folderNameView.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox));
                    previewFolderName1.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox));
                    previewFolderName2.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox));
                    folderItemIcon.setVisibility(View.GONE);
                } else {
                    mInfo.setFolderId(FolderDAO.getInstance().getFolder(this, account.getId(), InboxFolder.class).getId());
                    folderItemIcon.setVisibility(View.VISIBLE);
                    folderNameView.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox));
                    previewFolderName1.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox));
                    previewFolderName2.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox));
                }
            } catch (Exception e) {
                // If the inbox lookup throws, the folder falls back to the fixed id 100000 and the
                // rows show the "all" folder name.
                LogUtils.exception(e);

                mInfo.setFolderId(100000L);
                folderNameView.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_all));
                previewFolderName1.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_all));
                previewFolderName2.setText(MailApplication.getInstance().getResources().getString(R.string.folder_name_all));
            }
        }
    }


    /**
     * Offers the accounts, with the combined account put first when there are at least two, and
     * highlights the one whose id matches mInfo, or the first entry by default.
     */
    private void showAccountPicker(View view) {
        final List<Account> accounts = AccountManager.getInstance().getAccounts();
        if(accounts != null && accounts.size()>1) {
            accounts.add(0, AccountManager.getInstance().getCombinedAccount());
        }
        final String[] items = new String[accounts.size()];
        int selectedId = 0;
        for (int i = 0; i < accounts.size(); i++) {
            items[i] = String.valueOf(accounts.get(i).getDisplayName());
            if (mInfo.getAccountId() == accounts.get(i).getId()) {
                selectedId = i;
            }
        }
        NewPopupListAdapter adapter = new NewPopupListAdapter(this, items);
        adapter.setSelectedItemPosition(selectedId);
        NewMailDialog.Builder builder = new NewMailDialog.Builder(
                this);
        builder.setOnDismissListener(dialog1 -> onAccountDialogDismiss(dialog1));
        builder.setTitle(R.string.scroll_widget_setting_account_title);
        builder.setAdapterWithCancelButton(adapter,
                (dialog2, which) -> onAccountSelected(accounts, dialog2, which));

        builder.create().show();
    }

}
