package net.daum.android.mail.legacy.setting.activity;

import android.util.TypedValue;
import android.view.WindowManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import account.AccountColor;

import app.base.BaseSyncActivity;
import app.media.MailBackgroundWork;
import app.mail.ArgumentAccessor;
import app.mail.util.MailUtils;
import app.search.ui.ServiceLocator;
import app.setting.ui.FocusRunnable;
import app.update.ShortcutHelperKt;
import app.util3.AccessibilityUtils;

import mail.sync.request.EventBus;
import mail.sync4.MailHelper;

import java.util.ArrayList;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.widget.AccountColorSelector;

public class SettingEditProfileActivity extends BaseSyncActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    public static final int DEFAULT_INDEX = 0;
    public AccountColorSelector colorSelector;
    public EditText descriptionInput;
    public View layoutView;
    public EditText nameInput;
    public TextView titleView;
    public TextView actionView;
    public Account account;

    public final void saveProfile() {
        if (TextUtils.isEmpty(this.nameInput.getText().toString())) {
            showWarnSnackbar(getString(R.string.error_name_empty), null, null);
            this.nameInput.requestFocus();
            return;
        }
        String description = this.descriptionInput.getText().toString();
        String name = this.nameInput.getText().toString();
        this.account.setName(name);
        this.account.setDescription(description);
        this.account.setColorIndex(this.colorSelector.getSelectedColorIndex());
        this.descriptionInput.setEnabled(false);
        this.nameInput.setEnabled(false);
        this.actionView.setVisibility(View.GONE);
        if (MailUtils.getAccountManager().updateAccount(this.account) != -1L) {
            Message obtain = Message.obtain();
            obtain.what = 701;
            EventBus.post(obtain);
            finish();
        } else {
            MailHelper.makeToastFromResId(R.string.toast_common_fail).show();
        }
        this.descriptionInput.setEnabled(true);
        this.nameInput.setEnabled(true);
        this.actionView.setVisibility(View.VISIBLE);
    }

    @Override
    public final int getPreferredStatusBarColor() {
        return ServiceLocator.getInstance().getColor(this, getHeaderBackground());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.prev_icon) {
            handleOnBackPress();
        } else if (view.getId() == R.id.action) {
            saveProfile();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_edit_profile);
        this.titleView = (TextView) findViewById(R.id.title);
        this.layoutView = findViewById(R.id.activity_account_name_setting_layout);
        this.descriptionInput = (EditText) findViewById(R.id.activity_account_name_setting_description);
        this.nameInput = (EditText) findViewById(R.id.activity_account_name_setting_name);
        this.colorSelector = (AccountColorSelector) findViewById(R.id.account_color_selector);
        this.actionView = (TextView) findViewById(R.id.action);
        findViewById(R.id.prev_icon).setOnClickListener(this);
        findViewById(R.id.action).setOnClickListener(this);
        this.nameInput.setOnEditorActionListener(this);
        Intent intent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.account = (Account) ArgumentAccessor.getManualAccountExtra(intent);
        } else {
            this.account = (Account) intent.getSerializableExtra("manualAccount");
        }
        Account account3 = this.account;
        if (account3 == null || account3.getId() == 0) {
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.titleView.setText(this.account.getDisplayName());
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.setting_title_text_size_detail));
        this.actionView.setVisibility(View.VISIBLE);
        this.actionView.setText(R.string.done);
        this.descriptionInput.setText(this.account.getDescription());
        this.nameInput.setText(this.account.getName());
        ArrayList accountColors = MailBackgroundWork.getAccountColors();
        ArrayList<AccountColor> accountColorAssignments = MailBackgroundWork.getAccountColorAssignments();
        ArrayList<AccountColor> arrayList = new ArrayList<>();
        for (AccountColor accountColor : accountColorAssignments) {
            if (accountColor.accountId > 0) {
                arrayList.add(accountColor);
            }
        }
        // Colors of accounts with a valid id; a negative index falls back to a fixed gray
        ArrayList assignedColors = new ArrayList(arrayList.size());
        for (AccountColor accountColor : arrayList) {
            int colorIndex = accountColor.colorIndex;
            assignedColors.add(Integer.valueOf(colorIndex < 0 ? -8354398 : ((Number) MailBackgroundWork.getAccountColors().get(colorIndex)).intValue()));
        }
        AccountColorSelector accountColorSelector = this.colorSelector;
        accountColorSelector.setData(accountColors, assignedColors, MailBackgroundWork.getAccountColor(this.account));
        applyCutoutPadding(this.layoutView.findViewById(R.id.activity_account_name_setting_layout), null);
        this.descriptionInput.postDelayed(new FocusRunnable(this, 0), 100);
        // On gaining focus the cursor goes to the end and the keyboard is shown 400 ms later.
        this.descriptionInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                view.postDelayed(new FocusRunnable(this, 1), 400);
                this.descriptionInput.setSelection(this.descriptionInput.getText().length());
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() != R.id.activity_account_name_setting_name) {
            return false;
        }
        saveProfile();
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (AccessibilityUtils.isTouchExplorationActive(this)) {
            AccessibilityUtils.postAccessibilityRefresh(this.titleView);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ShortcutHelperKt.updateDynamicShortcuts(this);
    }
}
