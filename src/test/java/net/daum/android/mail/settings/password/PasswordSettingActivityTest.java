package net.daum.android.mail.settings.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.update.EnvManager;
import java.time.Duration;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.password.PasswordActivity;
import net.daum.android.mail.password.SetPasswordActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Passcode lock (job 39): a passcode set in the settings is asked for when the app comes back; switched off again. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingActivityTest {

    @Test
    public void passcodeSetInSettingsLocksTheAppOnReturn() {
        // The lock counts only while an account exists.
        MailServerAccount mail = new MailServerAccount();
        try {
            mail.saveAccount(Account.TYPE_IMAP);
            setAndUsePasscode();
        } finally {
            mail.stop();
        }
    }

    private static void setAndUsePasscode() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<PasswordSettingActivity> settings = Robolectric.buildActivity(PasswordSettingActivity.class,
                new Intent(app, PasswordSettingActivity.class)).setup();
        PasswordSettingActivity activity = settings.get();
        SettingRows.click(activity, app.getString(R.string.setting_use_password));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickPositive(confirm);

        Intent setIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SetPasswordActivity.class.getName(), setIntent.getComponent().getClassName());
        settings.pause().stop();
        ActivityController<SetPasswordActivity> setScreen = Robolectric.buildActivity(SetPasswordActivity.class, setIntent).setup();
        SetPasswordActivity set = setScreen.get();
        type(set, "1234");
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        setScreen.pause().stop().destroy();
        settings.restart();
        shadowOf(activity).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        settings.resume();
        assertTrue(EnvManager.getInstance().isPasswordEnabled());

        // The app goes to the background and comes back: BaseActivity asks for the code.
        settings.pause().stop();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settings.restart().resume();
        Intent lock = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        PasswordActivity unlock = Robolectric.buildActivity(PasswordActivity.class, lock).setup().get();
        type(unlock, "1111");
        assertTrue(!unlock.isFinishing());
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // Switched off again from the same row.
        SettingRows.click(activity, app.getString(R.string.setting_use_password));
        assertFalse(EnvManager.getInstance().isPasswordEnabled());
    }

    private static void clickPositive(Dialog dialog) {
        View ok = dialog.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton);
        ok.performClick();
    }

    private static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            int key = screen.getResources().getIdentifier("key_pad_" + digit, "id", screen.getPackageName());
            screen.findViewById(key).performClick();
        }
    }
}
