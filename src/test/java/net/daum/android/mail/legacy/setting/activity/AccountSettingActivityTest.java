/*
 * Adds an IMAP account through the account screens against a local mail provider, opens its
 * settings from the settings hub, and walks one setting screen after another: profile, signature,
 * sync period, sync folders and incoming server, ending with deletion. Each screen is built from
 * the intent the settings activity fired. Each saved value is read back through AccountManager2,
 * so changes are checked in storage rather than on screen. All steps share one account id and one
 * settings activity. Deletion comes last because every earlier read needs the stored account.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import account.AccountManager2;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.media.MailBackgroundWork;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import net.daum.android.mail.settings.MainSettingActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings of an IMAP account added through the account screens, opened from the settings hub: name
 * and description (an empty name is refused), signature, sync period and sync folders are saved and read back;
 * the server settings screen opens on the stored server and saves a password changed at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    /**
     * Read again on every call so assertions see what was persisted; after deletion it returns
     * null.
     */
    private static Account stored(long id) {
        return AccountManager2.Companion.getInstance().getAccountById(id);
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        long id = AccountScreens.add(provider, true).getId();
        MainSettingActivity hub = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainSettingActivity.class)).setup().get();
        // With the single account just added, the hub's account layer holds that account's row as
        // its first child.
        hub.getSettingAccountLayer().getChildAt(0).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(AccountSettingActivity.class.getName(), open.getComponent().getClassName());
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class, open).setup().get();
        assertEquals(settings.getString(R.string.setting_dialog_delete_account),
                ((android.widget.TextView) settings.findViewById(R.id.delete_btn)).getText().toString());

        // name and description: an empty name stays unsaved, a typed one is saved
        SettingRows.click(settings, settings.getString(R.string.setting_account_account));
        SettingEditProfileActivity profile = Robolectric.buildActivity(SettingEditProfileActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // An empty name must be refused: the screen stays open and the stored name keeps the value
        // the account was created with.
        profile.nameInput.setText("");
        profile.actionView.performClick();
        assertFalse(profile.isFinishing());
        assertEquals("user", stored(id).getName());
        // A typed name and description, saved, close the screen and are stored together.
        profile.nameInput.setText("Ann Lee");
        profile.descriptionInput.setText("Work mail");
        profile.actionView.performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Ann Lee", stored(id).getName());
        assertEquals("Work mail", stored(id).getDescription());

        // signature
        SettingRows.click(settings, settings.getString(R.string.setting_account_sign));
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The custom signature layer is chosen before the switch is set and the text typed.
        sign.findViewById(R.id.signCustomtLayer).performClick();
        ((android.widget.CompoundButton) sign.findViewById(R.id.signEnableSwitchCompat)).setChecked(true);
        ((android.widget.EditText) sign.findViewById(R.id.signCustomEdit)).setText("Sent from the office");
        sign.findViewById(R.id.action).performClick();
        assertEquals("Sent from the office", stored(id).getSettings().getSign());
        assertTrue(stored(id).getSettings().useCustomSign());

        // sync period: "15 minutes", confirmed
        int before = stored(id).getSettings().getSyncIntervalTypeForSetting();
        // The starting value must differ from 1, or the later equality would not show a change.
        assertNotEquals(1, before);
        SettingRows.click(settings, settings.getString(R.string.setting_data_sync_duration));
        AccountScreens.choose(1);
        // Advances the main looper clock by 500 ms so posts delayed up to then run before the
        // latest dialog, which must be the confirmation, is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored(id).getSettings().getSyncIntervalTypeForSetting());

        // sync folders: the inbox's row unticked
        Account account = stored(id);
        net.daum.android.mail.legacy.model.folder.base.SFolder inbox =
                app.dao.MailDao.folderDao.getFolderByType(RuntimeEnvironment.getApplication(), id, InboxFolder.class);
        assertTrue(account.getSettings().isSyncFolder(inbox));
        SettingRows.click(settings, settings.getString(R.string.setting_sync_folder));
        AccountSyncFolderActivity folders = Robolectric.buildActivity(AccountSyncFolderActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ExpandableListView list = folders.findViewById(R.id.setting_listview);
        net.daum.android.mail.PortalAccountRule.waitFor(() -> list.getExpandableListAdapter() != null);
        android.widget.ExpandableListAdapter rows = list.getExpandableListAdapter();
        boolean tapped = false;
        // Both loops stop at the first inbox child; tapped also records that one was found.
        for (int g = 0; g < rows.getGroupCount() && !tapped; g++) {
            for (int c = 0; c < rows.getChildrenCount(g) && !tapped; c++) {
                if (rows.getChild(g, c) instanceof InboxFolder) {
                    // bound as the list binds it, then tapped as the list hands a tap on
                    View child = rows.getChildView(g, c, c == rows.getChildrenCount(g) - 1, null, list);
                    // onChildClick is called directly with the bound view and ids, as the list
                    // would pass a tap on.
                    folders.onChildClick(list, child, g, c, rows.getChildId(g, c));
                    tapped = true;
                }
            }
        }
        assertTrue("no inbox row", tapped);
        assertFalse(stored(id).getSettings().isSyncFolder(inbox));

        // server settings open on the stored incoming server
        SettingRows.click(settings, settings.getString(R.string.setting_account_incomming));
        AccountManualSettingIncomingActivity incoming = Robolectric.buildActivity(AccountManualSettingIncomingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("127.0.0.1", incoming.getServerField().getText().toString());
        assertEquals(String.valueOf(provider.mail.getImap().getPort()), incoming.getPortField().getText().toString());
        // the password changed at the server: typed here, checked and saved
        provider.user.setPassword("new secret");
        incoming.getPasswordField().setText("new secret");
        incoming.getBinding().accountManualSettingCompleteBtn.performClick();
        // A successful save starts the app's start activity.
        assertEquals("net.daum.android.mail.StartActivity", LocalMailProvider.nextStarted(incoming).getComponent().getClassName());
        assertEquals("new secret", stored(id).getIncomingPassword());

        // the account deleted from its settings: its periodic sync is no longer scheduled
        ((View) settings.findViewById(R.id.delete_btn).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        assertTrue(net.daum.android.mail.PortalAccountRule.waitFor(settings::isFinishing));
        assertNull(stored(id));
        // get blocks on WorkManager's future; every work under the account's interval sync tag
        // must be in a finished state, and an empty list also passes.
        for (WorkInfo work : WorkManager.getInstance(settings).getWorkInfosForUniqueWork(
                MailBackgroundWork.createIntervalSyncTag(account)).get()) {
            assertTrue(work.getState().toString(), work.getState().isFinished());
        }
    }
}
