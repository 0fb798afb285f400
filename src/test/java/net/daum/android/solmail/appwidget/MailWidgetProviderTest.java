package net.daum.android.solmail.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetFolderIconConfigActivity;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import android.view.ViewGroup;
import android.widget.ListView;
import app.folder2.SFolderFactory;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home-screen widgets on a portal account: the folder icon widget, set up on its configuration screen (a folder
 * chosen from the account's list), shows that folder's unread count from the app's database and opens the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWidgetProviderTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Places a widget of the provider as the launcher does (its manifest layout) and runs its set-up screen to Done. */
    static int placeAndSetUp(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout,
            Class<? extends Activity> setUpScreen, java.util.function.Consumer<Activity> choose) {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = widgets.createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(ctx, provider);
        info.initialLayout = layout;
        info.providerInfo = new android.content.pm.ActivityInfo();
        info.providerInfo.applicationInfo = ctx.getApplicationInfo();
        widgets.putWidgetInfo(id, info);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<? extends Activity> setUp = Robolectric.buildActivity(setUpScreen, configure).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the screen is drawn
        choose.accept(setUp.get());
        setUp.get().findViewById(R.id.action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setUp.get()).getResultCode());
        setUp.pause().stop().destroy();
        return id;
    }

    /** Taps the row of the set-up screen's open list dialog that shows the name. */
    static void pick(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mail_dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void folderIconShowsTheChosenFolderUnreadCountAndOpensIt() {
        portal.syncInbox();
        SFolder chosen = portal.folder("Projects");
        int id = placeAndSetUp(MailWidgetProviderOneByOne.class, R.layout.widget_icon_type_layout, MailWidgetFolderIconConfigActivity.class,
                screen -> {
                    // the folder row of the set-up screen, then the account's own folder "Projects" in its list
                    ((ViewGroup) screen.findViewById(R.id.preview_setting_item_layer)).getChildAt(1).performClick();
                    pick(chosen.getDisplayName());
                });

        View icon = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
        assertEquals(Arrays.asList("Projects", ""), PortalAccountRule.texts(icon)); // its one mail is read
        icon.findViewById(R.id.widget_icon_folder_name).performClick();
        assertEquals("daummail://folderFromWidget?accountId=" + portal.account.getId() + "&folderId=" + chosen.getId()
                + "&folderType=" + SFolderFactory.idOf(chosen.getClass()), nextStarted().getDataString());
    }
}
