/*
 * Seeds the GreenMail trash with two messages and the inbox with one, then adds and syncs the
 * account. It then drives the list screen's side menu: opens it, finds the trash row, taps its
 * empty button and confirms. It checks the server's trash and inbox counts and, on a second try,
 * the toast.
 */
package action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMailUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On IMAP: the side menu's empty button on the trash of an account added through the account screens,
 * confirmed, empties the trash at the GreenMail server; on an empty trash it only says there is nothing to delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderActionTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    @Test
    public void emptyTrashEmptiesTheServersTrash() throws Exception {
        // The trash is created on the server itself, so its messages exist before the account is
        // added and synced.
        MailFolder trash = provider.mail.getManagers().getImapHostManager().createMailbox(provider.user, "Trash");
        for (String subject : new String[] {"Old news", "Old offer"}) {
            trash.appendMessage(GreenMailUtil.newMimeMessage("From: ann@localtest.example\r\nTo: " + LocalMailProvider.EMAIL
                    + "\r\nSubject: " + subject + "\r\n\r\nbody\r\n"), new jakarta.mail.Flags(), null);
        }
        provider.deliver("Ann <ann@localtest.example>", "Keep me", "body");
        // Adding and syncing happen before the list screen opens, so the menu has the server's
        // folders to show.
        AccountScreens.sync(AccountScreens.add(provider, true));

        MailListActivity list = Robolectric.buildActivity(MailListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false)).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.menu_btn) != null));
        list.findViewById(R.id.menu_btn).performClick();
        ExpandableListView folders = list.findViewById(R.id.menu_listview);
        String trashTitle = list.getString(R.string.folder_name_trash);
        // The adapter must be set and the inbox row drawn before the trash row is looked for.
        assertTrue(PortalAccountRule.waitFor(() -> folders.getExpandableListAdapter() != null
                && row(folders, list.getString(R.string.folder_name_inbox)) != null));
        // Only drawn rows are children, so the selection moves down group by group, at most 30
        // times, until the trash row shows; the index stops at the last group.
        for (int i = 0; i < 30 && row(folders, trashTitle) == null; i++) {
            folders.setSelectedGroup(Math.min(i, folders.getExpandableListAdapter().getGroupCount() - 1));
            PortalAccountRule.waitFor(() -> true);
        }
        // On failure the message is the menu's tree, showing which rows were found.
        assertTrue(PortalAccountRule.tree(folders), row(folders, trashTitle) != null);

        row(folders, trashTitle).findViewById(R.id.side_menu_list_ext_btn_empty).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's right button is the confirming one.
        confirm.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> trash.getMessageCount() == 0));
        // Only the trash is emptied; the inbox still holds its one delivered message.
        assertEquals(1, provider.mail.getManagers().getImapHostManager().getInbox(provider.user).getMessageCount());

        // again, with nothing left to delete: the menu says so
        row(folders, trashTitle).findViewById(R.id.side_menu_list_ext_btn_empty).performClick();
        // This time the trash holds nothing, so the toast names the trash folder instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        String nothing = list.getString(R.string.error_no_message_in_folder_format, trashTitle);
        assertTrue(PortalAccountRule.waitFor(() -> nothing.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    /** The menu row whose title starts with the text. */
    private static View row(ViewGroup list, String title) {
        // Only the current child views are searched; a row out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.side_menu_list_title);
            // A prefix match lets a title with more text after the folder name still count.
            if (t != null && t.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }
}
