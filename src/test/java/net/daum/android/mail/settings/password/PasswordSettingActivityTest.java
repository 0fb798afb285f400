/*
 * Exercises the passcode lock end to end against a local mail API server whose app-info address is
 * passed through a system property. With an IMAP account saved, set-up is first started and backed
 * out of, which leaves the lock off. It is then run with 1234, a refused 5678 and a matching 1234.
 * After the settings screen stops and the launcher starts the app, StartActivity asks for the
 * code, refusing 1111 and accepting 1234. Finally the lock row switches it off and the fingerprint
 * row becomes disabled. setUp passes each set-up result back to the settings screen by hand.
 */
package net.daum.android.mail.settings.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import app.update.EnvManager;
import java.io.IOException;
import java.time.Duration;
import mailapi.MailApiServer;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.StartActivity;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.password.PasswordActivity;
import net.daum.android.mail.password.SetPasswordActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Passcode lock: a passcode set in the settings (a backed-out set-up leaves the lock off, a mismatching
 * confirmation is refused) is asked for when the app is started again from the launcher; switched off again.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingActivityTest {
    /**
     * One server is shared by every test in the class; it is started once before them and stopped
     * after them.
     */
    private static MailApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MailApiServer();
        // Port 0 lets the server pick a free port, and the property is set to appinfo.json under
        // the address that start returns.
        System.setProperty("mailapi.appinfo", server.start(0) + "/appinfo.json");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The property is cleared so that other test classes do not see the address of a stopped
        // server.
        System.clearProperty("mailapi.appinfo");
    }

    @Test
    public void passcodeSetInSettingsIsAskedAtTheNextStart() {
        // The lock counts only while an account exists.
        MailServerAccount mail = new MailServerAccount();
        try {
            mail.saveAccount(Account.TYPE_IMAP);
            setAndUsePasscode();
        } finally {
            // The account is stopped in finally, so it ends even when an assertion fails.
            mail.stop();
        }
    }

    private static void setAndUsePasscode() {
        Context app = RuntimeEnvironment.getApplication();
        // A device with an enrolled fingerprint, so the fingerprint row is shown.
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        ActivityController<PasswordSettingActivity> settings = Robolectric.buildActivity(PasswordSettingActivity.class,
                new Intent(app, PasswordSettingActivity.class)).setup();
        // With no codes, setUp backs out of the set-up screen, and that must leave the lock off.
        setUp(settings);
        assertFalse(EnvManager.getInstance().isPasswordEnabled());
        // The codes are the new code, a mismatching confirmation and the matching one: 5678 must
        // be refused before 1234 completes set-up.
        setUp(settings, "1234", "5678", "1234");
        assertTrue(EnvManager.getInstance().isPasswordEnabled());

        // The app goes to the background and is started again from the launcher: it asks for the code.
        settings.pause().stop();
        // Ten 100 ms idles advance the main looper by one second of virtual time, so any posted or
        // delayed tasks due by then run before the relaunch.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // This is the intent the package manager gives for launching the app, as a tap on its icon
        // would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The lock screen is started for a result, so it is read from the for-result record.
        Intent lock = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        PasswordActivity unlock = Robolectric.buildActivity(PasswordActivity.class, lock).setup().get();
        // A wrong code must keep the lock screen open, while the right one finishes it with
        // RESULT_OK.
        type(unlock, "1111");
        assertFalse(unlock.isFinishing());
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // Switched off again from the same row; the fingerprint row, never switched on, is disabled with it.
        String fingerprint = app.getString(R.string.setting_use_finger_password);
        // While the lock is on, the fingerprint row is enabled, and switching the lock off must
        // disable it.
        assertTrue(SettingRows.row(settings.get(), fingerprint).isEnabled());
        // Tapping the lock row while it is on turns it off directly, with no dialog or set-up
        // screen in this path.
        SettingRows.click(settings.get(), app.getString(R.string.setting_use_password));
        assertFalse(EnvManager.getInstance().isPasswordEnabled());
        assertFalse(SettingRows.row(settings.get(), fingerprint).isEnabled());
    }

    /** Taps the lock row, confirms, and types the codes on the set-up screen; with none, backs out of it. */
    private static void setUp(ActivityController<PasswordSettingActivity> settings, String... codes) {
        // The same activity instance is reused across calls, so each call starts from the resumed
        // state the previous one left.
        PasswordSettingActivity activity = settings.get();
        SettingRows.click(activity, activity.getString(R.string.setting_use_password));
        // Idling lets the confirmation dialog that the click shows appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The right button of the two-button dialog confirms, which leads to the set-up screen.
        confirm.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();

        Intent setIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SetPasswordActivity.class.getName(), setIntent.getComponent().getClassName());
        // Settings is paused and stopped as it would be under the set-up screen, which keeps the
        // later restart and resume valid lifecycle steps.
        settings.pause().stop();
        ActivityController<SetPasswordActivity> setScreen = Robolectric.buildActivity(SetPasswordActivity.class, setIntent).setup();
        SetPasswordActivity set = setScreen.get();
        assertFalse(set.isFinishing());
        // Backing out must still finish the screen; that is checked after the branch.
        if (codes.length == 0) {
            set.getOnBackPressedDispatcher().onBackPressed();
        } else {
            // For the codes 1234, 5678, 1234, the first 1234 is entered, 5678 is checked as
            // refused in the loop, and the last 1234 completes set-up.
            type(set, codes[0]);
            for (int i = 1; i < codes.length - 1; i++) {
                type(set, codes[i]);
                assertFalse("a mismatching confirmation is refused", set.isFinishing());
            }
            type(set, codes[codes.length - 1]);
            // This is reached only after the final code, so RESULT_OK means set-up accepted the
            // match.
            assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        }
        assertTrue(set.isFinishing());
        setScreen.pause().stop().destroy();
        settings.restart();
        // The set-up screen's result code and data are delivered by hand between restart and
        // resume, the order in which a result reaches an activity that returns to the front.
        shadowOf(activity).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        settings.resume();
    }

    private static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit selects the key whose id is named key_pad_ plus that digit, found by name
            // at run time; for example, '1' gives key_pad_1.
            int key = screen.getResources().getIdentifier("key_pad_" + digit, "id", screen.getPackageName());
            screen.findViewById(key).performClick();
        }
    }
}
