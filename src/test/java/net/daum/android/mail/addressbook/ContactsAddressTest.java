/*
 * Stands up a fake contacts provider under the "com.android.contacts" authority, grants
 * READ_CONTACTS, saves an account with the local mail server helper, opens the compose screen and
 * taps its To add button. The address book is then built from the intent the compose screen
 * started for a result. The first test reads the LOCAL tab through RecentAddressTest.tab and
 * expects only the contact that has an e-mail. The second test restores the book from saved state
 * and clicks the contact's row twice, checking that the selection count shows and then hides.
 */
package net.daum.android.mail.addressbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import androidx.fragment.app.Fragment;
import addressbook.selection.AddressFragment;
import java.util.List;
import mail.address.AddressSource;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.write.WriteActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contacts: with the contacts permission the address book's phone tab lists the device's contacts with an e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAddressTest {
    private final MailServerAccount mail = new MailServerAccount();

    /** The device's contacts (the host has no contacts provider): two people, one without an e-mail. */
    public static class DeviceContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every argument is ignored, so any query on the authority returns the same two rows. The
         * second row's empty data1 is the case the phone tab must leave out.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            rows.addRow(new Object[] {1L, "Han Neighbour", "neighbour@example.net"});
            rows.addRow(new Object[] {2L, "No Mail", ""});
            return rows;
        }
        /**
         * The write methods do nothing because the tests only read contacts.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void phoneTabListsTheDevicesContacts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // these two rows.
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        mail.saveAccount(1);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        // The tap starts the address book for a result; the shadow hands back that intent so the
        // book can be built from it.
        write.getToCcBccView().getToAddBtn().performClick();
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(write).getNextStartedActivityForResult().intent).setup().get();
        // Polls until the tab holds the address, since the list may still be empty when setup
        // returns.
        net.daum.android.mail.PortalAccountRule.waitFor(() -> RecentAddressTest.tab(book, AddressSource.LOCAL).contains("neighbour@example.net"));
        // Equality rather than contains, so a listed "No Mail" row or a duplicate fails the check;
        // the message shows the actual list.
        assertTrue(RecentAddressTest.tab(book, AddressSource.LOCAL).toString(), RecentAddressTest.tab(book, AddressSource.LOCAL).equals(List.of("neighbour@example.net")));
    }

    /** Without a portal account (two tabs) and after a rotation (pages restored from saved state), picking a contact and picking it again clears the selection. */
    @Test
    public void pickedContactCanBeUnpicked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        mail.saveAccount(1);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToAddBtn().performClick();
        Intent started = shadowOf(write).getNextStartedActivityForResult().intent;
        // Keeps the controller so that its state can be saved and its lifecycle ended below.
        var first = Robolectric.buildActivity(AddressActivity.class, started).setup();
        // Checks that the first instance shows the contact before its state is saved.
        AddressActivityTest.listShowing(first.get(), "neighbour@example.net");
        android.os.Bundle saved = new android.os.Bundle();
        // Saves the state, then ends the lifecycle; the book is rebuilt from the same intent and
        // this bundle, as after a rotation.
        first.saveInstanceState(saved).pause().stop().destroy();
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class, started).setup(saved).get();
        ExpandableListView list = AddressActivityTest.listShowing(book, "neighbour@example.net");
        long packed = -1;
        // Each tab has its own AddressFragment, so the fragment is matched by the identity of its
        // list. The binding check skips fragments whose view isn't created, and packed stays -1 if
        // none matches.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressFragment && ((AddressFragment) f).getBinding() != null
                    && ((AddressFragment) f).getBinding().listView == list) packed = AddressActivityTest.position((AddressFragment) f, "neighbour@example.net");
        }
        // A packed position encodes group and child. The group is expanded so the child gets a
        // flat position: for child 0 of group 0, the header sits at 0 and the child at 1.
        int group = ExpandableListView.getPackedPositionGroup(packed);
        list.expandGroup(group);
        int flat = list.getFlatListPosition(packed);
        // The row view comes straight from the adapter because performItemClick needs a view.
        View row = list.getExpandableListAdapter().getChildView(group, ExpandableListView.getPackedPositionChild(packed), false, null, list);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        // Runs posted work on the main looper, so the selection count is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(book.binding.selectionCount.getVisibility() == View.VISIBLE);
        // A second click on the same row toggles the pick off, so the count must hide again.
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(book.binding.selectionCount.getVisibility() != View.VISIBLE);
    }
}
