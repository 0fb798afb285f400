/*
 * Opens a portal mail's read screen, finds the sender's bubble in the view tree, clicks it to open
 * AddressPopupDialog and presses its actions. Adding to the address book and blocking are checked
 * on the server through CinnamonAPI by polling. Writing is checked through the intent that the
 * read screen starts, and it uses a second popup opened after the first two actions.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import java.net.URLDecoder;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI;
import net.daum.android.mail.common.ui.bubble.view.Bubble;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import net.daum.android.mail.write.WriteActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The read screen's sender bubble opens the address popup: add to the address book, block, write to. */
@RunWith(RobolectricTestRunner.class)
public class AddressPopupDialogTest {
    private static final String SENDER = "service@daum.net";

    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /**
     * Depth-first search that returns the first Bubble whose item's email equals the given one;
     * bubbles with no item are skipped, and null means no match anywhere below view.
     */
    private static Bubble bubbleOf(View view, String email) {
        if (view instanceof Bubble && ((Bubble) view).getItem() != null && email.equals(((Bubble) view).getItem().getEmail())) {
            return (Bubble) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bubble b = bubbleOf(((ViewGroup) view).getChildAt(i), email);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static AddressPopupDialog openPopup(ReadActivity activity) throws InterruptedException {
        Bubble[] bubble = {null};
        // The one-element array lets the lambda keep the bubble it found; on failure,
        // assertNotNull prints the whole view tree.
        PortalAccountRule.waitFor(() -> (bubble[0] = bubbleOf(activity.getWindow().getDecorView(), SENDER)) != null);
        assertNotNull(PortalAccountRule.tree(activity.getWindow().getDecorView()), bubble[0]);
        bubble[0].performClick();
        // The main looper is idled so that the click's work runs and the dialog exists before
        // getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AddressPopupDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void popupActionsReachTheServer() throws Exception {
        SFolder inbox = portal.syncInbox();
        SMessage message = portal.message(inbox, "Welcome to your mailbox");
        ReadActivity activity = app.download.AttachmentDownloadTest.openRead(inbox, message, portal.folderMessages(inbox));

        AddressPopupDialog popup = openPopup(activity);
        popup.findViewById(R.id.dialog_add_address_daum).performClick();
        // The address list is URL-decoded before the sender is searched for in it, and the check
        // is polled until it holds.
        assertTrue(PortalAccountRule.waitFor(() -> URLDecoder.decode(CinnamonAPI.Address.INSTANCE.get(portal.account, false, ""))
                .contains(SENDER)));

        popup.findViewById(R.id.dialog_deny_receive_daum).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> CinnamonAPI.Address.INSTANCE.blockList(portal.account).contains(SENDER)));

        // A fresh popup is opened for writing; the started intent must target WriteActivity with
        // the sender in the toEmail extra.
        openPopup(activity).findViewById(R.id.dialog_write_mail).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(SENDER, write.getStringExtra("toEmail"));
    }
}
