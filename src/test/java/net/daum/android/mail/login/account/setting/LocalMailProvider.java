package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import mailapi.MailApiServer;
import net.daum.android.mail.StartOnHost;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the account screens: GreenMail (SMTP, IMAP, POP3, IMAPS if asked, on free ports of 127.0.0.1) with one user of the
 * seed's provider domain "localtest.example", and the mail API stand-in started from its seed with that provider's
 * server URIs pointing at GreenMail's ports, so the app's provider list (v2/app/provider) leads to GreenMail. The app
 * is pointed at the stand-in through its customAppInfoUrl setting and opened from the launcher, whose start loads its AppInfo.
 */
public class LocalMailProvider extends ExternalResource {
    public static final String EMAIL = "user@localtest.example";
    public static final String PASSWORD = "secret";
    public GreenMail mail;
    public GreenMailUser user;
    public MailApiServer api;
    private Path seed;
    private final boolean imaps;

    public LocalMailProvider() {
        this(false);
    }

    /** With imaps, GreenMail serves IMAPS too (the seed's gmail.com provider); its TLS needs the JDK's (ConscryptMode OFF). */
    public LocalMailProvider(boolean imaps) {
        this.imaps = imaps;
    }

    @Override
    protected void before() throws IOException, InterruptedException {
        ServerSetup[] setups = {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS)};
        mail = new GreenMail(imaps ? setups : java.util.Arrays.copyOf(setups, 3));
        mail.start();
        user = mail.setUser(EMAIL, EMAIL, PASSWORD);
        String text = Files.readString(Paths.get(MailApiServer.DEFAULT_SEED), StandardCharsets.UTF_8)
                .replace("127.0.0.1:3143", "127.0.0.1:" + mail.getImap().getPort())
                .replace("127.0.0.1:3110", "127.0.0.1:" + mail.getPop3().getPort())
                .replace("127.0.0.1:3025", "127.0.0.1:" + mail.getSmtp().getPort())
                .replace("127.0.0.1:3993", "127.0.0.1:" + (imaps ? mail.getImaps().getPort() : 3993));
        seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, text, StandardCharsets.UTF_8);
        api = new MailApiServer(seed);
        String base = api.start(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("customAppInfoUrl", base + "/appinfo.json").commit();
        StartOnHost.launch(RuntimeEnvironment.getApplication());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @Override
    protected void after() {
        api.stop();
        mail.stop();
        try {
            Files.deleteIfExists(seed);
        } catch (IOException ignored) {
        }
    }

    /** Puts a mail (From, Subject and a line of body) into the user's INBOX. */
    public void deliver(String from, String subject, String body) {
        user.deliver(GreenMailUtil.newMimeMessage("From: " + from + "\r\nTo: " + EMAIL + "\r\nSubject: " + subject
                + "\r\n\r\n" + body + "\r\n"));
    }

    /** Runs the main looper until the activity starts another one (the background work posts back to it). */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        String log = String.join("\n", ((app.log.LogFileWriter) app.log.LogFileWriter.Companion.getInstanceHolder().getValue()).getPending());
        fail("no activity started by " + activity.getClass().getSimpleName() + "; app log:\n" + log);
        return null;
    }
}
