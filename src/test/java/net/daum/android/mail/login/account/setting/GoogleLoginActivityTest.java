package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding Gmail by Google sign-in, where the AppInfo asks for it instead of IMAP: the presets list opens the Google
 * sign-in screen; on a host without Google Play services it shows Google's dialog, and cancelling it closes the
 * screen with no account added.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginActivityTest {

    @Test
    public void theGooglePresetOpensTheSignInScreenWhichClosesWithoutPlayServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.Companion.setAppInfo(AppInfo.fromJson("{\"useGoogleIMAPLogin\": false}"));
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class).setup().get();
        int google = 0;
        while (!"google".equals(presets.getPresets().get(google).getId())) {
            google++;
        }
        ListView list = presets.binding.listView;
        list.performItemClick(null, google, google);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleLoginActivity.class.getName(), next.getComponent().getClassName());

        Activity signIn = Robolectric.buildActivity(GoogleLoginActivity.class, next).setup().get();
        StartOnHost.settle(app, signIn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        StartOnHost.settle(app, signIn);
        assertTrue(signIn.isFinishing());
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());
    }
}
