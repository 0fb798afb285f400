package net.daum.android.solmail.appwidget.configActivity;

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
import net.daum.android.solmail.appwidget.MailWidgetProviderWriteToMe;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.appwidget.data.WidgetInfo;
import net.daum.android.solmail.appwidget.data.WidgetPreference;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;

public class MailWriteToMeWidgetConfigActivity extends TranslateBaseActivity implements View.OnClickListener {
    static String TAG = MailListWidgetConfigActivity.class.getSimpleName();

    private int appWidgetId = 0;
    @BindView(R.id.title_layer) View mTitleLayer;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.action) TextView mAction;
    @BindView(R.id.prev_icon) ImageView mPrevIcon;
    @BindView(R.id.preview_setting_item_layer) LinearLayout mPreviewSettingLayer;
    @BindView(R.id.preview_layer) LinearLayout mPreviewLayer;
    protected WidgetInfo mInfo;
    RelativeLayout previewSettingItemView;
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
        // Report cancel up front so that leaving by any path before Done makes the host discard
        // the widget rather than keep an unconfigured one.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extra falls back to INVALID_APPWIDGET_ID, which the next check rejects.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            return;
        }

        // A widget needs at least one account; with none the user is told to log in first and the
        // screen closes.
        if (AccountManager.getInstance().getAccounts().size() <= 0) {
            MailToast.makeText(getApplicationContext(), R.string.widget_login_help_first, 0).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A stored entry from an earlier configuration is reused. Otherwise a default for the
        // current account is created and saved at once, before Done is pressed.
        mInfo = WidgetPreference.getWidgetInfo(this, WidgetPreference.WidgetType.WRITE_TO_ME, appWidgetId);
        if (mInfo == null) {
            Account account = AccountManager.getInstance().getAccount();
            mInfo = new WidgetInfo(appWidgetId, 0, account.getId(), -1L, 0);
            WidgetPreference.saveWidgetInfo(this, WidgetPreference.WidgetType.WRITE_TO_ME, appWidgetId, mInfo);
        }

        // The stored account id may no longer match any account.
        Account account = AccountManager.getInstance().getAccount(mInfo.getAccountId());
        if (account == null) {
            setResult(RESULT_CANCELED);
            return;
        }

        // A combined account is not offered for this widget, so the first account is used instead.
        // The change stays in mInfo and is saved only on Done.
        if (account.isCombined()) {
            account = (Account) AccountManager.getInstance().getAccounts().get(0);
            mInfo.setAccountId(account.getId());
        }
        // Inflated with attachToRoot false and then added explicitly, so the layout params come
        // from mPreviewLayer.
        View previewView = MailLayoutInflater.inflate(this, R.layout.widget_write_to_me_layout, mPreviewLayer, false);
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

        // If building the setting row fails, it is logged and accountNameView stays null.
        try {
            previewSettingItemView = (RelativeLayout) WidgetUtils.makeWidgetPreviewsettingItemView(this, mPreviewSettingLayer,
                    getString(R.string.widget_config_title), account.getDisplayName(),
                    view -> showAccountSelectDialog(view));
            accountNameView = (TextView) previewSettingItemView.findViewById(R.id.preview_item);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MailApplication.getInstance().changeLanguage(getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismiss the account picker when the activity is no longer visible so it does not outlive
        // its window.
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
        MailApplication.getInstance().changeLanguage(getApplicationContext());
    }

    public void setDialog(NewMailDialog newDialog) {
        dialog = newDialog;
    }

    public void dismissDialog() {
        dismissDialog(dialog);
    }

    /**
     * An IllegalArgumentException from dismissing a dialog whose window is already gone is
     * ignored.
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

    @Override
    @OnClick({R.id.action, R.id.prev_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                try {
                    // Order matters: the widget is drawn from mInfo and saved before RESULT_OK
                    // tells the host that configuration succeeded.
                    Context context = getApplicationContext();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(appWidgetId, MailWidgetProviderWriteToMe.getViewInternal(context, appWidgetManager, appWidgetId, mInfo));
                    WidgetPreference.saveWidgetInfo(this, WidgetPreference.WidgetType.WRITE_TO_ME, appWidgetId, mInfo);
                    Intent result = new Intent();
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_OK, result);
                    finish();

                    // Logged after finish(); finish only schedules the close, so this line still
                    // runs.
                    TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "widgetWriteToMe");
                } catch (Exception e) {
                    LogUtils.exception(e);
                }
                break;
            case R.id.prev_icon:
                onBackPressed();
                break;
        }
    }

    private void showAccountSelectDialog(View view) {
        //account list view
        final List<Account> accounts = AccountManager.getInstance().getAccounts();
        String[] list = new String[accounts.size()];
        // Defaults to the first row when the stored account id is not in the list.
        int selectedPosition = 0;
        for (int i = 0; i < accounts.size(); i++) {
            list[i] = String.valueOf(accounts.get(i).getDisplayName());
            if (mInfo.getAccountId() == accounts.get(i).getId()) {
                selectedPosition = i;
            }
        }


        NewPopupListAdapter popupListAdapter = new NewPopupListAdapter(this, list);
        popupListAdapter.setSelectedItemPosition(selectedPosition);

        NewMailDialog.Builder builder = new NewMailDialog.Builder(this);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(">>> onDismiss");
            }
        });
        builder.setTitle(R.string.scroll_widget_setting_account_title);
        builder.setAdapterWithCancelButton(popupListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // whichButton indexes the same accounts snapshot the labels were built from, so
                // rows and accounts line up.
                Account account = accounts.get(whichButton);
                if (account != null) {
                    String accountName = account.getDisplayName();
                    mInfo.setAccountId(account.getId());
                    accountNameView.setText(accountName);
                    LogUtils.d(TAG, ">>> onClick: " + whichButton + ", accountName=" + accountName);
                }
            }
        });

        builder.create().show();
    }
}
