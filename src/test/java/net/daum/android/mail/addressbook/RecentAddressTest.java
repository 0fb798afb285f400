/*
 * Sends a mail to a new address from the compose screen under the portal account rule and waits
 * for the send to finish. It then opens a second compose screen and its address book, and polls
 * the RECENT_ADDRESS tab until the address shows. The tab helper here is shared with
 * ContactsAddressTest.
 */
package net.daum.android.mail.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import addressbook.selection.AddressFragment;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import mail.address.AddressSource;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.addressbook.model.AddressItem;
import net.daum.android.mail.write.WriteActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recent: an address written to is kept by the recent-contacts service and listed in the address book's recent tab. */
@RunWith(RobolectricTestRunner.class)
public class RecentAddressTest {
    /**
     * The rule's static waitFor and sendFinished are what the test polls.
     */
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** The addresses the book's tab of that source lists. */
    static List<String> tab(AddressActivity book, AddressSource source) {
        // Walks every fragment and skips any that isn't an AddressFragment, has no view binding
        // yet, or serves another source. From each match it collects every child's e-mail, group
        // by group; group headers are not added. The result is empty while no matching page is
        // built, so callers poll it.
        List<String> out = new ArrayList<>();
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AddressFragment) || ((AddressFragment) f).getBinding() == null
                    || ((AddressFragment) f).presenter.getAddressType() != source) continue;
            var adapter = ((AddressFragment) f).getBinding().listView.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) out.add(((AddressItem) adapter.getChild(g, c)).getEmail());
            }
        }
        return out;
    }

    @Test
    public void writtenAddressIsListedAsRecent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        // Uses the name-and-address form; the tab is expected to list only the address part.
        write.getToCcBccView().getToEdit().setText("New Friend <newfriend@example.com>");
        write.getSubjectEdit().setText("Hello");
        write.getBinding().writeSendBtn.performClick();
        // The next compose screen is opened only after the send has finished.
        PortalAccountRule.waitFor(PortalAccountRule::sendFinished);

        WriteActivity next = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        next.getToCcBccView().getToAddBtn().performClick();
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(next).getNextStartedActivityForResult().intent).setup().get();
        // Polls first, then asserts with the list as the message, so a failure shows what the tab
        // held.
        PortalAccountRule.waitFor(() -> tab(book, AddressSource.RECENT_ADDRESS).contains("newfriend@example.com"));
        assertTrue(tab(book, AddressSource.RECENT_ADDRESS).toString(), tab(book, AddressSource.RECENT_ADDRESS).contains("newfriend@example.com"));
        // A name holding a character past the Hangul syllables keeps it in its searchable jamo form.
        assertEquals("ㅎㅗㅇ（ㄱㅣㄹㄷㅗㅇ）😀", app.ui.MailStringUtils.normalizeHangul("홍（길동）😀"));
    }
}
