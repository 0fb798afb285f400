/*
 * After an inbox sync, opens the mail list in two ways: as the plain home screen, and through the
 * widget's view link for the combined inbox with account id -1. Each time it polls the window's
 * texts until the seeded welcome subject appears, and it prints the view tree if that subject
 * never shows. On the combined list it then draws the RecyclerView into a bitmap canvas and scans
 * the recorded rectangles for the account's colour bar.
 */
package net.daum.android.mail.list;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.folder2.SFolderFactory;
import app.media.MailBackgroundWork;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Portal account: the main screen lists the Inbox's mails, as AppUtils.goHome opens it; on the combined inbox (as the
 * widget opens it) each mail's row carries its account's colour bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void listsInboxMails() throws Exception {
        portal.syncInbox();
        // The home screen is opened with CLEAR_TOP and byScheme set to false, unlike the scheme
        // intent used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity activity = Robolectric.buildActivity(MailListActivity.class, intent).setup().get();
        boolean shown = PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(activity.getWindow().getDecorView()).contains("Welcome to your mailbox"));
        // The view tree is the assertion message, so a failure shows what was on screen.
        assertTrue(PortalAccountRule.tree(activity.getWindow().getDecorView()), shown);

        // the widget's link to the combined inbox: each mail's row paints its account's colour bar at its right edge
        Intent combined = new Intent(Intent.ACTION_VIEW, Uri.parse("daummail://folderFromWidget?accountId=-1&folderId=0&folderType="
                + SFolderFactory.idOf(InboxFolder.class)), RuntimeEnvironment.getApplication(), MailListActivity.class);
        MailListActivity all = Robolectric.buildActivity(MailListActivity.class, combined).setup().get();
        assertTrue(PortalAccountRule.tree(all.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(all.getWindow().getDecorView()).contains("Welcome to your mailbox")));
        RecyclerView rows = all.findViewById(R.id.message_listview);
        View row = rows.getChildAt(0);
        // A bitmap canvas lets ShadowCanvas record every drawRect together with its paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888));
        rows.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // This value is compared directly with each recorded rectangle's paint colour.
        int color = MailBackgroundWork.getColorIndexByAccountId(portal.account.getId());
        boolean bar = false;
        // Any rectangle in that colour whose right edge and bottom edge equal the first row's
        // width and height counts as the bar. For a row 1080 wide and 200 high, a rectangle ending
        // at (1080, 200) passes.
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            bar |= rect.paint.getColor() == color && rect.right == row.getWidth() && rect.bottom == row.getHeight();
        }
        assertTrue(bar);
    }
}
