package net.daum.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.login.account.setting.AccountManualSettingActivity;
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity;
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens a new user meets on a phone of 360 by 740 dp, followed by touch from the launcher on a first run: the
 * walkthrough's pages, the account presets, the portal sign-in, the IMAP account's steps with the security choice,
 * then the mail list, a mail, the write screen, the search, the side menu and the settings. On each screen every shown
 * control and text has a size and lies in the window, and each tap reaches its control (ScreenCheck; pictures and
 * the views' places in target/walk/ and the log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();
    private final List<String> faults = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewUserReachesEveryControlFromTheLauncher() throws Exception {
        provider.deliver("Ann <ann@localtest.example>", "Welcome", "The first mail on this machine.");
        Activity start = StartOnHost.launch(app);
        Intent walk = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        Activity walkthrough = open(walk, "walkthrough-1");
        for (int page = 2; page <= 6; page++) {
            ScreenCheck.tap(walkthrough.findViewById(R.id.button_next));
            look();
            check(walkthrough.getWindow().getDecorView(), "walkthrough-" + page);
        }
        ScreenCheck.tap(walkthrough.findViewById(R.id.button_start));
        assertTrue(walkthrough.isFinishing());
        shadowOf(start).receiveResult(walk, shadowOf(walkthrough).getResultCode(), shadowOf(walkthrough).getResultIntent());
        StartOnHost.settle(app, start);

        Activity presets = open(shadowOf(app).getNextStartedActivity(), "presets");
        ListView rows = presets.findViewById(R.id.account_preset_listview);
        ScreenCheck.tap(rows.getChildAt(0)); // the portal account: its sign-in SDK's bridge, then its login screen
        Activity bridge = Robolectric.buildActivity(net.daum.mf.login.ui.MailBridgeActivity.class,
                LocalMailProvider.nextStarted(presets)).setup().get();
        look();
        open(LocalMailProvider.nextStarted(bridge), "portal-login");

        ScreenCheck.tap(rows.getChildAt(rows.getChildCount() - 1)); // another mail service: the address and password
        Activity auto = open(LocalMailProvider.nextStarted(presets), "auto-setting");
        type((EditText) auto.findViewById(R.id.activity_account_auto_setting_email), LocalMailProvider.EMAIL);
        type((EditText) auto.findViewById(R.id.activity_account_auto_setting_password), LocalMailProvider.PASSWORD);
        ScreenCheck.tap(auto.findViewById(R.id.activity_account_auto_setting_next_btn));
        AccountManualSettingActivity choose = (AccountManualSettingActivity) open(LocalMailProvider.nextStarted(auto), "imap-or-pop3");
        ScreenCheck.tap(choose.getBinding().leftButton);
        AccountManualSettingIncomingActivity incoming =
                (AccountManualSettingIncomingActivity) open(LocalMailProvider.nextStarted(choose), "incoming");
        ScreenCheck.tap(incoming.findViewById(R.id.account_manual_setting_security_wrap));
        Dialog security = ShadowDialog.getLatestDialog();
        look();
        check(security.getWindow().getDecorView(), "incoming-security");
        security.cancel();
        type(incoming.getPasswordField(), LocalMailProvider.PASSWORD);
        ScreenCheck.tap(incoming.getBinding().accountManualSettingNextBtn);
        AccountManualSettingOutgoingActivity outgoing =
                (AccountManualSettingOutgoingActivity) open(LocalMailProvider.nextStarted(incoming), "outgoing");
        type(outgoing.getPasswordEditText(), LocalMailProvider.PASSWORD);
        ScreenCheck.tap(outgoing.getBinding().nextButton);

        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS); // the user allows notifications
        Activity home = Robolectric.buildActivity(StartActivity.class, LocalMailProvider.nextStarted(outgoing)).setup().get();
        StartOnHost.settle(app, home);
        Activity list = open(shadowOf(app).getNextStartedActivity(), "mail-list");
        StartOnHost.settle(app, list); // the first sync brings the mail
        check(list.getWindow().getDecorView(), "mail-list-synced");
        ScreenCheck.tap(((ViewGroup) list.findViewById(R.id.message_listview)).getChildAt(0));
        open(LocalMailProvider.nextStarted(list), "read");
        ScreenCheck.tap(list.findViewById(R.id.floating_write_button));
        open(LocalMailProvider.nextStarted(list), "write");
        ScreenCheck.tap(list.findViewById(R.id.search_btn));
        open(LocalMailProvider.nextStarted(list), "search");

        ScreenCheck.tap(list.findViewById(R.id.menu_btn));
        look();
        check(list.getWindow().getDecorView(), "side-menu");
        ExpandableListView menu = list.findViewById(R.id.menu_listview);
        View settings = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.side_menu_list_title);
            if (title != null && title.getText().toString().startsWith(list.getString(R.string.setting_title))) settings = menu.getChildAt(i);
        }
        ScreenCheck.tap(settings);
        open(LocalMailProvider.nextStarted(list), "settings");

        assertEquals("controls a user can't use", new ArrayList<String>(), faults);
    }

    /** Opens the screen that the intent names, lets it load, and checks it. */
    private Activity open(Intent intent, String name) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        look();
        check(activity.getWindow().getDecorView(), name);
        // a permission the screen asks for is the host's dialog, which the user closes
        while (shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent() == null) {
            shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }

    private void check(View root, String name) throws Exception {
        ScreenCheck.dump(root, name);
        for (String fault : ScreenCheck.faults(root)) faults.add(name + ": " + fault);
    }

    /** A moment as a user looks at the screen: a second of the clock, while its background work comes back. */
    private static void look() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static void type(EditText field, String text) {
        ScreenCheck.tap(field);
        field.setText(text);
    }
}
