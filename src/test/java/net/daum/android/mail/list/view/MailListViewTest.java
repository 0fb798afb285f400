package net.daum.android.mail.list.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.BaseMessageListFragment;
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
 * On IMAP, from the list: an account just added through the account screens (its folders synced, no mail
 * yet) opens in the list, which syncs the inbox from GreenMail; a pull-to-refresh brings the mail that arrived since.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListViewTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    /** True once a row of the list screen shows the subject. */
    public static boolean shows(MailListActivity list, String subject) {
        RecyclerView rows = list.findViewById(R.id.message_listview);
        if (rows == null) return false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (PortalAccountRule.texts(rows.getChildAt(i)).contains(subject)) return true;
        }
        return false;
    }

    @Test
    public void listSyncsAndRefreshBringsNewMail() throws Exception {
        provider.deliver("Ann <ann@localtest.example>", "First", "one");
        provider.deliver("Bob <bob@localtest.example>", "Second", "two");
        AccountScreens.add(provider, true);

        MailListActivity list = Robolectric.buildActivity(MailListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false)).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(PortalAccountRule.tree(root), PortalAccountRule.waitFor(() -> shows(list, "First") && shows(list, "Second")));

        provider.deliver("Cid <cid@localtest.example>", "Third", "three");
        BaseMessageListFragment fragment = (BaseMessageListFragment)
                list.getSupportFragmentManager().findFragmentById(R.id.list_fragment_container);
        fragment.mailListView.onRefresh(); // what the list's pull-to-refresh listener runs
        assertTrue(PortalAccountRule.tree(root), PortalAccountRule.waitFor(() -> shows(list, "Third")));
    }
}
