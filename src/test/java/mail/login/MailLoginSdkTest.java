package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import net.daum.android.mail.R;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity;
import net.daum.mf.login.ui.MailBridgeActivity;
import net.daum.mf.login.ui.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a portal account: the presets list's portal entry opens the login SDK's bridge and its login screen; the
 * sign-in service is a stand-in that signs no one in, so a login ends in a cancel and adds no account.
 */
@RunWith(RobolectricTestRunner.class)
public class MailLoginSdkTest {

    @Test
    public void thePortalPresetOpensTheLoginScreenAndACancelledSignInAddsNoAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class).setup().get();
        assertEquals("daum", presets.getPresets().get(0).getId());
        ListView list = presets.binding.listView;
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent bridgeIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MailBridgeActivity.class.getName(), bridgeIntent.getComponent().getClassName());
        Activity bridge = Robolectric.buildActivity(MailBridgeActivity.class, bridgeIntent).setup().get();
        StartOnHost.settle(app, bridge);
        Intent loginIntent = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        StartOnHost.settle(app, login);
        login.findViewById(R.id.direct_kakao_login).performClick();
        StartOnHost.settle(app, login);
        assertFalse(login.isFinishing());
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());

        shadowOf(bridge).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        StartOnHost.settle(app, bridge);
        assertTrue(bridge.isFinishing());
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());
    }
}
