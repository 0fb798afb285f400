/*
 * Shares text to the memo activity on a portal account and polls until a message with the shared
 * subject appears in the account's own folder. On each poll the test looks up that folder by type,
 * syncs its first 20 messages with the sync manager that the feature flags create, and scans the
 * stored messages.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import app.dao.MailDao;
import app.mail.display.FeatureFlags;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On a portal account: text shared to the memo target is saved to the account's own mailbox at the mail API. */
@RunWith(RobolectricTestRunner.class)
public class PortalMemoTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void sharedTextReachesTheOwnMailbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        portal.syncInbox();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(context, MemoActivity.class)
                .putExtra(Intent.EXTRA_SUBJECT, "Call the plumber")
                .putExtra(Intent.EXTRA_TEXT, "Tomorrow morning");
        Robolectric.buildActivity(MemoActivity.class, share).setup();

        SMessage[] memo = {null};
        PortalAccountRule.waitFor(() -> {
            SFolder self = MailDao.DEFAULT_INSTANCE.getFolderByType(context, portal.account.getId(), DaumSelfFolder.class);
            // The folder may not be stored yet, and returning false lets waitFor poll again.
            if (self == null) return false;
            // Syncing on every poll is what brings the memo into the database, since it is saved
            // at the mail API and only then read back.
            FeatureFlags.createSyncManager(context, portal.account, null).syncMessages(0, 20, self);
            for (SMessage m : portal.folderMessages(self)) if ("Call the plumber".equals(m.getSubject())) memo[0] = m;
            return memo[0] != null;
        });
        assertNotNull(memo[0]);
    }
}
