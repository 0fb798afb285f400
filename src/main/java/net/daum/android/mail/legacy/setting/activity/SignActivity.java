package net.daum.android.mail.legacy.setting.activity;

import app.folder.AppUtils;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.actionbar.DispatchTextWatcher;
import app.base.BaseSyncActivity;
import app.listener.CheckedChangeListener;
import app.mail.ui2.ActionRunnable;
import app.mail.util.MailUtils;
import app.search.ui.ServiceLocator;
import app.setting.ui.ViewEventHandler;
import app.settings.ThemeResolver;
import app.ui.DisplayUtils;
import app.ui.MailStringUtils;
import app.ui.SenderInfoUtils;
import app.util3.AccessibilityUtils;

import mail.sync4.MailHelper;

import task.dispatch.DispatchRunnable;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

public class SignActivity extends BaseSyncActivity implements View.OnClickListener {
    public static final int DEFAULT_MODE = 0;
    public EditText customSignInput;
    public TextView customDescView;
    public TextView customLengthView;
    public TextView defaultSignView;
    public RadioButton customRadio;
    public RadioButton defaultRadio;
    public ScrollView scrollView;
    public View mailWrap;
    public CompoundButton enableSwitch;
    public ViewGroup customLayer;
    public ViewGroup defaultLayer;
    public TextView titleView;
    public TextView actionView;
    public Account account;

    public final void updateLengthCounter(boolean isActive) {
        int length;
        if (this.customSignInput.getText().toString().equals(getResources().getString(R.string.setting_sign_new))) {
            length = 0;
        } else {
            length = this.customSignInput.getText().length();
        }
        SpannableString spannableString = new SpannableString("(" + length + "/1000)");
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), isActive ? R.color.c_489eff : R.color.c_999999, null)), 1, Integer.toString(length).length() + 1, 0);
        this.customLengthView.setText(spannableString);
    }

    @Override
    public final int getPreferredStatusBarColor() {
        return ServiceLocator.getInstance().getColor(this, getHeaderBackground());
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        toggleSignMode(this.customRadio.isChecked());
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.enableSwitch.isChecked() && AccessibilityUtils.isTouchExplorationActive(this)) {
            AccessibilityUtils.postAccessibilityRefresh(findViewById(R.id.signDefaultLayer));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final void toggleSignMode(boolean useCustomSign) {
        boolean customChecked = false;
        int dpToPxInt = DisplayUtils.dpToPxInt(this, 12);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        boolean isChecked = this.enableSwitch.isChecked();
        boolean defaultChecked = isChecked && !useCustomSign;
        if (isChecked && useCustomSign) {
            customChecked = true;
        }
        if (defaultChecked || !isChecked) {
            inputMethodManager.hideSoftInputFromWindow(this.customSignInput.getWindowToken(), 0);
        }
        this.customDescView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.customSignInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.defaultLayer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.customLayer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.enableSwitch.setChecked(isChecked);
        this.defaultRadio.setChecked(defaultChecked);
        this.customRadio.setChecked(customChecked);
        this.defaultRadio.setButtonDrawable(defaultChecked ? R.drawable.btn_radio_check : R.drawable.btn_radio_uncheck);
        this.customRadio.setButtonDrawable(customChecked ? R.drawable.btn_radio_check : R.drawable.btn_radio_uncheck);
        this.defaultSignView.setBackgroundResource(ServiceLocator.getInstance().resolveDrawableRes(this, R.drawable.input_line_2));
        this.defaultSignView.setPadding(dpToPxInt, dpToPxInt, dpToPxInt, dpToPxInt);
        EditText editText = this.customSignInput;
        ThemeResolver themeResolver = ServiceLocator.getInstance();
        int inputBackground = R.drawable.input_line_2;
        if (customChecked) {
            inputBackground = R.drawable.input_line;
        }
        editText.setBackgroundResource(themeResolver.resolveDrawableRes(this, inputBackground));
        this.customSignInput.setPadding(dpToPxInt, dpToPxInt, dpToPxInt, dpToPxInt);
        updateLengthCounter(customChecked);
        this.customSignInput.setCursorVisible(customChecked);
        if (customChecked) {
            this.customSignInput.setEnabled(customChecked);
            // Restore the key listener stashed in the tag while editing was disabled
            if (this.customSignInput.getTag() != null) {
                this.customSignInput.setKeyListener((KeyListener) this.customSignInput.getTag());
            }
            this.customSignInput.requestFocus();
            new Handler().postDelayed(new DispatchRunnable(8, this, inputMethodManager), 200);
            return;
        }
        if (this.customSignInput.getKeyListener() != null) {
            this.customSignInput.setTag(this.customSignInput.getKeyListener());
        }
        this.customSignInput.setKeyListener(null);
        new Handler().postDelayed(new ActionRunnable(this, 5), 200);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.prev_icon) {
            handleOnBackPress();
        } else if (view.getId() == R.id.action) {
            this.account.getSettings().setSignEnable(this.enableSwitch.isChecked());
            this.account.getSettings().setCustomUseSign(this.customRadio.isChecked());
            this.account.getSettings().setSign(this.customSignInput.getText().toString());
            if (!this.enableSwitch.isChecked()) {
                MailHelper.getTaskManager().trackEvent(this, "서명_타입", MapsKt.linkedMapOf(new Pair<>("타입", "none")));
            } else if (this.customRadio.isChecked()) {
                MailHelper.getTaskManager().trackEvent(this, "서명_타입", MapsKt.linkedMapOf(new Pair<>("타입", "custom")));
            } else {
                MailHelper.getTaskManager().trackEvent(this, "서명_타입", MapsKt.linkedMapOf(new Pair<>("타입", "default")));
            }
            finish();
        } else if (view.getId() == R.id.signDefaultLayer) {
            toggleSignMode(false);
        } else if (view.getId() == R.id.signCustomtLayer || view.getId() == R.id.signCustomEdit) {
            toggleSignMode(true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Account account = MailUtils.getAccountManager().getAccountById(getIntent().getLongExtra("accountId", 0));
        this.account = account;
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting_sign);
        this.mailWrap = findViewById(R.id.mail_wrap);
        this.titleView = (TextView) findViewById(R.id.title);
        this.actionView = (TextView) findViewById(R.id.action);
        this.scrollView = (ScrollView) findViewById(R.id.signScrollView);
        this.defaultSignView = (TextView) findViewById(R.id.signDefaultEdit);
        this.defaultRadio = (RadioButton) findViewById(R.id.signDefaultBtn);
        this.customSignInput = (EditText) findViewById(R.id.signCustomEdit);
        this.customRadio = (RadioButton) findViewById(R.id.signCustomBtn);
        this.customLengthView = (TextView) findViewById(R.id.signCustomEditLength);
        this.customDescView = (TextView) findViewById(R.id.signCustomDesc);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.signEnableSwitchLayer);
        this.defaultLayer = (ViewGroup) findViewById(R.id.signDefaultLayer);
        this.customLayer = (ViewGroup) findViewById(R.id.signCustomtLayer);
        this.enableSwitch = (CompoundButton) findViewById(R.id.signEnableSwitchCompat);
        findViewById(R.id.prev_icon).setOnClickListener(this);
        findViewById(R.id.action).setOnClickListener(this);
        findViewById(R.id.signDefaultLayer).setOnClickListener(this);
        findViewById(R.id.signCustomtLayer).setOnClickListener(this);
        findViewById(R.id.signCustomEdit).setOnClickListener(this);
        this.enableSwitch.setVisibility(View.VISIBLE);
        this.titleView.setText(R.string.setting_sign_title);
        this.customDescView.setText(MailStringUtils.formatHtml(getResources().getString(R.string.setting_sign_desc), new Object[]{this.account.getEmail()}));
        this.actionView.setText(R.string.done);
        this.actionView.setVisibility(View.VISIBLE);
        boolean isEnableSign = this.account.getSettings().isEnableSign();
        this.enableSwitch.setChecked(isEnableSign);
        this.enableSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 2));
        if (SenderInfoUtils.isAvailable(this)) {
            TextView textView = this.defaultSignView;
            StringBuilder stringBuilder = new StringBuilder("sent from ");
            ArrayList a = SenderInfoUtils.getInfo(this);
            stringBuilder.append(SenderInfoUtils.isValid(a) ? (String) a.get(1) : null).append(" powered by SolMail");
            textView.setText(AppUtils.fromHtml(stringBuilder.toString()));
        } else {
            this.defaultSignView.setText(AppUtils.fromHtml(getResources().getString(R.string.setting_sign_default_template)));
        }
        this.customSignInput.setText(this.account.getSettings().getSign());
        this.customSignInput.addTextChangedListener(new DispatchTextWatcher(this, 4));
        toggleSignMode(this.account.getSettings().useCustomSign());
        applyCutoutPadding(this.mailWrap, new ViewEventHandler(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
