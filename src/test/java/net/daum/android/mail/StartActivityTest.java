/*
 * Checks the start path on the Robolectric host in two cases. The manifest's Application class and
 * launcher lead to WalkthroughActivity when no account is saved. A mailto link, which the manifest
 * routes to StartActivity, ends in WriteActivity once an account exists. One MailApiServer serves
 * both tests, with its address given through the mailapi.appinfo property.
 */
package net.daum.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.io.IOException;
import mailapi.MailApiServer;
import net.daum.android.mail.walkthrough.WalkthroughActivity;
import net.daum.android.mail.write.WriteActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: the manifest's Application, then its launcher, which on a first run goes on to the walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static MailApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MailApiServer();
        System.setProperty("mailapi.appinfo", server.start(0) + "/appinfo.json");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("mailapi.appinfo");
    }

    @Test
    public void firstRunGoesFromTheLauncherToTheWalkthrough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MailApplication);
        // The launch intent comes from the manifest's launcher entry, so this checks the manifest
        // as well as the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // settle steps the looper until StartActivity starts another screen, finishes or hits its
        // time limit, so the next started intent is the one StartActivity chose.
        StartOnHost.settle(app, start);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMailtoLinkOpensTheWriteScreenToItsAddress() throws Exception {
        MailServerAccount mail = new MailServerAccount();
        try {
            mail.saveAccount(1);
            Application app = RuntimeEnvironment.getApplication();
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:friend@example.com?subject=Hello"));
            // resolveActivity matches the link against the manifest's intent filters; this shows
            // they send mailto views to StartActivity.
            ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
            assertEquals(StartActivity.class.getName(), target.activityInfo.name);

            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            Activity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();
            StartOnHost.settle(app, start);

            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(WriteActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            mail.stop();
        }
    }
}
