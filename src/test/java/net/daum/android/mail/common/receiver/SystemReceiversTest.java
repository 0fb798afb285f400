package net.daum.android.mail.common.receiver;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ResolveInfo;
import java.util.List;
import android.content.Intent;
import android.net.Uri;
import app.preference.PreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** System receivers, reached by the broadcasts the manifest lets in (boot: ReminderTimeDialogTest). */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    @Test
    public void unmountedCardResetsTheDownloadVolume() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "volume_name", "1234-abcd");

        // The system delivers it to the receiver the manifest declares for it (Robolectric's own broadcast
        // drops the filter's data scheme, so the one the package manager resolves is called as the system would).
        Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/1234-abcd"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(unmounted, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, unmounted);
        assertEquals("external_primary", PreferenceUtils.getString(app, "volume_name", ""));
    }
}
