/*
 * Checks that signing out of a synced portal account wipes its data. The inbox is synced first so
 * that messages exist, and the account settings screen is reached from the main settings hub. A
 * duplicate folder name is tried and cancelled, then the sign-out is confirmed. Once the settings
 * screen finishes, the account manager and the database's MESSAGE, FOLDER and account tables are
 * queried, and no rows may remain. The count helper builds the count query with or without an
 * account filter.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.dao.DatabaseHelper;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.settings.MainSettingActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing out of a portal account from its settings: the account, its folders and its mails are gone. */
@RunWith(RobolectricTestRunner.class)
public class PortalAccountSignOutTest {
    /**
     * Rule that provides the signed-in portal account, plus helpers to sync its inbox and read a
     * folder's messages.
     */
    @Rule
    public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void signingOutRemovesTheAccountAndItsMails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SFolder inbox = portal.syncInbox();
        long id = portal.account.getId();
        // Guards the test: if the sync stored no mail, the zero counts below would prove nothing.
        assertFalse(portal.folderMessages(inbox).isEmpty());

        MainSettingActivity hub = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(app, MainSettingActivity.class)).setup().get();
        // Opens the first account's settings; the intent the hub starts is then built into the
        // settings activity.
        hub.getSettingAccountLayer().getChildAt(0).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class, open).setup().get();

        // a new folder by an existing folder's name is refused: the create-folder dialog says so and stays open
        SettingRows.click(settings, settings.getString(R.string.setting_view_create_new_folder));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.create_folder_edit)).setText("Projects");
        // The right button of the two-button dialog submits the typed name.
        create.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        String duplicated = settings.getString(R.string.setting_view_error_foldername_duplicated);
        // The error is looked for among the dialog's texts, and waitFor polls because the check
        // may finish after the click.
        assertTrue(PortalAccountRule.waitFor(() -> SettingRows.texts(create.getWindow().getDecorView()).contains(duplicated)));
        assertTrue(create.isShowing());
        // The left button closes the dialog, so the sign-out step starts from the settings screen
        // alone.
        create.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.leftButton).performClick();

        TextView signOut = settings.findViewById(R.id.delete_btn);
        assertEquals(settings.getString(R.string.setting_account_sign_out), signOut.getText().toString());
        ((View) signOut.getParent()).performClick();
        // Confirms the sign-out with the right button of the latest two-button dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();

        // The settings screen finishing marks the sign-out as done, and only then are the stores
        // checked.
        assertTrue(PortalAccountRule.waitFor(settings::isFinishing));
        assertNull(AccountManager2.Companion.getInstance().getAccountById(id));
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
        assertEquals(0, count(db, "MESSAGE", id));
        assertEquals(0, count(db, "FOLDER", id));
        // Passing -1 selects the unfiltered query, so every row of the account table is counted,
        // not just this account's rows.
        assertEquals(0, count(db, "account", -1));
    }

    /**
     * Runs select count(*) on the table and filters by account_id when accountId is zero or more.
     * For example, count(db, "FOLDER", 7) runs with where account_id=? and the argument "7". A
     * negative id drops the where clause and passes null arguments. The cursor is closed by
     * try-with-resources.
     */
    private static int count(SQLiteDatabase db, String table, long accountId) {
        String where = accountId < 0 ? "" : " where account_id=?";
        try (Cursor c = db.rawQuery("select count(*) from " + table + where,
                accountId < 0 ? null : new String[] {String.valueOf(accountId)})) {
            // A count query yields one row, so moveToFirst lands on it and column 0 holds the
            // total.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
