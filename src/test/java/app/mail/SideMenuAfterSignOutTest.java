/*
 * Verifies that deleting the portal account from its settings screen leaves the app running on the
 * remaining server account, with a working side menu. The test saves a server account, syncs the
 * portal inbox and builds a first main screen. It then walks by hand through the settings hub, the
 * account settings, the delete button and the confirm dialog. It passes the settings result back
 * to the hub, because activities built with Robolectric's buildActivity do not route results
 * themselves. The restart goes through StartActivity to a new main screen. The first screen is
 * destroyed only after the new side menu exists, and that menu must still list the inbox and the
 * settings rows.
 */
package app.mail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.StartActivity;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.legacy.setting.activity.AccountSettingActivity;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.settings.MainSettingActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * With a portal and an IMAP account, signing out of the portal account from the settings restarts the
 * app on the IMAP account; the old main screen goes (its task is cleared) after the new one has built its side menu,
 * and the new side menu still lists the IMAP account's folders and the settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuAfterSignOutTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void theNextSideMenuListsTheRemainingAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any activity starts, so the flow does not depend on the
        // notification permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        mail.saveAccount(1);
        portal.syncInbox();
        ActivityController<MailListActivity> old = Robolectric.buildActivity(MailListActivity.class,
                new Intent(app, MailListActivity.class).putExtra("byScheme", false)).setup();
        // Waiting for the first screen's menu ensures the old side menu is fully built before the
        // account is removed.
        assertTrue(PortalAccountRule.waitFor(() -> old.get().findViewById(R.id.menu_listview) != null));

        MainSettingActivity hub = Robolectric.buildActivity(MainSettingActivity.class, new Intent(app, MainSettingActivity.class)).setup().get();
        // The first row of the account section is taken as the portal account. The hub starts the
        // account settings, so their intent is read back from the hub's shadow.
        hub.getSettingAccountLayer().getChildAt(0).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class, open).setup().get();
        ((View) settings.findViewById(R.id.delete_btn).getParent()).performClick();
        // The dialog's right button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        assertTrue(PortalAccountRule.waitFor(settings::isFinishing));
        // The settings screen's result is handed to the hub by hand, as the system would do when a
        // started activity finishes.
        shadowOf(hub).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        hub.finish();

        // The restart intent is read from the application's shadow, not the hub's, so it is found
        // whichever context started it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartOnHost.settle(app, start);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.menu_listview) != null));
        ExpandableListView menu = list.findViewById(R.id.menu_listview);
        // The old screen is destroyed only after the new menu exists, so tearing it down must not
        // empty the new menu.
        old.pause().stop().destroy();
        // SideMenuFragmentTest.row matches rows by a title prefix. The wait repeats the lookup
        // until both rows are laid out.
        assertTrue(PortalAccountRule.tree(list.findViewById(R.id.menu_frame)), PortalAccountRule.waitFor(() ->
                SideMenuFragmentTest.row(menu, "Folder name inbox") != null && SideMenuFragmentTest.row(menu, "Setting title") != null));
    }
}
