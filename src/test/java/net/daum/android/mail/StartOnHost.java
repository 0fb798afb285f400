package net.daum.android.mail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import mailapi.MailApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on its host, Robolectric (README): the manifest's Application, then the launcher
 * activity (or the activity that a given intent resolves to), following the activities it starts; prints
 * what each screen shows and writes a PNG of each window to target/start/. The app's mail API host is the
 * stand-in server of stubs/mailapi on 127.0.0.1, set through the app's customAppInfoUrl preference.
 * System properties: start.uri (a daummail:// or mailto: link), start.share (text shared into the app),
 * start.activity (a screen's class), start.hops (how many started activities to follow, default 3).
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnHost {
    private static MailApiServer server;
    private static GreenMail mail;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MailApiServer();
        String base = server.start(0);
        System.setProperty("mailapi.appinfo", base + "/appinfo.json");
        System.out.println("[start] mail API stand-in at " + base);
        // the mail server for IMAP, POP3 and SMTP accounts, on the ports the stand-in's provider list names
        mail = new GreenMail(new ServerSetup[] {new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        mail.start();
        for (String user : new String[] {"user@localtest.example", "user@pop3.localtest.example"}) {
            mail.setUser(user, user, "secret").deliver(GreenMailUtil.newMimeMessage("From: Ann <ann@localtest.example>\r\nTo: "
                    + user + "\r\nSubject: Welcome\r\n\r\nThe first mail on this machine.\r\n"));
            System.out.println("[start] mail user " + user + " password secret");
        }
        System.out.println("[start] mail server 127.0.0.1: SMTP 3025, IMAP 3143, POP3 3110 (no encryption)");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        mail.stop();
        System.clearProperty("mailapi.appinfo");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        Intent intent = firstIntent(app);
        File out = new File("target/start");
        out.mkdirs();
        int hops = Integer.getInteger("start.hops", 3);
        for (int screen = 0; intent != null && screen <= hops; screen++) {
            Class<? extends Activity> cls = activityFor(app, intent);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(app, activity);
            View root = activity.getWindow().getDecorView();
            System.out.println("[start] screen " + screen + ": " + cls.getName());
            printTexts(root);
            File png = new File(out, "screen-" + screen + ".png");
            writePng(root, png);
            System.out.println("[start] picture " + png.getPath());
            intent = shadowOf(app).getNextStartedActivity();
        }
        // the work that MailApplication enqueues at the start (2 s after it) has run by now
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("onetime_lazy_init").get()) {
            System.out.println("[start] lazy-init work (LazyInitWorker): " + work.getState());
        }
    }

    /** Opens the launcher as a user does and runs its start (the AppInfo request) until it moves on; gives the launcher. */
    public static Activity launch(Application app) throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        settle(app, start);
        return start;
    }

    /**
     * Runs the main looper while the screen's background work (the AppInfo request, the database) comes back, until
     * the screen starts another one or finishes, at most start.wait milliseconds (default 20000) of real time.
     */
    public static void settle(Application app, Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 20000L);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && !activity.isFinishing()
                && shadowOf(app).peekNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent firstIntent(Application app) {
        String uri = System.getProperty("start.uri");
        String share = System.getProperty("start.share");
        String activity = System.getProperty("start.activity");
        if (uri != null && !uri.isEmpty()) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        if (share != null && !share.isEmpty()) {
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        }
        if (activity != null && !activity.isEmpty()) {
            return new Intent().setClassName(app, activity);
        }
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityFor(Application app, Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalArgumentException("no activity of the manifest takes " + intent);
            }
            name = info.activityInfo.name;
            intent.setClassName(app, name);
        }
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Writes a PNG of what the view draws (the window, for its root). */
    static void writePng(View root, File file) throws IOException {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
