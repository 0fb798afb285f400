/*
 * Drives the about screen and the open-source licence page it leads to. The version label must
 * begin with the current-version string plus a space. The licence button must start
 * OpenSourceLicenseActivity. That activity, built from the recorded intent, loads the bundled
 * license.html asset into its web view. The asset is also read directly to show that it contains
 * Apache License text.
 */
package net.daum.android.mail.settings.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import net.daum.android.mail.R;
import net.daum.android.mail.web.OpenSourceLicenseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About and licences: the version is shown and the licence page opens with the bundled licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLicences() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        TextView version = about.findViewById(R.id.app_name_with_version);
        // Only the prefix (label, space, then anything) is checked, so the assertion holds
        // whatever version the build reports.
        assertTrue(version.getText().toString().startsWith(app.getString(R.string.current_version) + " "));

        about.findViewById(R.id.open_source_license).performClick();
        Intent licences = shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceLicenseActivity.class.getName(), licences.getComponent().getClassName());
        // Robolectric does not start the recorded intent itself, so the page is built from it by
        // hand.
        OpenSourceLicenseActivity page = Robolectric.buildActivity(OpenSourceLicenseActivity.class, licences).setup().get();
        WebView web = page.getWebview();
        assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
        // The try-with-resources block closes the asset stream even when the assertion fails.
        try (InputStream bundled = app.getAssets().open("license.html")) {
            assertTrue(new String(bundled.readAllBytes(), StandardCharsets.UTF_8).contains("Apache License"));
        }
    }
}
