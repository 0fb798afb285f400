package net.daum.android.mail.read.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Portal account: a tap on a mail of the list opens the read screen, which shows the mail's subject, sender,
 * date, recipients (To and Cc), attachment and body from the server; paging on shows the next mail of the list; in the
 * thread view a tap on the count of a mail's other thread mails lists them all.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalReadActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void aTapOnTheListOpensTheMailAndPagesOn() throws Exception {
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.tree(list.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                list.findViewById(R.id.message_listview) != null && row(list.findViewById(R.id.message_listview), "Meeting notes") != null));
        row(list.findViewById(R.id.message_listview), "Meeting notes").performClick();
        Intent[] started = {null};
        PortalAccountRule.waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(ReadActivity.class.getName(), open.getComponent().getClassName());

        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, open).setup().get();
        ViewPager2 pager = read.findViewById(R.id.read_pager);
        assertTrue(PortalAccountRule.tree(read.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                String.join("", bodies(page(pager))).contains("Notes from Monday are attached.")));
        List<String> texts = PortalAccountRule.texts(page(pager));
        assertTrue(texts.toString(), texts.contains("Meeting notes"));
        assertTrue(texts.toString(), texts.contains("friend@daum.net (Friend Kim)"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Dec 5, 2026")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("notes.txt")));
        List<String> recipients = recipients(page(pager));
        assertTrue(recipients.toString(), recipients.contains("mailtester@daum.net") && recipients.contains("contact@example.org"));

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(PortalAccountRule.tree(page(pager)), PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(page(pager)).contains("Welcome to your mailbox")
                        && String.join("", bodies(page(pager))).contains("Welcome")));

        // In the thread view a mail shows the first of its thread's other mails and a count of the rest; a tap on the
        // count lists them all (here: the mail, the sent reply and the first of two new replies).
        net.daum.android.mail.SettingRows.click(Robolectric.buildActivity(net.daum.android.mail.legacy.setting.activity.NormalSettingActivity.class)
                .setup().get(), read.getString(R.string.setting_use_thread_view));
        for (String reply : new String[] {"One", "Two"}) {
            net.daum.android.mail.list.MailListPagingTest.send(portal, "{\"subject\":\"Re: Meeting notes\",\"contents\":\"<p>" + reply
                    + "</p>\",\"toList\":[{\"addr\":\"mailtester@daum.net\"}]}");
            Thread.sleep(1100);
        }
        portal.syncInbox();
        MailListActivity threads = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.tree(threads.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                threads.findViewById(R.id.message_listview) != null && row(threads.findViewById(R.id.message_listview), "Re: Meeting notes") != null));
        row(threads.findViewById(R.id.message_listview), "Re: Meeting notes").performClick();
        PortalAccountRule.waitFor(() -> (started[0] = shadowOf(threads).getNextStartedActivity()) != null);
        ViewPager2 thread = Robolectric.buildActivity(ReadActivity.class, started[0]).setup().get().findViewById(R.id.read_pager);
        assertTrue(PortalAccountRule.tree(thread), PortalAccountRule.waitFor(() -> page(thread).findViewById(R.id.count) != null));
        ViewGroup older = page(thread).findViewById(R.id.read_related_wrap_top);
        page(thread).findViewById(R.id.count).performClick();
        assertTrue(PortalAccountRule.tree(older), PortalAccountRule.waitFor(() -> older.getChildCount() == 3));
    }

    /** The list row that shows the subject. */
    static View row(RecyclerView rows, String subject) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (PortalAccountRule.texts(rows.getChildAt(i)).contains(subject)) return rows.getChildAt(i);
        return null;
    }

    /** The read pager's current page. */
    public static View page(ViewPager2 pager) {
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? pager : holder.itemView;
    }

    /** The addresses the header's recipient bubbles (drawn, not text views) show. */
    static List<String> recipients(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof net.daum.android.mail.common.ui.bubble.view.Bubble && ((net.daum.android.mail.common.ui.bubble.view.Bubble) v).getItem() != null)
            out.add(((net.daum.android.mail.common.ui.bubble.view.Bubble) v).getItem().getEmail());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(recipients(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** What the mail views under the view were given to show. */
    static List<String> bodies(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null)
            out.add(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(bodies(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
