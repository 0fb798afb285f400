/*
 * Runs one end-to-end read flow on IMAP. Two mails are delivered to the local provider and the
 * account is added and synced. The list row whose subject matches is then tapped, and the read
 * activity is built from the intent the list started. The pager's current page is inspected
 * through the row, page and bodies helpers taken from PortalReadActivityTest. The steps must run
 * in order: the mails are delivered before the sync, the intent is captured before the read screen
 * is built, and delete comes after paging, so it hits the older mail.
 */
package net.daum.android.mail.read.base;

import static net.daum.android.mail.read.base.PortalReadActivityTest.bodies;
import static net.daum.android.mail.read.base.PortalReadActivityTest.page;
import static net.daum.android.mail.read.base.PortalReadActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On IMAP: an account added through the account screens and synced (headers only); a tap on a mail of the
 * list opens the read screen, which fetches the body from GreenMail and shows it with subject and sender; paging on
 * fetches and shows the next mail, and the toolbar's delete takes that mail out of the server's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null when none does; a partial match does not count.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTapOnTheListFetchesTheBodyFromTheServer() throws Exception {
        // Ann's mail goes in first and Bob's after a pause of just over a second; the test later
        // pages on from "Read me" to "Older mail", so that order is what the list shows.
        provider.deliver("Ann <ann@localtest.example>", "Older mail", "The body of the older mail");
        Thread.sleep(1100);
        provider.deliver("Bob <bob@localtest.example>", "Read me", "The body of the mail to read");
        // The account must be added and synced before the list activity is built, because the list
        // rows come from what the sync stored.
        AccountScreens.sync(AccountScreens.add(provider, true));

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // The view tree dump is the assertion message, so a wait that times out prints the whole
        // hierarchy; the row can appear only after the list has loaded.
        assertTrue(PortalAccountRule.tree(list.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                list.findViewById(R.id.message_listview) != null && row(list.findViewById(R.id.message_listview), "Read me") != null));
        row(list.findViewById(R.id.message_listview), "Read me").performClick();
        // A one-element array lets the lambda store the intent, since a lambda may only capture
        // effectively final locals.
        Intent[] started = {null};
        // getNextStartedActivity takes the intent off the shadow's queue, so the poll stops once
        // one is taken and keeps it in started[0].
        PortalAccountRule.waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(ReadActivity.class.getName(), started[0].getComponent().getClassName());

        // Robolectric records started intents instead of launching them, so the read activity is
        // built by hand from the captured intent.
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, started[0]).setup().get();
        ViewPager2 pager = read.findViewById(R.id.read_pager);
        // bodies collects the data handed to WebViews through loadDataWithBaseURL; the body is
        // fetched from the server after the page opens, so this waits for it.
        assertTrue(PortalAccountRule.tree(read.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                String.join("", bodies(page(pager))).contains("The body of the mail to read")));
        List<String> texts = PortalAccountRule.texts(page(pager));
        assertTrue(texts.toString(), texts.contains("Read me"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("bob@localtest.example")));

        // With smoothScroll false the pager jumps straight to the next page, whose body is fetched
        // anew, hence the second wait.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(PortalAccountRule.tree(page(pager)), PortalAccountRule.waitFor(() ->
                String.join("", bodies(page(pager))).contains("The body of the older mail")));

        // the toolbar's delete takes the shown mail out of the server's inbox
        View delete = withText(read.getWindow().getDecorView(), read.getString(R.string.toolbar_delete));
        ((View) delete.getParent()).performClick();
        // The inbox is read from GreenMail's own store for the provider's user, not through the
        // app.
        com.icegreen.greenmail.store.MailFolder inbox =
                provider.mail.getManagers().getImapHostManager().getInbox(provider.user);
        assertTrue(PortalAccountRule.waitFor(() -> inbox.getMessageCount() == 1));
        // The single mail left must be the one not deleted.
        assertEquals("Read me", inbox.getMessages().get(0).getMimeMessage().getSubject());
    }
}
