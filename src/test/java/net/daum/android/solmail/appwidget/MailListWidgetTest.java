package net.daum.android.solmail.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import app.dao.MailDao;
import app.folder2.SFolderFactory;
import java.util.Arrays;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.appwidget.MailWidgetRemoteViewService;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mail-list widget, set up on its configuration screen (account and folder chosen), lists the folder's mails and opens a tapped one. */
@RunWith(RobolectricTestRunner.class)
public class MailListWidgetTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void mailListShowsTheFolderMailsAndOpensATappedOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        portal.syncInbox();
        int id = MailWidgetProviderTest.placeAndSetUp(MailListWidgetProviderWhite.class, R.layout.widget_mail_list_white,
                MailWidgetListConfigActivity.class, screen -> {
                    // the account row, then the portal account; the folder row, then the account's folder "Projects"
                    ViewGroup rows = screen.findViewById(R.id.preview_setting_item_layer);
                    rows.getChildAt(0).performClick();
                    MailWidgetProviderTest.pick(portal.account.getDisplayName());
                    rows.getChildAt(1).performClick();
                    MailWidgetProviderTest.pick("Projects");
                });
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(Arrays.asList("Projects", ""), PortalAccountRule.texts(widget)); // its one mail is read

        // The launcher's list asks the widget's service for its rows and, on a tap, fills the row's intent into the
        // list's click template.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MailWidgetRemoteViewService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount()); // its mail and the "more" row
        assertEquals(Arrays.asList("2026.11.20", "Friend Kim", "Project plan"),
                PortalAccountRule.texts(rows.getViewAt(0).apply(app, new FrameLayout(app))));

        ListView list = widget.findViewById(R.id.list_widget_mail_list);
        PendingIntent template = find(list.getOnItemClickListener(), PendingIntent.class, 0);
        template.send(app, 0, find(rows.getViewAt(0), Intent.class, 0));
        SFolder projects = MailDao.DEFAULT_INSTANCE.getFolderByName(app, "Projects", portal.account.getId());
        SMessage tapped = portal.message(projects, "Project plan");
        assertEquals("daummail://messageFromWidget?accountId=" + portal.account.getId() + "&folderId=" + projects.getId()
                        + "&folderType=" + SFolderFactory.idOf(projects.getClass()) + "&messageId=" + tapped.getId(),
                MailWidgetProviderTest.nextStarted().getDataString());

        // started without a widget id, the set-up screen closes at once instead of staying open blank
        assertTrue(Robolectric.buildActivity(MailWidgetListConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get().isFinishing());
    }

    /** What the launcher's list holds: an object of the type inside a RemoteViews action or a click listener. */
    static <T> T find(Object o, Class<T> type, int depth) throws Exception {
        if (type.isInstance(o)) return type.cast(o);
        if (o == null || depth > 3 || o instanceof String || o instanceof Number || o instanceof Context) return null;
        if (o instanceof Iterable) {
            for (Object e : (Iterable<?>) o) {
                T found = find(e, type, depth + 1);
                if (found != null) return found;
            }
            return null;
        }
        for (Class<?> c = o.getClass(); c != null && c != Object.class && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                T found = find(f.get(o), type, depth + 1);
                if (found != null) return found;
            }
        }
        return null;
    }
}
