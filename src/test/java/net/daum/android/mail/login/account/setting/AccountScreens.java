package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.media.MailBackgroundWork;
import java.util.List;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import account.AccountManager2;
import net.daum.android.mail.legacy.model.Account;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: adds a GreenMail user's account as a user does by hand, through the account screens: the presets
 * list's "others" entry, address and password, "manual", IMAP or POP3, then the incoming and outgoing servers typed
 * (127.0.0.1 and GreenMail's ports). The outgoing step saves the account and syncs its folder list.
 */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** The IMAP (left) or POP3 (right) choice screen, reached from the presets list with the address and password. */
    public static AccountManualSettingActivity chooser(String email, String password) {
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPresetsListActivity.class)).setup().get();
        ListView list = presets.getBinding().listView;
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        AccountAutoSettingActivity auto = Robolectric.buildActivity(AccountAutoSettingActivity.class,
                shadowOf(presets).getNextStartedActivity()).setup().get();
        auto.getBinding().activityAccountAutoSettingEmail.setText(email);
        auto.getBinding().activityAccountAutoSettingPassword.setText(password);
        auto.getBinding().activityAccountAutoSettingManualBtn.performClick();
        return Robolectric.buildActivity(AccountManualSettingActivity.class,
                shadowOf(auto).getNextStartedActivity()).setup().get();
    }

    public static AccountManualSettingIncomingActivity incoming(AccountManualSettingActivity chooser, boolean imap) {
        (imap ? chooser.getBinding().leftButton : chooser.getBinding().rightButton).performClick();
        return Robolectric.buildActivity(AccountManualSettingIncomingActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    /** Types the incoming server and password and taps next (the server check runs in the background). */
    public static void typeIncoming(AccountManualSettingIncomingActivity incoming, String host, int port, String password) {
        noSecurity(incoming.getSecurityField());
        incoming.getServerField().setText(host);
        incoming.getPortField().setText(String.valueOf(port));
        incoming.getPasswordField().setText(password);
        incoming.getBinding().accountManualSettingNextBtn.performClick();
    }

    /** Types the outgoing server and taps next; the account is saved and the start screen opens. */
    public static void typeOutgoing(Intent intent, String host, int port) throws InterruptedException {
        typeOutgoing(intent, host, port, null);
    }

    /** The same, with the password typed too when one is given. */
    public static void typeOutgoing(Intent intent, String host, int port, String password) throws InterruptedException {
        AccountManualSettingOutgoingActivity outgoing =
                Robolectric.buildActivity(AccountManualSettingOutgoingActivity.class, intent).setup().get();
        if (password != null) outgoing.getPasswordEditText().setText(password);
        noSecurity(outgoing.getBinding().securityWrap);
        outgoing.getServerAddressEditText().setText(host);
        outgoing.getPortEditText().setText(String.valueOf(port));
        outgoing.getBinding().nextButton.performClick();
        assertEquals("net.daum.android.mail.StartActivity",
                LocalMailProvider.nextStarted(outgoing).getComponent().getClassName());
    }

    /** Opens the security choice with the view and picks its first entry (no encryption), as a user taps it. */
    static void noSecurity(View trigger) {
        pick(trigger, 0);
    }

    /** Taps the view, which opens a choice dialog, and taps the dialog's entry at the position. */
    static void pick(View trigger, int position) {
        trigger.performClick();
        choose(position);
    }

    /** Taps the entry at the position of the choice dialog that shows (once it shows). */
    public static void choose(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the account's one-time sync as the app enqueues it, to its end; the account's inbox as then stored. */
    public static SFolder sync(Account account) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(context);
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_lazy_init"));
        MailBackgroundWork.enqueueAllSync(account, false);
        String tag = MailBackgroundWork.createOneTimeSyncTag(account);
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, tag));
        try {
            assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork(tag).get().get(0).getState());
        } catch (java.util.concurrent.ExecutionException e) {
            throw new AssertionError(e);
        }
        return MailDao.folderDao.getFolderByType(context, account.getId(), InboxFolder.class);
    }

    /** The stored messages of the folder, newest first. */
    public static List<SMessage> messages(SFolder folder) {
        return MessageDao.getInstance().getFolderMessages(RuntimeEnvironment.getApplication(), folder.getAccountId(),
                folder.getId(), 0, 50);
    }

    /** Adds the GreenMail user's IMAP or POP3 account through the screens and returns it as saved. */
    public static Account add(LocalMailProvider provider, boolean imap) throws InterruptedException {
        AccountManualSettingIncomingActivity incoming = incoming(chooser(LocalMailProvider.EMAIL, LocalMailProvider.PASSWORD), imap);
        typeIncoming(incoming, "127.0.0.1",
                imap ? provider.mail.getImap().getPort() : provider.mail.getPop3().getPort(), LocalMailProvider.PASSWORD);
        typeOutgoing(LocalMailProvider.nextStarted(incoming), "127.0.0.1", provider.mail.getSmtp().getPort());
        return AccountManager2.Companion.getInstance().getAccountsByEmail(LocalMailProvider.EMAIL).get(0);
    }
}
