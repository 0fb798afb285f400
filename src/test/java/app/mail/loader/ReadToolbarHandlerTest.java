/*
 * Drives the read screen's more menu through two actions: saving the mail's original source to the
 * downloads collection, and showing its raw header in a dialog. Setup registers the .eml MIME type
 * and turns on the preference behind the raw-data entry. It then syncs the portal inbox and opens
 * the mail from its list row, building ReadActivity from the intent the list started. The saved
 * file is found by querying MediaStore for a display name made of the subject and .eml, then read
 * back through the content resolver. The static helpers more, find and row are also called from
 * other tests.
 */
package app.mail.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import androidx.recyclerview.widget.RecyclerView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Portal account: from the read screen's more menu, "save original" stores the mail's source from the server
 * as "<subject>.eml" in the downloads, and "view source" (the hidden original-message option) shows its header.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadToolbarHandlerTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void saveOriginalAndViewSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device's MIME table knows .eml (Robolectric's starts empty); the hidden original-message option is on.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("eml", "message/rfc822");
        // commit writes at once, unlike apply, so the preference is in place before any screen
        // reads it.
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("hidden_show_original_message", true).commit();
        portal.syncInbox();
        Intent home = new Intent(context, MailListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // The RecyclerView only has the row once it is laid out, so both checks sit in one wait.
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.message_listview) != null
                && row(list.findViewById(R.id.message_listview), "Meeting notes") != null));
        row(list.findViewById(R.id.message_listview), "Meeting notes").performClick();
        // A one-element array lets the lambda store the intent it polls for, since lambdas capture
        // only effectively final locals.
        Intent[] started = {null};
        // The row click starts ReadActivity through the list activity, so the intent is read from
        // the list's shadow.
        PortalAccountRule.waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, started[0]).setup().get();
        CustomToolbar toolbar = find(read.getWindow().getDecorView(), CustomToolbar.class);
        assertTrue(PortalAccountRule.waitFor(() -> toolbar.moreItems.size() > 0));

        more(toolbar, R.id.toolbar_save_raw);
        // The downloads URI is built from the volume name the app's EnvManager reports, so the
        // query looks where the app writes.
        Uri downloads = MediaStore.Downloads.getContentUri(app.update.EnvManager.getInstance().getVolumeName());
        String[] saved = {null};
        assertTrue(PortalAccountRule.waitFor(() -> {
            // The % in the pattern lets any text sit between the subject and .eml, so the check
            // does not rely on an exact file name.
            try (Cursor c = context.getContentResolver().query(downloads, new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME},
                    MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[] {"Meeting notes%.eml"}, null)) {
                // No matching row yet means the save is unfinished, and returning false keeps the
                // wait going.
                if (c == null || !c.moveToFirst()) return false;
                // Column 0 is _ID, which is appended to the collection URI to open that item.
                try (InputStream in = context.getContentResolver().openInputStream(Uri.withAppendedPath(downloads, c.getString(0)))) {
                    saved[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                return saved[0].contains("Subject: Meeting notes");
            } catch (java.io.IOException e) {
                // A read failure counts as not yet saved, so the wait retries instead of failing.
                return false;
            }
        }));
        // The attachment's filename in the source shows the saved file holds the whole message,
        // not only its header.
        assertTrue(saved[0], saved[0].contains("filename=\"notes.txt\""));

        more(toolbar, R.id.toolbar_debug_raw_data);
        Dialog[] source = {null};
        // The latest dialog is looked up on every poll because it appears after the tap. The text
        // "header====" marks that the source has been filled in.
        assertTrue(PortalAccountRule.waitFor(() -> (source[0] = ShadowDialog.getLatestDialog()) != null && source[0].isShowing()
                && PortalAccountRule.texts(source[0].getWindow().getDecorView()).toString().contains("header====")));
        String shown = PortalAccountRule.texts(source[0].getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Subject: Meeting notes"));
        assertTrue(shown, shown.contains("From: "));
    }

    /** Opens the toolbar's more menu and taps the item. */
    static void more(CustomToolbar toolbar, int item) {
        // Either the black or the normal more button may be present, so both ids are tried.
        View more = toolbar.findViewById(R.id.toolbar_addition_black);
        (more != null ? more : toolbar.findViewById(R.id.toolbar_addition)).performClick();
        // The menu opens in a popup window, so the item is looked up in the latest popup's content
        // view, not in the activity.
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
        // On failure, the message is the popup's view tree.
        assertNotNull(PortalAccountRule.tree(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), entry);
        entry.performClick();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Only the rows currently attached are searched, so a mail scrolled out of view is not found.
     */
    static View row(RecyclerView rows, String subject) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (PortalAccountRule.texts(rows.getChildAt(i)).contains(subject)) return rows.getChildAt(i);
        return null;
    }
}
