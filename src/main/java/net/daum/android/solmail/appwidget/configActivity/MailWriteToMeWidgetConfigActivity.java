/*
 * Sets up one "write to me" home-screen widget: it reads the widget id from the launching intent,
 * loads or creates that widget's stored WidgetInfo, shows a preview and an account row, and
 * returns OK only when Done is pressed. onCreate runs a chain of early exits (no widget id, no
 * accounts, unknown account), each finishing with RESULT_CANCELED. Account picks from the dialog
 * change only the in-memory mInfo and the row label. The info is written back to WidgetInfoStore,
 * and the widget redrawn, only in onClick for the action view.
 */
package net.daum.android.solmail.appwidget.configActivity;

import android.widget.Toast;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Arrays;
import java.util.List;

import android.view.LayoutInflater;

import app.list.SingleChoiceAdapter;
import app.mail.util.MailUtils;
import app.notify2.MailRepository;
import app.ui.Logger2;
import dialog.CustomDialogBuilder;
import mail.sync4.MailHelper;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.widget.model.WidgetInfo;
import net.daum.android.solmail.R;
import net.daum.android.solmail.TranslateBaseActivity;
import net.daum.android.solmail.appwidget.MailWidgetProviderWriteToMe;
import widgetinfo.WidgetInfoStore;

public class MailWriteToMeWidgetConfigActivity extends TranslateBaseActivity implements View.OnClickListener {
    static String TAG = MailWriteToMeWidgetConfigActivity.class.getSimpleName();

    /**
     * Stays 0 when the intent has no extras. 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so
     * that case also takes the early exit below.
     */
    private int appWidgetId = 0;
    // The views and the two clicks below are bound by MailWriteToMeWidgetConfigActivity_ViewBinding
    // (ButterKnife.bind); resource ids are not compile-time constants, so they carry no @BindView.
    View mTitleLayer;
    TextView mTitle;
    TextView mAction;
    ImageView mPrevIcon;
    LinearLayout mPreviewSettingLayer;
    LinearLayout mPreviewLayer;
    protected WidgetInfo mInfo;
    View previewSettingItemView;
    TextView accountNameView;
    protected Dialog dialog;
    private Unbinder unbinder;

    @Override
    public int[] getTranslate() {
        return new int[0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_write_to_me_config_layout);
        unbinder = ButterKnife.bind(this);
        // Set before any early return so that leaving by back, finish or a crash reports a
        // cancelled configuration to the host.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (MailUtils.getAccountManager().getAccounts().size() <= 0) {
            MailHelper.makeToastFromContext(getApplicationContext(), R.string.widget_login_help_first, Toast.LENGTH_SHORT, 0).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // With no stored info, a record is made for the default account's id and saved at once, so
        // a stored entry exists even if the user later cancels.
        mInfo = WidgetInfoStore.loadWidgetInfo(this, MailWidgetProviderWriteToMe.WIDGET_KIND, appWidgetId);
        if (mInfo == null) {
            Account account = MailUtils.getAccountManager().getDefaultAccount();
            mInfo = new WidgetInfo(appWidgetId, 0, account.getId(), -1L, 0);
            WidgetInfoStore.saveWidgetInfo(this, MailWidgetProviderWriteToMe.WIDGET_KIND, appWidgetId, mInfo);
        }

        // The stored id may name an account that has since been removed; the activity then closes
        // cancelled.
        Account account = MailUtils.getAccountManager().getAccountById(mInfo.getAccountId());
        if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A combined account is swapped for the first account in the list. The swap changes mInfo
        // only in memory and is persisted only on Done.
        if (account.isCombined()) {
            account = MailUtils.getAccountManager().getAccounts().get(0);
            mInfo.setAccountId(account.getId());
        }
        // The preview layer is passed only so layout params are resolved; attachToRoot is false
        // because addView attaches it on the next line.
        View previewView = LayoutInflater.from(this).inflate(R.layout.widget_write_to_me_layout, mPreviewLayer, false);
        mPreviewLayer.addView(previewView);

        //config activity setting
        mTitleLayer.setBackgroundResource(R.drawable.widget_setting_title_bg);
        mTitle.setText(R.string.widget_configure_title);
        mTitle.setBackgroundColor(Color.TRANSPARENT);
        mTitle.setTextColor(Color.WHITE);
        mAction.setTextColor(Color.WHITE);
        mPrevIcon.setImageResource(R.drawable.btn_top_w_close);
        mAction.setText(R.string.done);
        mAction.setVisibility(View.VISIBLE);
        setStatusBarStyleLight(true);

        // The row shows the current account's name and opens the picker when clicked. A failure
        // here is only logged, leaving accountNameView null.
        try {
            previewSettingItemView = MailRepository.addSettingItem(this, mPreviewSettingLayer,
                    getString(R.string.widget_config_title), account.getDisplayName(),
                    view -> showAccountSelectDialog(view));
            accountNameView = (TextView) previewSettingItemView.findViewById(R.id.preview_item);
        } catch (Exception e) {
            Logger2.error(TAG, "setting item", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses any open picker before the activity stops, so its window does not outlive the
     * activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void setDialog(Dialog newDialog) {
        dialog = newDialog;
    }

    public void dismissDialog() {
        dismissDialog(dialog);
    }

    /**
     * Swallows the IllegalArgumentException that dismiss can throw when the dialog's window is no
     * longer attached.
     */
    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch(final IllegalArgumentException e) {
            // Do nothing.
        }
    }

    /**
     * Done redraws the widget with the built RemoteViews, saves mInfo, then returns RESULT_OK
     * carrying the widget id. If any step throws, the error is logged and the activity stays open
     * with its result still cancelled. The close icon goes through onBackPressed, which cancels.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action) {
            try {
                Context context = getApplicationContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetId, MailWidgetProviderWriteToMe.getViewInternal(context, appWidgetManager, appWidgetId, mInfo));
                WidgetInfoStore.saveWidgetInfo(this, MailWidgetProviderWriteToMe.WIDGET_KIND, appWidgetId, mInfo);
                Intent result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, result);
                finish();
            } catch (Exception e) {
                Logger2.error(TAG, "save", e);
            }
        } else if (id == R.id.prev_icon) {
            onBackPressed();
        }
    }

    /**
     * The highlighted row is the account whose id matches mInfo, else row 0. For example, with
     * accounts A (id 5) and B (id 9) and a stored id of 9, row 1 is preselected.
     */
    private void showAccountSelectDialog(View view) {
        //account list view
        final List<Account> accounts = MailUtils.getAccountManager().getAccounts();
        String[] list = new String[accounts.size()];
        int selectedPosition = 0;
        for (int i = 0; i < accounts.size(); i++) {
            list[i] = String.valueOf(accounts.get(i).getDisplayName());
            if (mInfo.getAccountId() == accounts.get(i).getId()) {
                selectedPosition = i;
            }
        }


        SingleChoiceAdapter popupListAdapter = new SingleChoiceAdapter(this, Arrays.asList((Object[]) list));
        popupListAdapter.setSelectedPosition(selectedPosition);

        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.dialogTypeCustomDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger2.debug(TAG, ">>> onDismiss");
            }
        };
        builder.setTitle(R.string.scroll_widget_setting_account_title);
        builder.setList(popupListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // whichButton indexes the same list captured when the dialog was built, so rows
                // line up with accounts.
                Account account = accounts.get(whichButton);
                if (account != null) {
                    String accountName = account.getDisplayName();
                    mInfo.setAccountId(account.getId());
                    accountNameView.setText(accountName);
                    Logger2.debug(TAG, ">>> onClick: " + whichButton + ", accountName=" + accountName);
                }
            }
        });

        // Kept in the field so onStop's dismissDialog can close it.
        dialog = builder.createAndShowSelectAccountDialog();
        dialog.show();
    }
}
