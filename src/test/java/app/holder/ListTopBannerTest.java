package app.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kakao.adfit.ads.bizboard.BizBoardAdView;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ads: when the server's AppInfo turns the ad on (showAdfit) and the account's basic setting says it is
 * not premium, the inbox list shows the ad banner (the ad SDK's stand-in) as its first row, on the ad unit the
 * code names by number (app.uri.MailStrings, R.string.mail_title).
 */
@RunWith(RobolectricTestRunner.class)
public class ListTopBannerTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @BeforeClass
    public static void serverShowsAds() throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/mailapi/seed.json"))).getAsJsonObject();
        seed.getAsJsonObject("appInfo").addProperty("showAdfit", true);
        Path path = Files.createTempFile("seed-ads", ".json");
        Files.write(path, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("mailapi.seed", path.toString());
    }

    @AfterClass
    public static void restoreSeed() {
        System.clearProperty("mailapi.seed");
    }

    @Test
    public void inboxOfANonPremiumAccountStartsWithTheAdBanner() throws Exception {
        portal.syncInbox();
        // The basic setting (premium: false in the seed) is fetched as the app's start work does for each account.
        app.util.MailUtils.refreshAccount(portal.account);
        assertTrue(PortalAccountRule.waitFor(() -> !portal.account.getSettings().getIsPremiumUser()));

        Context app = RuntimeEnvironment.getApplication();
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class,
                new Intent(app, MailListActivity.class).putExtra("byScheme", false)).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.list_fragment_container) != null
                && PortalAccountRule.texts(list.findViewById(R.id.list_fragment_container)).contains("Welcome to your mailbox")));

        RecyclerView rows = list.findViewById(R.id.message_listview);
        View first = rows.getLayoutManager().findViewByPosition(0);
        BizBoardAdView ad = first.findViewById(R.id.bizBoardAdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(app.getString(R.string.mail_title), ad.getAdUnitId());
    }
}
