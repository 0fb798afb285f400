/*
 * Base screen for entering a four-digit passcode on an on-screen keypad. The ten digit keys plus
 * the delete and cancel keys share keyListener, which reads each key's tag: a digit is appended to
 * enteredKey, up to four. On the fourth digit the keypad is locked, and after 50 ms it is unlocked
 * and the code is passed to the subclass's processPassword; the entry is cleared if that returns
 * false. Subclasses supply initCustomUI, processPassword and processCancel, and can use
 * processPasswordFail, the wrong-attempt counter and setShowResetLayout. A reset button asks for
 * confirmation, then deletes all accounts, turns the password off and goes home. The entered
 * digits, the lock flag and the wrong count survive activity recreation through the saved instance
 * state.
 */
package net.daum.android.solmail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.DeleteAccountsCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIUnregistMailPushCommand;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;

public abstract class PassKeyPadAbstractActivity extends BaseFragmentActivity {
    /**
     * Digits typed so far, zero to four characters; cancel and new intents replace the buffer
     * rather than reusing it.
     */
    private StringBuffer enteredKey = new StringBuffer();

    /**
     * Number of failed attempts; changed only through increaseWrongCount and resetWrongCount, and
     * read by subclasses through getWrongCount.
     */
    private int wrongCount;
    private ViewGroup passwordLayer;
    private View resetAccountButton;
    private Vibrator vibrator;
    private Button keyPad0, keyPad1, keyPad2, keyPad3, keyPad4, keyPad5, keyPad6, keyPad7, keyPad8, keyPad9;
    private ImageButton deleteKey;
    private Button cancelKey;

    protected TextView passwordTitle;
    protected TextView passwordSubTitle;

    /**
     * One indicator box per digit; box i shows filled when more than i digits are entered.
     */
    private TextView[] passwordBoxes = new TextView[4];

    /**
     * 암호 처리 과정에서 키패드도 먹통이 되어야 한다.
     */
    boolean isProcessKey = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // The result starts at 1; the reset paths below switch it to -1 before finishing.
        setResultMail(1);

        // One font is shared by the digit keys and the indicator boxes; the delete and cancel keys
        // keep their default look.
        Typeface font = ResourcesCompat.getFont(this, R.font.roboto_t);
        keyPad0 = (Button) findViewById(R.id.key_pad_0);
        keyPad1 = (Button) findViewById(R.id.key_pad_1);
        keyPad2 = (Button) findViewById(R.id.key_pad_2);
        keyPad3 = (Button) findViewById(R.id.key_pad_3);
        keyPad4 = (Button) findViewById(R.id.key_pad_4);
        keyPad5 = (Button) findViewById(R.id.key_pad_5);
        keyPad6 = (Button) findViewById(R.id.key_pad_6);
        keyPad7 = (Button) findViewById(R.id.key_pad_7);
        keyPad8 = (Button) findViewById(R.id.key_pad_8);
        keyPad9 = (Button) findViewById(R.id.key_pad_9);
        deleteKey = (ImageButton) findViewById(R.id.key_pad_del);
        deleteKey.setContentDescription(getString(R.string.accessibility_passkey_delete_button));
        cancelKey = (Button) findViewById(R.id.key_pad_cancel);

        // All twelve keys share one listener that dispatches on the view's tag, so the layout must
        // give each key a String tag: "cancel", "del", or the text to append for a digit.
        keyPad0.setOnClickListener(keyListener);
        keyPad1.setOnClickListener(keyListener);
        keyPad2.setOnClickListener(keyListener);
        keyPad3.setOnClickListener(keyListener);
        keyPad4.setOnClickListener(keyListener);
        keyPad5.setOnClickListener(keyListener);
        keyPad6.setOnClickListener(keyListener);
        keyPad7.setOnClickListener(keyListener);
        keyPad8.setOnClickListener(keyListener);
        keyPad9.setOnClickListener(keyListener);
        deleteKey.setOnClickListener(keyListener);
        cancelKey.setOnClickListener(keyListener);

        keyPad0.setTypeface(font);
        keyPad1.setTypeface(font);
        keyPad2.setTypeface(font);
        keyPad3.setTypeface(font);
        keyPad4.setTypeface(font);
        keyPad5.setTypeface(font);
        keyPad6.setTypeface(font);
        keyPad7.setTypeface(font);
        keyPad8.setTypeface(font);
        keyPad9.setTypeface(font);

        // Array order decides fill order: with two digits entered, pass1 and pass2 fill and the
        // rest stay empty.
        passwordBoxes[0] = (TextView) findViewById(R.id.pass1);
        passwordBoxes[1] = (TextView) findViewById(R.id.pass2);
        passwordBoxes[2] = (TextView) findViewById(R.id.pass3);
        passwordBoxes[3] = (TextView) findViewById(R.id.pass4);

        passwordBoxes[0].setTypeface(font);
        passwordBoxes[1].setTypeface(font);
        passwordBoxes[2].setTypeface(font);
        passwordBoxes[3].setTypeface(font);

        passwordTitle = (TextView) findViewById(R.id.passwordTitle);
        passwordSubTitle = (TextView) findViewById(R.id.passwordSubTitle);

        resetAccountButton = findViewById(R.id.resetAccountButton);
        resetAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new NewMailDialog.Builder(PassKeyPadAbstractActivity.this)
                        .setTitle(R.string.password_popup_message)
                        .setSubMessage(R.string.password_popup_sub_message)
                        .setDefaultButton()
                        .doNotDrawMessageView(true)
                        .setOnButtonClickListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button acts; any other button leaves accounts
                                // and the password setting untouched here.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    AccountManager am = AccountManager.getInstance();
                                    // Three cases: if the account manager is not initialised, only
                                    // a toast is shown and nothing is reset; if accounts exist,
                                    // there is push cleanup for each account and then one delete
                                    // command; if there are no accounts, the password is turned
                                    // off and the app goes home at once.
                                    if (!am.isInitialized()) {
                                        MailToast.makeText(PassKeyPadAbstractActivity.this,
                                                R.string.error_temp, 0).show();
                                    } else if (am.hasAccount()) {
                                        ArrayList<Account> accounts = am.getAccounts();
                                        // Ids are collected in the same order as getAccounts
                                        // returns the accounts, so the delete command receives
                                        // every account.
                                        long[] accountIds = new long[accounts.size()];
                                        Account tmpAccount;
                                        for (int i = 0, size = accountIds.length; i < size; i++) {
                                            tmpAccount = accounts.get(i);
                                            accountIds[i] = tmpAccount.getId();

                                            // Turn off IMAP push for the account
                                            if (tmpAccount.getSettings().isUseImapPush()) {
                                                tmpAccount.getSettings().setUseImapPush(false);
                                            }

                                            // Daum accounts also get a push unregistration
                                            // command; its outcome is ignored and the deletion
                                            // below is not made to wait for it.
                                            if (tmpAccount.getServiceProvider() == MailServiceProvider.DAUM) {
                                                new DaumAPIUnregistMailPushCommand(PassKeyPadAbstractActivity.this, tmpAccount).setCallback(new CommandCallback<String>() {

                                                    @Override
                                                    public void success(String arg) {

                                                    }

                                                    @Override
                                                    public boolean failure(Exception e) {
                                                        return true;
                                                    }

                                                }).execute(PassKeyPadAbstractActivity.this);
                                            }

                                        }
                                        // All collected ids are deleted by a single command, and
                                        // the screen is left from its callbacks.
                                        DeleteAccountsCommand delCommand = new DeleteAccountsCommand(PassKeyPadAbstractActivity.this);
                                        delCommand.setParams(accountIds);
                                        delCommand.setCallback(new CommandCallback<Void>() {

                                            @Override
                                            public void success(Void arg) {
                                                LogUtils.i("PASSWORD", "resetAccount success");
                                            }

                                            @Override
                                            public void finish() {
                                                LogUtils.i("PASSWORD", "resetAccount finish");
                                                EnvManager.getInstance().setUsePassword(false);
                                                PassKeyPadAbstractActivity.this.dismissDialog();
                                                PassKeyPadAbstractActivity.this.setResultMail(-1);
                                                ActivityUtils.goHome(PassKeyPadAbstractActivity.this, null, false);
                                                PassKeyPadAbstractActivity.this.finish();
                                            }
                                        }).execute(PassKeyPadAbstractActivity.this);
                                    } else {
                                        EnvManager.getInstance().setUsePassword(false);
                                        dismissDialog();
                                        setResultMail(-1);
                                        ActivityUtils.goHome(PassKeyPadAbstractActivity.this, null, false);
                                        finish();
                                    }

                                }
                            }
                        })
                        .create();
                dialog.show();
                LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity# resetAccount");
            }
        });
        passwordLayer = (ViewGroup) findViewById(R.id.passwd_layer);

        // Called only after every view above is bound, so a subclass can set passwordTitle,
        // passwordSubTitle or the reset button's visibility.
        initCustomUI();

        // Can be null; alertWithVibrate checks for that before vibrating.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match the ones read in onRestoreInstanceState.
        outState.putInt("wrongCount", wrongCount);
        outState.putBoolean("isProcessKey", isProcessKey);
        outState.putString("enteredKey", enteredKey.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wrongCount = savedInstanceState.getInt("wrongCount");
        isProcessKey = savedInstanceState.getBoolean("isProcessKey");
        String enteredKeyStr = savedInstanceState.getString("enteredKey");
        // A missing or empty saved entry keeps the current buffer; otherwise the digits are
        // restored and the boxes are redrawn, for example with "12" the first two boxes fill.
        if (!TextUtils.isEmpty(enteredKeyStr)) {
            enteredKey = new StringBuffer();
            enteredKey.append(enteredKeyStr);
            updatePasswordBox(enteredKeyStr);
        }
    }

    protected abstract void initCustomUI();

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity onNewIntent");
        // A new intent starts a fresh entry and resets the wrong count; the boxes are redrawn in
        // onResume, which follows.
        enteredKey = new StringBuffer();
        resetWrongCount();
    }

    public void onResume() {
        LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity onResume");
        MailApplication.getInstance().changeLanguage(getApplicationContext());
        super.onResume();
        // Redraws the boxes from the buffer on every resume, which also shows the reset done by
        // onNewIntent or a restored entry.
        updatePasswordBox(enteredKey.toString());
    }

    public void onPause() {
        LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity onPause");
        super.onPause();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and takes the same cancel path as the cancel key, so the
        // default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity backKeyDown -> finish");
            reverseTransition();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        LogUtils.i("PASSWORD", "PasswordActivity onBackPressed");
        reverseTransition();
    }

    View.OnClickListener keyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The key's identity comes from its tag; a view without a String tag fails here.
            String mKey = (String) v.getTag();
            // While an entry is being checked, the keypad does nothing.
            if (isProcessKey)
                return;
            // Cancel is also ignored while an entry is being checked, because the lock test comes
            // first.
            if (mKey.equals("cancel")) {
                reverseTransition();
            } else if (mKey.equals("del")) {
                // Delete on an empty entry does nothing and skips the redraw.
                if (enteredKey.length() > 0)
                    enteredKey.deleteCharAt(enteredKey.length() - 1);
                else
                    return;

                updatePasswordBox(enteredKey.toString());
            } else {
                // Taps past the fourth digit are ignored until the entry is cleared or shortened.
                if (enteredKey.length() < 4) {
                    enteredKey.append(mKey);
                    updatePasswordBox(enteredKey.toString());
                    // Example: tapping 1, 2, 3, 4 makes the length 4, so the keypad locks; 50 ms
                    // later it unlocks and processPassword("1234") runs. If that returns false,
                    // the entry is emptied and all boxes unfill; if true, the entry stays and the
                    // subclass decides what follows.
                    if (enteredKey.length() == 4) {
                        LogUtils.i("PASSWORD", "PassKeyPadAbstractActivity enteredKey complete");
                        // The fourth box is drawn filled above, before the lock, and the delay
                        // lets it show before the check. The lock makes taps during the gap do
                        // nothing.
                        setIsProcessKey(true);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Unlocks before processPassword, so the redraw after clearing is
                                // not blocked by the early return in updatePasswordBox.
                                setIsProcessKey(false);
                                if (!processPassword(enteredKey.toString())) {
                                    enteredKey.delete(0, enteredKey.length());
                                    updatePasswordBox(enteredKey.toString());
                                }
                            }
                        }, 50);
                    }
                }
            }
        }

    };

    /**
     * Shared cancel path for the cancel key, the back key and onBackPressed: empty the entry,
     * reset the wrong count, then let the subclass decide where to go.
     */
    private void reverseTransition() {
        enteredKey = new StringBuffer();
        resetWrongCount();
        processCancel();
    }

    protected abstract void processCancel();

    protected abstract boolean processPassword(String enteredKey);

    /**
     * Does nothing while the keypad is locked. Otherwise it fills the first count boxes, empties
     * the rest and writes the count into the confirm layer's content description for
     * accessibility.
     */
    protected void updatePasswordBox(String entered) {
        if (isProcessKey)
            return;

        int count = entered.length();

        for (int i = 0; i < passwordBoxes.length; i++) {
            if (count > i) {
                passwordBoxes[i].setBackgroundResource(R.drawable.pass_check_bg_fill);
            } else {
                passwordBoxes[i].setBackgroundResource(R.drawable.pass_check_bg_unfill);
            }
        }
        View confirmLayer = findViewById(R.id.password_confirm_layer);
        confirmLayer.setContentDescription(String.format(getString(R.string.accessibility_passkey_field_count), count));
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its space in the layout whichever way it is
     * toggled.
     */
    protected void setShowResetLayout(boolean toShow) {
        if (resetAccountButton != null) {
            if (toShow) {
                resetAccountButton.setVisibility(View.VISIBLE);
            } else {
                resetAccountButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Vibrates for 300 ms when the device has a vibrator service.
     */
    protected void alertWithVibrate() {
        if (vibrator != null)
            vibrator.vibrate(300);
    }

    /**
     * For subclasses to call on a wrong entry: it counts the attempt, vibrates and shakes the
     * confirm layer. It does not clear the digits; the key listener does that when processPassword
     * returns false.
     */
    protected void processPasswordFail() {
        increaseWrongCount();
        alertWithVibrate();

        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        View confirmLayer = findViewById(R.id.password_confirm_layer);
        if (confirmLayer != null)
            confirmLayer.startAnimation(shakeAnim);
    }

    /**
     * Sets the keypad lock that keyListener and updatePasswordBox both check.
     */
    protected void setIsProcessKey(boolean isProcessKey) {
        this.isProcessKey = isProcessKey;
    }

    protected void increaseWrongCount() {
        wrongCount++;
    }

    protected void resetWrongCount() {
        wrongCount = 0;
    }

    protected int getWrongCount() {
        return wrongCount;
    }

}
