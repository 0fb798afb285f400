package net.daum.android.mail.list;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import net.daum.android.mail.PortalAccountRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Portal account: the main screen lists the Inbox's mails, as AppUtils.goHome opens it. */
@RunWith(RobolectricTestRunner.class)
public class MailListActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void listsInboxMails() throws Exception {
        portal.syncInbox();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity activity = Robolectric.buildActivity(MailListActivity.class, intent).setup().get();
        boolean shown = PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(activity.getWindow().getDecorView()).contains("Welcome to your mailbox"));
        assertTrue(PortalAccountRule.tree(activity.getWindow().getDecorView()), shown);
    }
}
