/*
 * Edits an existing account's description, name and color. onCreate takes the account from the
 * "manualAccount" extra and closes when it is absent or has id 0. It then fills the fields and
 * gives the color selector every color, with colors held by other accounts disabled and this
 * account's color selected. The Done action and the name field's editor action both call
 * reverseTransition, which rejects an empty name and otherwise calls updateSystemUi.
 * updateSystemUi saves the name, description and color through the color DAO and AccountManager.
 * onStop rebuilds dynamic shortcuts.
 */
package net.daum.android.solmail.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.db.AccountColorDAO;
import net.daum.android.solmail.factory.DynamicShortcutFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountColor;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.widget.AccountColorSelector;

public class SettingEditProfileActivity extends BaseSyncFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    @BindView(R.id.activity_account_name_setting_layout)
    View mRootView;
    @BindView(R.id.activity_account_name_setting_description)
    EditText mAccountDescEditText;
    @BindView(R.id.activity_account_name_setting_name)
    EditText mAccountNameEditText;
    @BindView(R.id.account_color_selector)
    AccountColorSelector mColorSelector;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.action)
    TextView mAction;
    Unbinder unbinder;

    /**
     * Set only from the intent; it holds the edits until they are saved in updateSystemUi.
     */
    Account editedAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_profile);
        unbinder = ButterKnife.bind(this);

        // instanceof also rejects a missing extra, leaving editedAccount null so the check below
        // finishes the activity.
        if (getIntent().getSerializableExtra("manualAccount") instanceof Account) {
            editedAccount = (Account) getIntent().getSerializableExtra("manualAccount");
        }
        // Id 0 is treated as not a stored account. The return is needed because finish() does not
        // stop onCreate, and the code below dereferences editedAccount.
        if (editedAccount == null || editedAccount.getId() == 0) {
            finish();
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mTitle.setText(editedAccount.getDisplayName());
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.setting_title_text_size_detail));
        mAction.setVisibility(View.VISIBLE);
        mAction.setText(R.string.done);

        mAccountDescEditText.setText(editedAccount.getDescription());
        mAccountNameEditText.setText(editedAccount.getName());

        List<AccountColor> allColors = AccountColorDAO.getInstance().getAllColors(this);
        List<Integer> colorList = new ArrayList<>();
        for (AccountColor color : allColors) {
            colorList.add(color.getColor());
        }

        // retried once when the first read fails
        List<AccountColor> allocatedColors = null;
        try {
            allocatedColors = AccountColorDAO.getInstance().getAllocatedColors(this);
        } catch (Exception ex) {
            try {
                allocatedColors = AccountColorDAO.getInstance().getAllocatedColors(this);
            } catch (Exception e) {
                // After a second failure, the empty list means no color is disabled and none is
                // preselected.
                allocatedColors = new ArrayList<>();
            }
        }
        List<Integer> disableList = new ArrayList<>();
        // 0 stays the selection when this account owns no allocated color. For example, with
        // allocations {account 5: A, account 7: B} and account 5 being edited, curSelect is A and
        // the disabled list is [B].
        int curSelect = 0;
        for (AccountColor color : allocatedColors) {
            if (color.getAccountId() == editedAccount.getId()) {
                curSelect = color.getColor();
            } else {
                disableList.add(color.getColor());
            }
        }
        mColorSelector.setData(colorList, disableList, curSelect);

        windowModeChangeWhenKeyboardOpen(mRootView.findViewById(R.id.activity_account_name_setting_layout),
                ViewGroup.LayoutParams.MATCH_PARENT,
                null);

        // Focus is requested 100 ms later through the view's queue instead of directly in
        // onCreate.
        mAccountDescEditText.postDelayed(this::focusDescription, 100);
        mAccountDescEditText.setOnFocusChangeListener(this::onDescriptionFocusChanged);
    }

    private void focusDescription() {
        mAccountDescEditText.requestFocus();
    }

    private void onDescriptionFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // About 400 ms after focus, the posted method asks SettingUtils to show the keyboard
            // for the description field. The cursor moves to the end of the existing text at once.
            view.postDelayed(this::setTransparentStatusBar, 400);
            mAccountDescEditText.setSelection(mAccountDescEditText.getText().length());
        }
    }

    private void setTransparentStatusBar() {
        SettingUtils.showKeyboard(this, mAccountDescEditText);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AccessibilityUtil.isTouchExploreEnable(SettingEditProfileActivity.this)) {
            // With touch exploration on, accessibility focus starts on the title showing the
            // account's display name.
            AccessibilityUtil.setFocus(mTitle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whenever the screen stops, whether or not anything was saved, so shortcuts are
        // rebuilt from the current account data.
        DynamicShortcutFactory.set(SettingEditProfileActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnEditorAction(R.id.activity_account_name_setting_name)
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // actionId is not checked, so any editor action on the name field tries to save. Returning
        // true consumes the event.
        if (textView.getId() == R.id.activity_account_name_setting_name) {
            reverseTransition();
            return true;
        }
        return false;
    }

    @OnClick({
            R.id.prev_icon,
            R.id.action
    })
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action:
                reverseTransition();
                break;
            case R.id.prev_icon:
                onBackPressed();
                break;
        }
    }

    private void reverseTransition() {
        // Only the name is required; the description may be empty.
        if (TextUtils.isEmpty(mAccountNameEditText.getText().toString())) {
            CharSequence text = getString(R.string.error_name_empty);
            snackbarWarn(text, null, null);
            mAccountNameEditText.requestFocus();
        } else {
            updateSystemUi();
        }
    }

    private void updateSystemUi() {
        String description = mAccountDescEditText.getText().toString();
        String name = mAccountNameEditText.getText().toString();

        // The edits go into editedAccount before the color step so that setAccount stores name,
        // description and color together.
        editedAccount.setName(name);
        editedAccount.setDescription(description);

        // The inputs are disabled and Done is hidden during the save, then restored at the end.
        onForegroundChanged(false);
        int newColor = mColorSelector.getSelectedColor();
        AccountColor allocated = AccountColorDAO.getInstance().allocateColor(this, editedAccount.getId(), newColor);
        // When allocateColor returns null, the account keeps its previous color string.
        if (allocated != null) {
            editedAccount.setColor(allocated.getColorString());
        }
        // The screen finishes only when setAccount does not return -1. On -1 it stays open with
        // the fields re-enabled. updateColorMap runs in both cases.
        if (AccountManager.getInstance().setAccount(editedAccount) != -1) {
            finish();
        }
        AccountManager.getInstance().updateColorMap();
        onForegroundChanged(true);
    }

    private void onForegroundChanged(boolean enable) {
        mAccountDescEditText.setEnabled(enable);
        mAccountNameEditText.setEnabled(enable);
        mAction.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
