/*
 * Turns on thread view through the general settings row, has friend send a reply to a seeded
 * subject, syncs, and opens the home list. It polls the view model's messages, rendering each one
 * as its subject plus its thread count, until exactly three rows exist. It then compares those
 * rows in order. The casts to ThreadMessage depend on thread view being on.
 */
package net.daum.android.mail.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.ThreadMessage;
import net.daum.android.mail.legacy.setting.activity.NormalSettingActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list's thread grouping: with the thread view turned on in the settings, a reply and the mail it answers
 * (same subject without its Re:, shared sender) show as one row of the inbox, which counts the sent reply too.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListThreadTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void aReplyAndItsMailShowAsOneThread() throws Exception {
        NormalSettingActivity settings = Robolectric.buildActivity(NormalSettingActivity.class).setup().get();
        // This is done first, so the list opened below is already in thread mode.
        SettingRows.click(settings, settings.getString(R.string.setting_use_thread_view));
        MailListPagingTest.send(portal, "{\"subject\":\"Re: Meeting notes\",\"contents\":\"<p>One more thing.</p>\",\"toList\":[{\"addr\":\"mailtester@daum.net\"}]}");
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // The list is rebuilt on every poll but declared outside the lambda, so the failure
        // message shows the last rows seen.
        List<String> rows = new ArrayList<>();
        assertTrue(rows.toString(), PortalAccountRule.waitFor(() -> {
            rows.clear();
            if (list.getListFragment() == null) return false;
            for (SMessage m : list.getListFragment().mailListView.getViewModel().getMessageList())
                rows.add(m.getSubject() + " (" + ((ThreadMessage) m).getThreadCount() + ")");
            return rows.size() == 3;
        }));
        // The reply's thread counts 2 and comes first, while the other seeded mails stand alone
        // with a count of 1.
        assertEquals(List.of("Re: Meeting notes (2)", "Picture inline (1)", "Welcome to your mailbox (1)"), rows);
    }
}
