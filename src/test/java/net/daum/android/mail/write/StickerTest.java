/*
 * Inserts a sticker into a new mail's body through the write screen's sticker panel. The mail is
 * sent to the portal account itself, and the delivered body is checked for the sticker image path.
 * The panel's grid loads asynchronously, so the test waits for its first item, found by a
 * recursive view search, before tapping it; the body then holds an img tag. After sending, the
 * inbox is synced repeatedly until the mail with the subject arrives, and its downloaded body is
 * loaded for the check.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import app.command.MessageCommands;
import app.ui.MessageUtils;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.SMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stickers: a sticker tapped in the write screen's sticker panel goes into the body and out with the mail. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** The first sticker of a loaded sticker grid under the view, or null. */
    private static View firstSticker(View view) {
        // A grid counts only once its adapter has at least one item. getView with a null
        // convertView builds a new view for position 0.
        if (view instanceof GridView && ((GridView) view).getAdapter() != null && ((GridView) view).getAdapter().getCount() > 0) {
            return ((GridView) view).getAdapter().getView(0, null, (GridView) view);
        }
        // Otherwise the children are searched depth first in child order, and the first hit is
        // returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstSticker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tappedStickerGoesOutInTheBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText(portal.account.getEmail());
        write.getSubjectEdit().setText("With a sticker");
        write.getContentEdit().setText("Hi ");
        // The cursor is put at offset 3, the end of the three-character "Hi ", so the sticker is
        // inserted after that text.
        write.getContentEdit().setSelection(3);

        write.getBinding().writeStickerBtn.performClick();
        View[] sticker = {null};
        PortalAccountRule.waitFor(() -> (sticker[0] = firstSticker(write.getBinding().sticker)) != null);
        assertNotNull(PortalAccountRule.tree(write.getBinding().sticker), sticker[0]);
        sticker[0].performClick();
        // The insertion lands in the body later, so the test waits for the img tag.
        PortalAccountRule.waitFor(() -> write.getContentEdit().getText().toString().contains("<img"));
        assertTrue(write.getContentEdit().getText().toString(), write.getContentEdit().getText().toString().contains("<img"));

        write.getBinding().writeSendBtn.performClick();
        SMessage[] arrived = {null};
        // (the send's cancel window and the syncs take a while on a busy machine)
        for (int i = 0; i < 3 && arrived[0] == null; i++) PortalAccountRule.waitFor(() -> {
            for (SMessage m : portal.folderMessages(portal.syncInbox())) if ("With a sticker".equals(m.getSubject())) arrived[0] = m;
            return arrived[0] != null;
        });
        assertNotNull(arrived[0]);
        // downloadMessageOrNull fetches the full mail, then loadMessageBody reads its body text,
        // which must contain the sticker's image path.
        String body = MessageUtils.INSTANCE.loadMessageBody(MessageCommands.INSTANCE.downloadMessageOrNull(context, arrived[0]));
        assertTrue(body, body.contains("/static/sticker/basic/smile.png"));
    }
}
