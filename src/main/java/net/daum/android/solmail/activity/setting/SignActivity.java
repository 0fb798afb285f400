/*
 * Screen for editing one account's mail signature: a switch turns signing on or off, and two radio
 * rows choose between a fixed default text and an editable custom text. onCreate loads the account
 * named by the accountId extra and fills the views from its saved settings. Each later switch
 * change, row tap or restart goes through onForegroundChanged. That method recomputes visibility,
 * radio state, backgrounds, the length counter and the keyboard from the switch plus one flag
 * meaning "custom row active". Nothing is saved until the done action writes three values back to
 * the account settings and finishes.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.util.UIUtils;

public class SignActivity extends BaseSyncFragmentActivity implements View.OnClickListener{
    Unbinder unbinder;
    private Account account;
    int unsetMarker = -99;

    @BindView(R.id.mail_wrap)
    View rootView;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.action)
    TextView action;

    @BindView(R.id.signScrollView)
    ScrollView scrollView;

    @BindView(R.id.signDefaultEdit)
    TextView defaultEdit;
    @BindView(R.id.signDefaultBtn)
    RadioButton defaultBtn;

    @BindView(R.id.signCustomEdit)
    EditText customEdit;
    @BindView(R.id.signCustomBtn)
    RadioButton customBtn;
    @BindView(R.id.signCustomEditLength)
    TextView customEditLengthTv;

    @BindView(R.id.signCustomDesc)
    TextView descLabel;

    @BindView(R.id.signEnableSwitchLayer)
    ViewGroup signSwitchLayer;
    @BindView(R.id.signDefaultLayer)
    ViewGroup signDefaultLayer;
    @BindView(R.id.signCustomtLayer)
    ViewGroup signCustomLayer;

    @BindView(R.id.signEnableSwitch)
    Switch signSwitchOrigin;
    @BindView(R.id.signEnableSwitchCompat)
    SwitchCompat signSwitchCompat;

    /**
     * Holds whichever switch onCreate picks by API level; all later code reads and writes only
     * this reference.
     */
    CompoundButton compoundSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes id 0, and an unknown id yields null, which closes the screen.
        this.account = AccountManager.getInstance().getAccount(getIntent().getLongExtra("accountId", 0));
        if (account == null) {
            // Returning before setContentView leaves the bindings and unbinder unset, which is why
            // onDestroy checks unbinder for null.
            removeBackStack();
            finish();
            return;
        }
        setContentView(R.layout.activity_setting_sign);
        unbinder = ButterKnife.bind(this);

        // Only the chosen switch is made visible below; the other is left as the layout declares
        // it.
        compoundSwitch = SettingUtils.useCompatDevice()? signSwitchCompat : signSwitchOrigin;

        compoundSwitch.setVisibility(View.VISIBLE);
        title.setText(R.string.setting_sign_title);

        descLabel.setText(SStringUtils.getTemplateMessage(this, R.string.setting_sign_desc, account.getEmail()));

        action.setText(R.string.done);
        action.setVisibility(View.VISIBLE);

        // init
        final boolean enabled = account.getSettings().isEnableSign();
        compoundSwitch.setChecked(enabled);
        // The listener is attached after the initial setChecked, so loading the saved value does
        // not trigger onSwitchChecked.
        compoundSwitch.setOnCheckedChangeListener((cb, checked)-> onSwitchChecked(cb, checked));

        // When SolBrandingUtils reports a FOTA update, the default text names the device model
        // instead of using the template string. The template path calls toString, so only its
        // plain text is shown.
        if (SolBrandingUtils.isFotaUpdate(this) ) {
            String mobileInfo = "sent from " + SolBrandingUtils.getSolBrandingModel(this) + " powered by SolMail";

            defaultEdit.setText(Html.fromHtml(mobileInfo));
        }else{
            defaultEdit.setText(Html.fromHtml(getResources().getString(R.string.setting_sign_default_template)).toString());
        }
        customEdit.setText(account.getSettings().getSign());
        // Every edit refreshes the counter in the active colour, since typing is only possible
        // while the custom row is active.
        customEdit.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable) {
                updateLengthText(true);
            }

            public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });

        // Applies the saved custom/default choice on top of the freshly loaded switch state, so
        // the screen opens as last saved.
        onForegroundChanged(account.getSettings().useCustomSign());

        windowModeChangeWhenKeyboardOpen(rootView, -1, (omg, isOpen, keyboardHeight, rootViewHeight)->onWindowModeChanged(omg, isOpen, keyboardHeight, rootViewHeight));
    }

    /**
     * The checked argument is not used. onForegroundChanged reads the switch itself, and the
     * custom/default choice here comes from the saved setting rather than the radio buttons on
     * screen.
     */
    private void onSwitchChecked(CompoundButton compoundButton, boolean checked) {
        final boolean customSignEnable = this.account.getSettings().useCustomSign();
        onForegroundChanged(customSignEnable);
    }

    private void onWindowModeChanged(View view, boolean isOpened, int windowHeight, int keyboardHeight) {
        // The 200 ms delay lets the layout resize for the keyboard before scrolling; when the
        // keyboard closes, nothing happens.
        if(isOpened) this.scrollView.postDelayed(()->getThemeResId(keyboardHeight), 200);
    }

    private void getThemeResId(final int keyboardHeight) {
        // Scrolls down from the current position by twice the value received as keyboardHeight.
        this.scrollView.smoothScrollBy(0, keyboardHeight*2);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Unlike the switch listener, a restart keeps the radio choice currently on screen rather
        // than the saved one.
        onForegroundChanged(this.customBtn.isChecked());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When touch exploration is on and signing is enabled, accessibility focus starts on the
        // default row.
        if( compoundSwitch.isChecked() && AccessibilityUtil.isTouchExploreEnable( this ) )
        {
            AccessibilityUtil.setFocus(findViewById(R.id.signDefaultLayer));
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(unbinder!=null)unbinder.unbind();
    }

    @OnClick({R.id.action, R.id.prev_icon, R.id.signCustomEdit, R.id.signCustomtLayer, R.id.signDefaultLayer})
    public void onClick(View v) {

        final int viewId = v.getId();

        switch (viewId){
            case R.id.prev_icon:
                onBackPressed();
                break;
            case R.id.action:
                // 서명 설정 저장
                account.getSettings().setSignEnable(compoundSwitch.isChecked());
                account.getSettings().setCustomUseSign(customBtn.isChecked());
                account.getSettings().setSign(customEdit.getText().toString());

                // Sends exactly one analytics label: "none" when the switch is off, otherwise
                // "custom" or "default" according to the radio.
                if(!compoundSwitch.isChecked())sendClick("signStatus none");
                else if(customBtn.isChecked())sendClick("signStatus custom");
                else sendClick("signStatus default");

                // The back icon leaves through onBackPressed without writing anything; only this
                // path saves.
                finish();
                break;
            case R.id.signCustomEdit:
            // Tapping the edit box itself also selects custom, which makes the field editable
            // again if it had been locked.
            case R.id.signCustomtLayer:
                onForegroundChanged(true);
                break;
            case R.id.signDefaultLayer:
                onForegroundChanged(false);
                break;
            default:
                break;
        }
    }

    private void onForegroundChanged(final boolean foregroundSign){

        // This is 12 dp in pixels. The padding is set again after each background change, because
        // setting a background resource can replace a view's padding with the drawable's.
        final int padding = UIUtils.convertDipToPx(this,12);

        // 키보드 상태
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        final boolean enabledSign = compoundSwitch.isChecked();
        // Example: with the switch on and foregroundSign true, defaultSign is false and cusomSign
        // is true. With the switch off, both are false whatever foregroundSign is, and every
        // signature view below is hidden.
        final boolean defaultSign = enabledSign && !foregroundSign;
        final boolean cusomSign = enabledSign && foregroundSign;

        // 키보드 내려버림
        if(defaultSign || !enabledSign){
            keyboard.hideSoftInputFromWindow(customEdit.getWindowToken(), 0);
        }

        //descript
        descLabel.setVisibility(enabledSign?View.VISIBLE:View.GONE);
        //View per custom 사용 여부
        customEdit.setVisibility(enabledSign?View.VISIBLE:View.GONE);
        //radio btn
        signDefaultLayer.setVisibility(enabledSign?View.VISIBLE:View.GONE);
        signCustomLayer.setVisibility(enabledSign?View.VISIBLE:View.GONE);
        // setChecked with the switch's current value changes nothing, so its listener does not
        // fire again here.
        compoundSwitch.setChecked(enabledSign);
        defaultBtn.setChecked(defaultSign);
        customBtn.setChecked(cusomSign);
        // The drawables are set alongside setChecked so both radio images match the computed
        // state.
        defaultBtn.setButtonDrawable(defaultSign ? R.drawable.btn_radio_check : R.drawable.btn_radio_uncheck);
        customBtn.setButtonDrawable(cusomSign ? R.drawable.btn_radio_check : R.drawable.btn_radio_uncheck);
        // background drawable
        defaultEdit.setBackgroundResource(R.drawable.input_line_2);
        defaultEdit.setPadding(padding, padding, padding, padding);
        customEdit.setBackgroundResource(cusomSign ? R.drawable.input_line : R.drawable.input_line_2);
        customEdit.setPadding(padding, padding, padding, padding);

        updateLengthText(cusomSign);

        // 키보드 focus
        customEdit.setCursorVisible(cusomSign);
        if(cusomSign) {
            customEdit.setEnabled(cusomSign);
            // Restores the KeyListener stashed in the tag below, making the field editable again.
            if (customEdit.getTag() != null)customEdit.setKeyListener((KeyListener) customEdit.getTag());
            customEdit.requestFocus();
            // The keyboard is shown 200 ms later, after focus has moved to the field.
            new Handler().postDelayed(()->showInput(keyboard), 200);
        } else {
            // Removing the KeyListener makes the field read-only while keeping its text. The
            // listener is stashed in the tag first so it can be restored, and the null check stops
            // a second call from overwriting the stash with null.
            if (customEdit.getKeyListener() != null)customEdit.setTag(customEdit.getKeyListener());
            customEdit.setKeyListener(null);
            // Scrolls back to the top after the same 200 ms delay.
            new Handler().postDelayed(()->reverseTransition(), 200);
        }
    }

    private void showInput(InputMethodManager keyboard) {
        keyboard.showSoftInput(customEdit, 0);
    }

    private void reverseTransition() {
        scrollView.scrollTo(0, 0);
    }

    private void updateLengthText(final boolean foregroundSign) {
        // Text equal to the setting_sign_new string counts as 0 characters; any other text counts
        // by its length.
        final int len = (customEdit.getText().toString().equals(getResources().getString(R.string.setting_sign_new))?0:customEdit.getText().length());
        SpannableString lengthTxt = new SpannableString("(" +  len + "/1000)");
        int nIndexStart = 0;
        nIndexStart = nIndexStart + 1;
        // Only the number is coloured. For len 42 the text is "(42/1000)", start is 1 (just after
        // "("), and end is 1 + 2 = 3, so characters 1 and 2 are spanned.
        int nIndexEnd = nIndexStart + Integer.toString(len).length();
        lengthTxt.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), (foregroundSign) ? R.color.c_489eff : R.color.c_999999, null)), nIndexStart, nIndexEnd, 0);
        customEditLengthTv.setText(lengthTxt);

    }
}
