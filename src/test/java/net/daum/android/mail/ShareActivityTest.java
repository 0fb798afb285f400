/*
 * Shares a subject and a link into ShareActivity and checks that it hands over to StartActivity.
 * It then runs StartActivity until it starts WriteActivity, and opens that screen to read back the
 * subject and body fields. A MailApiServer runs for the whole class with its address in the
 * mailapi.appinfo property. Each test saves an account whose server is stopped after the test.
 */
package net.daum.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.io.IOException;
import mailapi.MailApiServer;
import net.daum.android.mail.write.WriteActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text shared into the app goes through the start screen to a new mail holding it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private static MailApiServer api;
    private final MailServerAccount mail = new MailServerAccount();

    @BeforeClass
    public static void startApi() throws IOException {
        api = new MailApiServer();
        // Port 0 lets the server take any free port; start returns its base address, to which
        // appinfo.json is appended.
        System.setProperty("mailapi.appinfo", api.start(0) + "/appinfo.json");
    }

    @AfterClass
    public static void stopApi() {
        // Clearing the property keeps this class's server address from being left set for later
        // test classes in the same JVM.
        System.clearProperty("mailapi.appinfo");
        api.stop();
    }

    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void sharedTextOpensTheWriteScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mail.saveAccount(1);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setClass(app, ShareActivity.class)
                .putExtra(Intent.EXTRA_SUBJECT, "Shared link")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/page");
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());

        Robolectric.buildActivity(StartActivity.class, start).setup();
        Intent write = null;
        // Polls for up to 20 s of real time. Each round advances the main looper's clock by 100 ms
        // and sleeps 50 ms so background threads can post back. It then takes the next started
        // intent, dropping any without a component or of another class, and the assertNotNull
        // below fails if none came in time.
        long until = System.currentTimeMillis() + 20000;
        while (write == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && WriteActivity.class.getName().equals(next.getComponent().getClassName())) {
                write = next;
            }
        }
        assertNotNull(write);
        assertEquals(8, write.getIntExtra("mode", 0));

        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, write).setup().get();
        assertEquals("Shared link", activity.getSubjectEdit().getText().toString());
        assertEquals("http://127.0.0.1/page", activity.getContentEdit().getText().toString().trim());
    }
}
