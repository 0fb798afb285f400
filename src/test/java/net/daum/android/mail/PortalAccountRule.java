package net.daum.android.mail;

import android.content.Context;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.login3.LoginProvider;
import app.mail.display.FeatureFlags;
import app.notify2.MailRepository;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import app.login3.LoginResultInfo;
import app.mail.util.MailUtils;
import java.io.IOException;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import login.cookie.SaveCookieAndExpiryActionKt;
import mailapi.MailApiServer;
import net.daum.android.mail.legacy.model.Account;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up for portal-account (LoginProvider.DAUM) jobs: starts the mail API stand-in of stubs/mailapi on
 * 127.0.0.1, points the app at it through its customAppInfoUrl setting, opens the launcher (whose start loads the
 * AppInfo it serves), then stores the account of a portal login
 * of the server's seeded user through the app's own login-result path, with the login cookies the server issues.
 */
public class PortalAccountRule extends ExternalResource {
    public static final String USER = "mailtester";
    public MailApiServer server;
    public Account account;

    @Override
    protected void before() throws IOException, InterruptedException {
        server = new MailApiServer();
        String base = server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("customAppInfoUrl", base + "/appinfo.json")
                .putString("customRecentContactsUrl", base).commit();
        StartOnHost.launch(RuntimeEnvironment.getApplication());
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;

        LoginResultInfo login = new LoginResultInfo(USER, null, USER, USER, USER + "@daum.net", "sso-" + USER,
                LoginProvider.DAUM, false);
        boolean[] stored = {false};
        MailUtils.makeCinnamonAccount(context, login, true, ok -> {
            stored[0] = ok;
            return Unit.INSTANCE;
        });
        if (!stored[0]) throw new IllegalStateException("portal account not stored");
        account = MailUtils.getAccountManager().getAccountByEmail(USER + "@daum.net");
        String cookies = server.loginCookie(USER);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> SaveCookieAndExpiryActionKt.saveCookieAndExpiry(USER, 24 * 3600L, cookies, cont));
        account.getSettings().setLastCookieUpdateTime(System.currentTimeMillis());
    }

    /** Syncs the account the way a full sync does (folder list, then the synced folders) and returns its Inbox. */
    public SFolder syncInbox() {
        Context context = RuntimeEnvironment.getApplication();
        AbstractSyncManager sync = FeatureFlags.createSyncManager(context, account, null);
        sync.onAccountChanged(account);
        sync.reset();
        return MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.getId(), InboxFolder.class);
    }

    /** Syncs the folder's newest mails (as a pull to refresh does, without resetting it) and returns its messages. */
    public List<SMessage> syncedMessages(SFolder folder) {
        AbstractSyncManager sync = FeatureFlags.createSyncManager(RuntimeEnvironment.getApplication(), account, null);
        try {
            sync.syncMessages(0, 20, folder);
        } finally {
            sync.close();
        }
        return folderMessages(folder);
    }

    /** True once the app's send work has been enqueued and has all finished. */
    public static boolean sendFinished() {
        try {
            List<androidx.work.WorkInfo> sends = androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosByTag("net.daum.android.mail.background.work.SendMailWorker").get();
            return !sends.isEmpty() && sends.stream().allMatch(w -> w.getState().isFinished());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The account's folder shown under the name. */
    public SFolder folder(String displayName) {
        for (SFolder f : MailRepository.getFolderList(RuntimeEnvironment.getApplication(), account, false)) {
            if (displayName.equals(f.getDisplayName())) return f;
        }
        throw new AssertionError("no folder '" + displayName + "'");
    }

    /** The stored message of the folder with the subject. */
    public SMessage message(SFolder folder, String subject) {
        for (SMessage m : folderMessages(folder)) if (subject.equals(m.getSubject())) return m;
        throw new AssertionError("no message '" + subject + "' in " + folder.getName());
    }

    public List<SMessage> folderMessages(SFolder folder) {
        return MessageDao.instance.getFolderMessages(RuntimeEnvironment.getApplication(), account.getId(), folder.getId(), 0, 100);
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, at most ~30 s (a loaded machine is slow). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The view tree: class names, ids' visibility and texts (for failure messages). */
    public static String tree(android.view.View view) {
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName()).append(view.getVisibility() == 0 ? "" : "(hidden)");
        if (view instanceof android.widget.TextView) sb.append("'").append(((android.widget.TextView) view).getText()).append("'");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            sb.append("[");
            for (int i = 0; i < group.getChildCount(); i++) sb.append(i > 0 ? "," : "").append(tree(group.getChildAt(i)));
            sb.append("]");
        }
        return sb.toString();
    }

    /** True once a mail view (read_content) under the view has been given a body holding the text. */
    public static boolean bodyShown(android.view.View view, String text) {
        if (view instanceof android.webkit.WebView && view.getId() == R.id.read_content) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data =
                    org.robolectric.Shadows.shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL();
            return data != null && data.data.contains(text);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (bodyShown(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(android.view.View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view == null || view.getVisibility() != android.view.View.VISIBLE) return out;
        if (view instanceof android.widget.TextView) out.add(String.valueOf(((android.widget.TextView) view).getText()));
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    @Override
    protected void after() {
        server.stop();
    }
}
