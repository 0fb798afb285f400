/*
 * Checks the read screen's print item in two steps. Before the mail's web view reports its page
 * finished, the item only shows the wait notice and no job reaches PrintManager; after the finish
 * callback, it prints. Two Robolectric shadows replace WebView's print adapter and
 * PrintManager.print. The first remembers the adapter it creates, and the second records the job
 * name, adapter and attributes in static fields. The test checks that the job uses the very
 * adapter the web view handed out, that its name is the app name and subject, and that it asks for
 * A4 paper at 240 by 240 dpi with a resolution id that carries the message id.
 */
package app.mail.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import java.util.Collections;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar;
import net.daum.android.mail.read.base.ReadActivity;
import net.daum.android.mail.read.view.webview.MailContentWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Portal account: the read screen's print item prints the mail's web view, once it has loaded, as an A4,
 * 240 dpi job named "<app name>_<subject>". The web view's renderer and the system print service are stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintTest.PrintableWebView.class, PrintTest.RecordingPrintManager.class})
public class PrintTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void printsTheLoadedMail() throws Exception {
        SFolder inbox = portal.syncInbox();
        SMessage message = portal.message(inbox, "Meeting notes");
        // This reuses the read-screen opener from AttachmentDownloadTest, with the opened mail as
        // the only message given to it.
        ReadActivity read = app.download.AttachmentDownloadTest.openRead(inbox, message, Collections.singletonList(message));
        assertTrue(PortalAccountRule.waitFor(() -> PortalAccountRule.bodyShown(read.getWindow().getDecorView(), "Notes from Monday")));
        CustomToolbar toolbar = ReadToolbarHandlerTest.find(read.getWindow().getDecorView(), CustomToolbar.class);
        // The more menu fills asynchronously. Tapping before it has items would find no print
        // entry.
        assertTrue(PortalAccountRule.waitFor(() -> toolbar.moreItems.size() > 0));
        String wait = read.getString(R.string.read_print_wait_loading_done);

        // the page has not finished loading yet: a notice, no print
        ReadToolbarHandlerTest.more(toolbar, R.id.toolbar_print);
        // The notice is compared with the string read from resources, so the check holds in any
        // locale.
        assertTrue(PortalAccountRule.waitFor(() -> PortalAccountRule.texts(read.getWindow().getDecorView()).contains(wait)));
        // A null jobName shows that print was not reached on the first tap.
        assertNull(RecordingPrintManager.jobName);

        // the renderer reports the page finished
        MailContentWebView body = ReadToolbarHandlerTest.find(read.getWindow().getDecorView(), MailContentWebView.class);
        // This calls the web view client's onPageFinished directly with the base URL of the last
        // loaded data, the same call the renderer makes when a page is done.
        shadowOf((WebView) body).getWebViewClient().onPageFinished(body, shadowOf((WebView) body).getLastLoadDataWithBaseURL().baseUrl);
        // The test waits for the view's own loaded state to follow the callback before it taps
        // print again.
        assertTrue(PortalAccountRule.waitFor(() -> body.getState().isLoaded()));
        ReadToolbarHandlerTest.more(toolbar, R.id.toolbar_print);
        assertTrue(PortalAccountRule.waitFor(() -> RecordingPrintManager.jobName != null));
        assertEquals(read.getString(R.string.app_name) + "_Meeting notes", RecordingPrintManager.jobName);
        // assertSame checks identity: the job must carry the adapter this web view created, not an
        // equal or new one.
        assertSame(((PrintableWebView) Shadow.extract(body)).adapter, RecordingPrintManager.adapter);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, RecordingPrintManager.attributes.getMediaSize());
        PrintAttributes.Resolution dpi = RecordingPrintManager.attributes.getResolution();
        // The id and both dpi values are joined into one string, so a mismatch shows all three.
        // For example, message id 7 must give the prefix followed by 7, then " 240x240".
        assertEquals("daum_mail_print_" + message.getId() + " 240x240",
                dpi.getId() + " " + dpi.getHorizontalDpi() + "x" + dpi.getVerticalDpi());
    }

    /** The mail view's renderer: hands out a print adapter for the page. */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        /**
         * This is set on each call, so it holds the adapter most recently handed out.
         */
        PrintDocumentAdapter adapter;

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // The assignment keeps the adapter for the identity check. Both callbacks are empty,
            // so no layout or output is ever produced.
            return adapter = new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes old, PrintAttributes attributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {}

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {}
            };
        }
    }

    /** The system print service: keeps the job it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * These fields are static, so the test can read the recorded job without reaching the
         * shadow instance.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            jobName = name;
            adapter = documentAdapter;
            attributes = printAttributes;
            // No PrintJob is built; the test checks only the arguments.
            return null;
        }
    }
}
