/*
 * Runs the configuration screen for a mail-list home-screen widget. It reads the widget id from
 * the launching intent and loads the saved WidgetInfo, or builds one for the current account's
 * inbox. It then shows a themed preview with account and folder pickers and an opacity slider. The
 * pickers and the slider only edit mInfo and the preview views. Nothing is stored until the done
 * action calls save(), refreshes the widget and returns RESULT_OK with the widget id; every
 * earlier exit leaves RESULT_CANCELED.
 */
package net.daum.android.solmail.appwidget.configActivity;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import net.daum.android.solmail.appwidget.MailListWidgetProvider;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.appwidget.data.WidgetInfo;
import net.daum.android.solmail.appwidget.data.WidgetPreference;
import net.daum.android.solmail.appwidget.data.WidgetPreference.WidgetType;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.env.EnvManager;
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

public class MailListWidgetConfigActivity extends TranslateBaseActivity implements View.OnClickListener {
  private static String logTag = "MailListWidgetConfigActivity";

  /**
   * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, and onCreate finishes at
   * once in that case.
   */
  private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

  @BindView(R.id.title_layer) View mTitleLayer;
  @BindView(R.id.title) TextView mTitle;
  @BindView(R.id.action) TextView mAction;
  @BindView(R.id.prev_icon) ImageView mPrevIcon;
  @BindView(R.id.preview_layer) LinearLayout mPreviewLayer;
  @BindView(R.id.widget_opacity_seekbar) SeekBar mOpacitySeekBar;
  @BindView(R.id.preview_setting_item_layer) LinearLayout mPreviewSettingLayer;
  /**
   * Working copy of the widget's settings. The account picker, the folder picker and the seekbar
   * change it, and only save() writes it to WidgetPreference.
   */
  protected WidgetInfo mInfo;
  /**
   * Holds the password warning dialog when one is shown, so that dismissDialog() and onStop can
   * close it.
   */
  protected Dialog dialog;

  /**
   * These are not bound from the layout. onCreate builds them with
   * WidgetUtils.makeWidgetPreviewsettingItemView, and they stay null if that block throws.
   */
  RelativeLayout accountItemLayer;
  TextView accountNameView;
  TextView folderNameView;
  RelativeLayout folderItemLayer;
  View previewLayerBg;
  View folderIconView;
  Unbinder butterKnifeUnbinder;

  @Override
  public int[] getTranslate() {
    return new int[0];
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MailApplication.getInstance().changeLanguage(getApplicationContext());
    setContentView(R.layout.activity_mail_list_widget_config);
    butterKnifeUnbinder = ButterKnife.bind(this);

    // The result is set to canceled before anything else, so a finish, a back press or a crash
    // before the done action tells the host the widget was not configured.
    setResult(RESULT_CANCELED);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      appWidgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    // load saved widget info, or default to the current account's inbox
    mInfo = WidgetPreference.getWidgetInfo(this, WidgetType.LIST, appWidgetId);
    // There is no saved info for this id. Any exception while finding the current account or its
    // inbox is caught below and closes the screen as canceled.
    if (mInfo == null) {
      try {
        long id = AccountManager.getInstance().getAccount().getId();
        // -1 is the combined account, 100002 its inbox
        if (id == -1L) {
          mInfo = new WidgetInfo(appWidgetId, 15, id, 100002L, 0);
        } else {
          FolderDAO dao = FolderDAO.getInstance();
          SFolder folder = dao.getFolder(this, id, InboxFolder.class);
          mInfo = new WidgetInfo(appWidgetId, 15, id, folder.getId(), 0);
        }
      } catch (Exception e) {
        LogUtils.exception(e);
        setResult(RESULT_CANCELED);
        finish();
        return;
      }
    }

    // The preview layout is picked by this widget's theme. previewLayerBg is then looked up inside
    // whichever layout was added, for the opacity slider to fade.
    if (WidgetUtils.isBlackTheme(this, appWidgetId)) {
      View previewItem = MailLayoutInflater.inflate(this, R.layout.setting_widget_preview_b, mPreviewLayer, false);
      mPreviewLayer.addView(previewItem);
    } else {
      View previewItem = MailLayoutInflater.inflate(this, R.layout.setting_widget_preview_w, mPreviewLayer, false);
      mPreviewLayer.addView(previewItem);
    }
    previewLayerBg = mPreviewLayer.findViewById(R.id.preview_layer_bg);

    // Looks up the account from mInfo, which may be a saved id. If that account no longer exists,
    // the user is asked to log in first and the screen closes canceled.
    Account account = AccountManager.getInstance().getAccount(mInfo.getAccountId());
    if (account == null) {
      MailToast.makeText(this, R.string.widget_login_help_first, Toast.LENGTH_SHORT).show();
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    mTitleLayer.setBackgroundResource(R.drawable.widget_setting_title_bg);
    mTitle.setText(R.string.widget_configure_title);
    mTitle.setBackgroundColor(Color.TRANSPARENT);
    mTitle.setTextColor(Color.WHITE);
    mPrevIcon.setImageResource(R.drawable.btn_top_w_close);

    mAction.setText(R.string.done);
    mAction.setTextColor(Color.WHITE);
    mAction.setVisibility(View.VISIBLE);
    setStatusBarStyleLight(true);

    // Failures while building the two setting rows are only logged, so the screen stays open and
    // the view fields assigned here may remain null.
    try {
      // Setting title : Account Title
      String accountTitle = this.getString(R.string.scroll_widget_setting_account_title);
      String accountName = account.getDisplayName();
      accountItemLayer = (RelativeLayout) WidgetUtils.makeWidgetPreviewsettingItemView(this, mPreviewSettingLayer,
              accountTitle, accountName, (v) -> {
                        showAccountPopup(v);
                  });
      accountNameView = (TextView)accountItemLayer.findViewById(R.id.preview_item);

      // Setting title : Folder Title
      String folderTitle = this.getString(R.string.scroll_widget_setting_folder_title);
      String folderName;
      SFolder folder;

      // 100002: inbox, 100000: all folder, 100001: unread folder
      long folderId = mInfo.getFolderId();
      // A combined account always shows its default folder, whatever id is stored. The ids 100000
      // and 100001 are resolved through WidgetUtils. Any other id is loaded from FolderDAO by id.
      if (account.isCombined() || folderId == 100002L) {
        folder = WidgetUtils.getDefaultFolder(this, account);
      } else {
        if (folderId == 100000L) {
          folder = WidgetUtils.getAllFolder(this, account);
        } else if (folderId == 100001L)
          folder = WidgetUtils.getUnreadFolder(this, account);
        else
          folder = FolderDAO.getInstance().getFolder(this, folderId);
      }
      folderName = folder.getDisplayName();
      folderItemLayer = (RelativeLayout) WidgetUtils.makeWidgetPreviewsettingItemView(this, mPreviewSettingLayer,
              folderTitle, folderName, (v)-> {
                      showFolderPopup(v);
              });
      folderNameView = (TextView)folderItemLayer.findViewById(R.id.preview_item);
      folderIconView = folderItemLayer.findViewById(R.id.preview_item_icon);
      // For a combined account the folder icon is hidden, and showFolderPopup returns early, so
      // the folder row cannot be changed.
      if (account.isCombined())
        folderIconView.setVisibility(View.GONE);
    } catch (Exception e) {
      LogUtils.exception(e);
    }

    // When a password is in use, a warning dialog is shown first. Its negative button only re-sets
    // the canceled result and does not close the screen.
    if (EnvManager.getInstance().usePassword()) {
      dialog = new NewMailDialog.Builder(this)
              .setTitle(R.string.widget_password_alert_title).setMessage(R.string.widget_password_alert_message)
              .setPositiveButton().setNegativeButton().setOnButtonClickListener((di, which) -> {
                onPasswordDialogButtonClick(di, which);
              }).create();
      dialog.show();
    }

    // Progress is stored directly as the widget alpha, and the preview background gets the inverse
    // fraction. With a max of 100 and progress 30, mInfo gets 30 and the preview alpha is 1 - 0.3
    // = 0.7.
    mOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        mInfo.setAlpha(progress);
        previewLayerBg.setAlpha(1 - ((float) progress / (float) seekbar.getMax()));
      }

      @Override public final void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override public final void onStopTrackingTouch(SeekBar seekbar) {
      }
    });
    // Called after the listener is registered, so the preview takes the saved alpha whenever that
    // value differs from the seekbar's current progress.
    mOpacitySeekBar.setProgress(mInfo.getAlpha());
  }

  /**
   * Lists the folders the widget may show and preselects the one matching mInfo. The first item is
   * preselected when nothing matches.
   */
  private void showFolderPopup(View anchorView) {
    Account account = AccountManager.getInstance().getAccount(mInfo.getAccountId());
    if (account.isCombined()) return;

    List<SFolder> folders = WidgetUtils.getWidgetSettableFolderList(this, account);

    String[] items = new String[folders.size()];

    // 100000: all folder, 100001: unread folder
    int selectedItemPos = 0;
    for (int i=0; i<folders.size(); i++) {
      items[i] = String.valueOf(folders.get(i).getDisplayName());
      // A stored real id matches by id. The virtual ids match by exact class, so 100000 picks a
      // folder whose class is DaumAllFolder or AllFolder, and subclasses do not count. If several
      // folders match, the last one wins.
      if ((mInfo.getFolderId() == folders.get(i).getId()) ||
          (mInfo.getFolderId() == 100000L) && (folders.get(i).getClass() == DaumAllFolder.class || folders.get(i).getClass() == AllFolder.class) ||
          (mInfo.getFolderId() == 100001L) && (folders.get(i).getClass() == DaumUnreadFolder.class || folders.get(i).getClass() == UnreadFolder.class))
        selectedItemPos = i;
    }
    NewPopupListAdapter adapter = new NewPopupListAdapter(this, items);
    adapter.setSelectedItemPosition(selectedItemPos);

    NewMailDialog.Builder builder = new NewMailDialog.Builder(this);
    builder.setOnDismissListener((di) -> {
          onFolderPopupDismiss(di);
        });
    builder.setTitle(R.string.scroll_widget_setting_folder_title);
    builder.setAdapterWithCancelButton(adapter, (di, which) ->{
      onFolderSelected(folders, di, which);
    });
    // This local dialog hides the field of the same name, so dismissDialog() in onStop does not
    // close this popup.
    Dialog dialog = builder.createLongListPopup();
    dialog.show();
  }

  @Override
  public void onResume() {
    super.onResume();
    MailApplication.getInstance().changeLanguage(getApplicationContext());
    // Posted so that it runs after layout, when the scroll view's content height is known.
    mPreviewLayer.post(()->{
      applyTransition();
    });
  }

  private void applyTransition() {
    // If the content overflows the scroll view, the preview layer is given a shorter fixed height.
    // Nothing here restores the original height.
    ScrollView scroller = (ScrollView)findViewById(R.id.scoroller);
    if (scroller.canScrollVertically(1)) {
      ViewGroup.LayoutParams params = mPreviewLayer.getLayoutParams();
      params.height = getResources().getDimensionPixelSize(R.dimen.widget_config_preview_layer_height_softkey);
      mPreviewLayer.setLayoutParams(params);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    dismissDialog();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // The unbinder is null only if onCreate stopped before binding. Unbinding nulls the bound view
    // fields.
    if (butterKnifeUnbinder != null) { butterKnifeUnbinder.unbind(); }
  }

  @Override
  public void onBackPressed() {
    // The close icon reaches this through onClick too, so both exits report the widget as not
    // configured.
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  public void save() {
    LogUtils.d(logTag, ">>> appWidgetIdStr: " + mInfo);
    // Stores mInfo under this widget id with the LIST type, replacing any earlier entry.
    WidgetPreference.saveWidgetInfo(this, WidgetType.LIST, appWidgetId, mInfo);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    MailApplication.getInstance().changeLanguage(getApplicationContext());
  }

  public void setDialog(NewMailDialog dialog) {
    this.dialog = dialog;
  }

  public void dismissDialog() {
    dismissDialog(dialog);
  }

  /**
   * dismiss can throw IllegalArgumentException when the dialog's window is already detached, and
   * that exception is ignored here.
   */
  public void dismissDialog(Dialog dialog) {
    try {
      if(null != dialog) {
        if(dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    } catch (IllegalArgumentException ignore) {}
  }

  @Override
  @OnClick({ R.id.action, R.id.prev_icon })
  public void onClick(View v) {
    int id = v.getId();
    // save runs before the widget is redrawn, so the stored settings are in place for the update.
    // If any step throws, it is only logged and the screen stays open.
    if (id == R.id.action) {
      try {
        save();
        MailListWidgetProvider.updateAppWidget(getApplicationContext(),
            AppWidgetManager.getInstance(getApplicationContext()), appWidgetId, WidgetType.LIST, false);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
        // The tracking label depends on the widget's theme and is sent after finish, which does
        // not stop this method.
        if (WidgetUtils.isBlackTheme(this, appWidgetId)) {
          TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "widgetListB");
        } else {
          TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "widgetListW");
        }
      } catch (Exception e) {
        LogUtils.exception(e);
      }
    } else if (id == R.id.prev_icon) {
      onBackPressed();
    }
  }

  private void onFolderPopupDismiss(DialogInterface dialog) {
    LogUtils.d(">>> onDismiss");
  }

  /**
   * which indexes the same list the popup items were built from. WidgetUtils.setFolderId decides
   * which id mInfo gets for that folder.
   */
  private void onFolderSelected(List<SFolder> folders, DialogInterface dialog, int which) {
    SFolder folder = folders.get(which);
    if (folder != null) {
      WidgetUtils.setFolderId(mInfo, folder);
      String folderName = folder.getDisplayName();
      folderNameView.setText(folderName);
      LogUtils.d(logTag, ">>> onClick: " + which + ", folder=" + folderName);
    }
  }

  private void onAccountPopupDismiss(DialogInterface dialog) {
    LogUtils.d(">>> onDismiss");
  }

  /**
   * Changing the account resets the folder to that account's inbox. A combined account gets the
   * virtual inbox id 100002 and no folder icon. Any other account has its inbox looked up.
   */
  private void onAccountSelected(List<Account> accounts, DialogInterface dialog, int which) {
    Account account = accounts.get(which);
    if (account != null) {
      String accountName = account.getDisplayName();
      mInfo.setAccountId(account.getId());
      accountNameView.setText(accountName);
      LogUtils.d(logTag, ">>> onClick: " + which + ", accountName=" + accountName);

      SFolder folder;
      String folderName;
      try {
        if (account.isCombined()) {
          // combined account's inbox
          mInfo.setFolderId(100002L);
          folderName = MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox);
          folderNameView.setText(folderName);
          folderIconView.setVisibility(View.GONE);
        } else {
          // The inbox label is shown before the lookup. If the lookup throws, the catch below
          // replaces the label with the all-folder name and stores 100000.
          folderName = MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox);
          folderNameView.setText(folderName);
          folder = FolderDAO.getInstance().getFolder(this, account.getId(), InboxFolder.class);
          mInfo.setFolderId(folder.getId());
          folderIconView.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        LogUtils.exception(e);
        folderName = MailApplication.getInstance().getResources().getString(R.string.folder_name_all);
        folderNameView.setText(folderName);
        // all folder
        mInfo.setFolderId(100000L);
      }
    }
  }

  private void onPasswordDialogButtonClick(DialogInterface dialog, int which) {
    // Only the negative button matters here. It resets the result to canceled and leaves the
    // activity open.
    if (which == Dialog.BUTTON_NEGATIVE) {
      setResult(RESULT_CANCELED);
    }
  }

  private void showAccountPopup(View view) {
    List<Account> accounts = AccountManager.getInstance().getAccounts();

    // The combined account is put at position 0 only when there is more than one account.
    if (accounts != null && accounts.size() > 1) {
      Account combinedAccount = AccountManager.getInstance().getCombinedAccount();
      accounts.add(0, combinedAccount);
    }

    int accountSize = accounts.size();

    String[] items = new String[accountSize];
    int selectedItemPos = 0;
    for (int i=0; i<accountSize; i++) {
      items[i] = String.valueOf(accounts.get(i).getDisplayName());
      // Matched by account id, so the combined account is preselected when mInfo holds its id.
      if (mInfo.getAccountId() == accounts.get(i).getId())
        selectedItemPos = i;
    }
    NewPopupListAdapter adapter = new NewPopupListAdapter(this, items);
    adapter.setSelectedItemPosition(selectedItemPos);

    NewMailDialog.Builder builder = new NewMailDialog.Builder(this);
    builder.setOnDismissListener((di) -> {
          onAccountPopupDismiss(di);
        });
    builder.setTitle(R.string.scroll_widget_setting_account_title);
    builder.setAdapterWithCancelButton(adapter, (di, which) ->{
      onAccountSelected(accounts, di, which);
    });
    builder.create().show();
  }
}
