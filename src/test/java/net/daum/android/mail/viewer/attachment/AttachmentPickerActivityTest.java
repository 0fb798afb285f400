/*
 * Drives the attachment picker against a portal account. The inbox is synced, and the attachment
 * of "Meeting notes" is opened from its mail so it is on the device. AttachmentViewModel is shown
 * to refill its list with that one attachment only once the main thread runs. A GET_CONTENT intent
 * aimed at AttachmentPickerActivity then lists the attachment, and the list is measured and laid
 * out by hand so its rows exist. The single row is tapped, and the returned content URI must read
 * back the attachment's text.
 */
package net.daum.android.mail.viewer.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.dao.MessageDao;
import app.download.AttachmentDownloadTest;
import java.io.InputStream;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Another app's GET_CONTENT intent lists the attachments downloaded so far and gets the chosen one back. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentPickerActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void pickReturnsTheChosenAttachment() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SFolder inbox = portal.syncInbox();
        SMessage message = portal.message(inbox, "Meeting notes");
        // The attachment record appears only after the sync has written it, so this polls instead
        // of checking once.
        assertTrue(PortalAccountRule.waitFor(() -> !MessageDao.instance.getAttachments(app, message).isEmpty()));
        // the attachment is opened once from its mail, so it is on the device
        AttachmentDownloadTest.tapAttachment(AttachmentDownloadTest.openRead(inbox, message, portal.folderMessages(inbox)), "notes.txt");

        // a load reads off the main thread but refills the shared list only when the main thread runs
        attachment.picker.AttachmentViewModel model = new attachment.picker.AttachmentViewModel();
        // A one-element array lets the callback set a flag, since a lambda cannot assign a local
        // variable.
        boolean[] loaded = {false};
        model.loadAttachments(() -> { loaded[0] = true; return kotlin.Unit.INSTANCE; });
        // For 30 × 100 ms, or 3 s, the list must stay empty while this thread never runs the main
        // looper, even though the read has had time to finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            assertTrue(model.getAttachments().isEmpty());
        }
        // waitFor lets the posted refill run, after which exactly one attachment is expected: the
        // one opened above.
        assertTrue(PortalAccountRule.waitFor(() -> loaded[0] && model.getAttachments().size() == 1));

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        pick.setClass(app, AttachmentPickerActivity.class);
        AttachmentPickerActivity picker = Robolectric.buildActivity(AttachmentPickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        // The adapter fills later, so its count is polled before the rows are laid out.
        assertTrue(PortalAccountRule.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // No window draws the list here, so measuring and laying it out at 480×800 makes the
        // RecyclerView create the child rows to read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(PortalAccountRule.texts(list).contains("notes.txt"));
        list.getChildAt(0).performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Opening the returned URI through the content resolver shows that the caller can read it,
        // and the three lines must match the attachment's text.
        try (InputStream in = app.getContentResolver().openInputStream(shadow.getResultIntent().getData())) {
            assertEquals("1. Budget\n2. Schedule\n3. Next steps\n", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
