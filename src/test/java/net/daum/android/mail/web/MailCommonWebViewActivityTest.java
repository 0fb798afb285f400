/*
 * Taps the customer-centre row on the customer settings screen and checks the intent it starts:
 * MailCommonWebViewActivity, with a white_list_url extra holding one entry. The web view activity
 * is then built from that intent. It must load the customer-support URL that AppInfo supplies, as
 * recorded by the shadow web view.
 */
package net.daum.android.mail.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import java.util.List;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;
import net.daum.android.mail.legacy.setting.activity.CustomerSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web pages: the customer centre row opens the common web view on its page, allowed by its list. */
@RunWith(RobolectricTestRunner.class)
public class MailCommonWebViewActivityTest {

    @Test
    public void customerCentreOpensInTheCommonWebView() {
        Context app = RuntimeEnvironment.getApplication();
        CustomerSettingActivity customer = Robolectric.buildActivity(CustomerSettingActivity.class,
                new Intent(app, CustomerSettingActivity.class)).setup().get();
        SettingRows.click(customer, app.getString(R.string.setting_about_daum_customer_center));
        Intent intent = shadowOf(customer).getNextStartedActivity();
        assertEquals(MailCommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The whole list is compared, so any extra or missing entry fails the test.
        assertEquals(List.of("cs.mail.example/m/"), intent.getStringArrayListExtra("white_list_url"));

        MailCommonWebViewActivity page = Robolectric.buildActivity(MailCommonWebViewActivity.class, intent).setup().get();
        // The expected URL is read from AppInfo at run time rather than written out, so the check
        // follows whatever app info is loaded.
        assertEquals(AppInfo.getAppInfo().getCsAskUrl(), shadowOf(page.getWebview()).getLastLoadedUrl());
    }
}
