/*
 * Checks that with a portal account and a second mail-server account saved, the main screen's side
 * menu lists both accounts, and that picking the portal one opens a new mail list on the portal
 * inbox. The test first delivers a mail to the server account and saves that account, then syncs
 * the portal inbox and opens the list, which shows the server account's mail. It opens the account
 * list and checks the row order. It then taps the first row, builds an activity from the captured
 * intent and checks that the new list shows portal mail and not the server mail.
 */
package app.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Accounts: with a portal account and an IMAP account (GreenMail), the side menu's account list shows both;
 * a tap on the other account opens the main screen on that account's inbox, with its mails from its server.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuAccountsTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();
    /**
     * This is a plain field rather than a rule, so its server has to be stopped by hand in
     * stopServer.
     */
    private final MailServerAccount mail = new MailServerAccount();

    /**
     * JUnit runs this after the test even when an assertion fails, so the mail server never
     * outlives the test.
     */
    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void theAccountListSwitchesTheMainScreensAccount() throws Exception {
        // The subject "Garden party" is what later tells the two accounts' mail lists apart.
        mail.deliver("From: Ann <ann@localhost>\r\nTo: tester@localhost\r\nSubject: Garden party\r\n\r\nBring a hat\r\n");
        mail.saveAccount(1);
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        // The first list opens on the server account, the one that holds "Garden party"; the view
        // tree dump is the failure message.
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.tree(list.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                list.findViewById(R.id.list_fragment_container) != null
                        && PortalAccountRule.texts(list.findViewById(R.id.list_fragment_container)).contains("Garden party")));

        list.findViewById(R.id.menu_btn).performClick();
        PortalAccountRule.waitFor(() -> true);
        list.findViewById(R.id.side_menu_profile_layer).performClick();
        ListView accounts = list.findViewById(R.id.account_listview);
        // Three children are awaited, but only the first two rows are inspected.
        assertTrue(PortalAccountRule.waitFor(() -> accounts.getChildCount() == 3));
        List<String> first = PortalAccountRule.texts(accounts.getChildAt(0));
        List<String> second = PortalAccountRule.texts(accounts.getChildAt(1));
        assertTrue(first.toString(), first.contains("mailtester@daum.net"));
        assertTrue(second.toString(), second.contains("tester@localhost"));

        // performItemClick goes through the ListView's item click listener, as a tap would. The
        // switch starts a new MailListActivity rather than changing this one.
        accounts.performItemClick(accounts.getChildAt(0), 0, accounts.getItemIdAtPosition(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MailListActivity.class.getName(), next.getComponent().getClassName());
        MailListActivity portalList = Robolectric.buildActivity(MailListActivity.class, next).setup().get();
        assertTrue(PortalAccountRule.tree(portalList.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                portalList.findViewById(R.id.list_fragment_container) != null
                        && PortalAccountRule.texts(portalList.findViewById(R.id.list_fragment_container)).contains("Welcome to your mailbox")));
        // The server account's mail must be absent, so the new screen cannot be the old list with
        // portal rows added.
        assertTrue(!PortalAccountRule.texts(portalList.findViewById(R.id.list_fragment_container)).contains("Garden party"));
    }
}
