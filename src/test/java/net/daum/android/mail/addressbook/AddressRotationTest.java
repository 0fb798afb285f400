package net.daum.android.mail.addressbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import addressbook.selection.AddressFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import androidx.fragment.app.Fragment;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.write.WriteActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 22, in a class of its own (the address book's sync state lives as long as the JVM): the picked address after a rotation. */
@RunWith(RobolectricTestRunner.class)
public class AddressRotationTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** After a rotation (the pages come back from saved state), picking an address and picking it again clears the selection. */
    @Test
    public void addressPickedAfterRotation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WriteActivity.class).putExtra("mode", 1);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        write.getToCcBccView().getToAddBtn().performClick();
        Intent started = shadowOf(write).getNextStartedActivityForResult().intent;
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class, started).setup();
        assertNotNull(AddressActivityTest.listShowing(controller.get(), "friend@daum.net"));
        android.os.Bundle saved = new android.os.Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();

        AddressActivity book = Robolectric.buildActivity(AddressActivity.class, started).setup(saved).get();
        ExpandableListView list = AddressActivityTest.listShowing(book, "friend@daum.net");
        assertNotNull(PortalAccountRule.tree(book.getWindow().getDecorView()), list);
        long packed = -1;
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressFragment && ((AddressFragment) f).getBinding() != null
                    && ((AddressFragment) f).getBinding().listView == list) packed = AddressActivityTest.position((AddressFragment) f, "friend@daum.net");
        }
        int group = ExpandableListView.getPackedPositionGroup(packed);
        list.expandGroup(group);
        int flat = list.getFlatListPosition(packed);
        android.view.View row = list.getExpandableListAdapter().getChildView(group,
                ExpandableListView.getPackedPositionChild(packed), false, null, list);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(book.binding.selectionCount.getVisibility() == android.view.View.VISIBLE);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(book.binding.selectionCount.getVisibility() != android.view.View.VISIBLE);
    }
}
