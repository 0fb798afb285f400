/*
 * Walks from the write screen's To button into AddressActivity, picks an address from the portal
 * tab's expandable list, and checks that the address reaches the write screen's To text. The two
 * helpers find the address in whichever AddressFragment has a bound list. listShowing waits for
 * the address to appear, and position gives its packed child position. The test then expands that
 * group, clicks the row and confirms with the done button.
 */
package net.daum.android.mail.addressbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import addressbook.selection.AddressFragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import androidx.fragment.app.Fragment;
import app.write.callbacks.WriteViewModel;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.addressbook.model.AddressItem;
import net.daum.android.mail.write.WriteActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The write screen's To button opens the address book, whose portal tab lists the server's address book. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** The portal tab's list (the first page), once it shows the address. */
    static ExpandableListView listShowing(AddressActivity activity, String email) throws InterruptedException {
        // A one-element array holds the result, because the lambda can only read effectively final
        // locals but may change an array's element.
        ExpandableListView[] list = {null};
        PortalAccountRule.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Fragments with a null binding are skipped, since position reads the list through
                // it.
                if (f instanceof AddressFragment && ((AddressFragment) f).getBinding() != null
                        && position((AddressFragment) f, email) != -1) {
                    list[0] = ((AddressFragment) f).getBinding().listView;
                    return true;
                }
            }
            return false;
        });
        return list[0];
    }

    /** The packed position of the address in the fragment's list (children's are negative), or -1. */
    static long position(AddressFragment fragment, String email) {
        ExpandableListView list = fragment.getBinding().listView;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object item = list.getExpandableListAdapter().getChild(g, c);
                if (item instanceof AddressItem && email.equals(((AddressItem) item).getEmail())) {
                    // A child's packed position has its top bit set, so it is negative: group 0,
                    // child 2 packs to 0x8000000000000002.
                    return ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
        }
        return -1;
    }

    @Test
    public void pickedAddressGoesToTheToField() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WriteActivity.class).putExtra("mode", 1);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        write.getToCcBccView().getToAddBtn().performClick();
        ShadowActivity.IntentForResult started = shadowOf(write).getNextStartedActivityForResult();
        assertNotNull(started);

        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class, started.intent).setup();
        AddressActivity book = controller.get();
        ExpandableListView list = listShowing(book, "friend@daum.net");
        // The message, the window's view tree from PortalAccountRule.tree, is shown only when the
        // list was not found.
        assertNotNull(PortalAccountRule.tree(book.getWindow().getDecorView()), list);
        long packed = -1;
        // The packed position is read again from the fragment that owns this very list; if none
        // matches, packed stays -1.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressFragment && ((AddressFragment) f).getBinding() != null
                    && ((AddressFragment) f).getBinding().listView == list) packed = position((AddressFragment) f, "friend@daum.net");
        }
        int group = ExpandableListView.getPackedPositionGroup(packed);
        // A child has a flat list position only while its group is expanded, so the group is
        // opened first.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(packed);
        // The adapter builds the row with no view to reuse, as the list would bind it, and
        // performItemClick on its flat position reaches the list's child-click handling.
        android.view.View row = list.getExpandableListAdapter().getChildView(group,
                ExpandableListView.getPackedPositionChild(packed), false, null, list);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        book.findViewById(R.id.address_done_btn).performClick();
        assertTrue(book.isFinishing());

        // the write screen gets the result before the address screen is destroyed (as on a device)
        shadowOf(write).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The To text, also used as the failure message, must contain the picked address.
        assertTrue(WriteViewModel.Companion.getToText(), WriteViewModel.Companion.getToText().contains("friend@daum.net"));
    }
}
