/*
 * Clicks the notice row on the customer settings screen, builds the notice activity from the
 * intent it fires, and checks the URL its WebView loaded and that visiting stores a new last-visit
 * value. It then asks the WebView client to handle a store link while Robolectric checks whether
 * any activity can take the intent.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import app.preference.PreferenceUtils;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;
import net.daum.android.mail.web.NoticeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer centre and notices: the notice row opens the notice page with the last visit time. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSettingActivityTest {

    @Test
    public void noticeRowOpensTheNoticePage() {
        Context app = RuntimeEnvironment.getApplication();
        CustomerSettingActivity activity = Robolectric.buildActivity(CustomerSettingActivity.class,
                new Intent(app, CustomerSettingActivity.class)).setup().get();
        SettingRows.click(activity, app.getString(R.string.setting_notice_title));
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());

        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        WebView web = page.findViewById(R.id.noticeWebView);
        // No visit is stored before this one, so the query carries the same value the preference
        // read below uses as its default.
        assertEquals(AppInfo.getAppInfo().getNoticeUrl() + "?lastSeenDate=19820822000000",
                shadowOf(web).getLastLoadedUrl());
        // After loading, the preference no longer holds that default, so the page stored a visit
        // time.
        assertNotEquals("19820822000000", PreferenceUtils.getString(app, "lastEnterNoticeTime", "19820822000000"));

        // a store link in the notice, on a device with no store app: the link is taken and nothing is thrown
        shadowOf((Application) app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=" + app.getPackageName()));
        shadowOf((Application) app).checkActivities(false);
    }
}
