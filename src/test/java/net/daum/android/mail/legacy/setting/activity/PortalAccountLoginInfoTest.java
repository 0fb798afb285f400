/*
 * Drives a signed-in portal account through the settings screens with Robolectric. The main
 * settings hub opens the account settings, whose login info row leads to the login info screen,
 * and that screen's withdraw row starts a web view for a result. The test makes the web view's
 * client accept a redirect to the return address, which finishes the page with RESULT_OK.
 * Activities built one by one are not linked, so the test hands that result back to the login info
 * screen itself with receiveResult. It then polls the account manager until the account is gone.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import app.setting.ui.ItemConfig;
import java.util.Map;
import mail.login.PortalSignIn;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.settings.MainSettingActivity;
import net.daum.android.mail.web.MailCommonWebViewActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A portal account's login info: the account screen's login info row shows the signed-in id once the
 * account's connection check at the mail API stand-in passes, and opens the login info screen; its withdraw row opens
 * the withdraw web page (a fixed address of the code, with the done page as its return), and the page reaching the
 * done page deletes the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class PortalAccountLoginInfoTest {
    /**
     * Sign-in rule whose signIn call supplies the account used throughout the test.
     */
    @Rule
    public PortalSignIn portal = new PortalSignIn();

    @Test
    public void loginInfoShowsTheIdAndItsWithdrawDeletesTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the id is kept, because the final checks look the account up again through
        // AccountManager2 by this id.
        long id = portal.signIn("mailtester", "test1234").getId();
        MainSettingActivity hub = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(app, MainSettingActivity.class)).setup().get();
        // Clicks the first entry of the hub's account layer; the hub only records the intent it
        // starts, so the next line builds the account settings activity from it.
        hub.getSettingAccountLayer().getChildAt(0).performClick();
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        String loginInfo = settings.getString(R.string.setting_account_logininfo);
        // The row turns visible only after an asynchronous check, so each poll idles the main
        // looper; without the idle the posted UI update would not run.
        assertTrue("the login info row shows", PortalAccountRule.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return row(settings, loginInfo).visible;
        }));
        // The row's subtitle must be the signed-in user name, compared with the shared USER
        // constant.
        assertEquals(PortalAccountRule.USER, row(settings, loginInfo).subtitle);

        // Clicking the login info row must start AccountLoginInfoSettingActivity, and that intent
        // is built into a real activity so its account field can be read.
        SettingRows.click(settings, loginInfo);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountLoginInfoSettingActivity.class.getName(), open.getComponent().getClassName());
        AccountLoginInfoSettingActivity info = Robolectric.buildActivity(AccountLoginInfoSettingActivity.class, open).setup().get();
        // The login info screen must carry the same account that was signed in.
        assertEquals(id, info.account.getId());
        SettingRows.click(info, info.getString(R.string.setting_login_info_header_unregister_menu));
        // The withdraw row starts the web view for a result, so its intent is taken from the
        // result-started queue, not from getNextStartedActivity.
        ShadowActivity.IntentForResult web = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MailCommonWebViewActivity.class.getName(), web.intent.getComponent().getClassName());
        // The page address travels in the url extra, and the return address in a separate
        // return_url extra that is used below.
        assertEquals("https://member.mailservice.example/m/withdraw", web.intent.getStringExtra("url"));

        // the withdraw page sends the browser on to its done page (the page's host is a fixed address of the code)
        MailCommonWebViewActivity page = Robolectric.buildActivity(MailCommonWebViewActivity.class, web.intent).setup().get();
        // The test never loads pages; it reaches the web view client through the shadow and calls
        // shouldOverrideUrlLoading directly.
        WebView view = page.findViewById(R.id.webview);
        // A request for return_url plus a query, for example return_url + "?result=ok", must be
        // intercepted (true) and must finish the page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                request(web.intent.getStringExtra("return_url") + "?result=ok")));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Passes the page's result code and intent to the login info screen as its activity
        // result, which is what leads to the deletion checked next.
        shadowOf(info).receiveResult(web.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // Deletion is asynchronous, so every poll idles the main looper until the lookup by id
        // returns null.
        assertTrue("the account is deleted", PortalAccountRule.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return AccountManager2.Companion.getInstance().getAccountById(id) == null;
        }));
        assertNull(AccountManager2.Companion.getInstance().getAccountById(id));
    }

    /**
     * Returns the adapter item whose title equals the given text. Only ItemConfig items are
     * matched, and if no row matches the test fails with an AssertionError that names the title.
     */
    private static ItemConfig row(Activity activity, String title) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.setting_listview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ItemConfig && title.equals(((ItemConfig) item).title)) return (ItemConfig) item;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds the smallest WebResourceRequest that does the job: a main-frame redirect without a
     * user gesture, using GET with no headers, for the given URL.
     */
    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
