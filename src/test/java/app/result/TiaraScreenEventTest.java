/*
 * Drives the write screen under Robolectric, with PortalAccountRule in place. It fills the
 * recipient, subject and body, then taps send. It then looks up the events recorded by the
 * "daummailapp.m.app" tracker by action name. It checks the send event's page, section and type,
 * and the cc-flag event's custom property.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import com.kakao.tiara.TiaraEvent;
import com.kakao.tiara.TiaraTrackers;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.write.WriteActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics: a screen's events are tracked on its page; the write screen's send button on "메일쓰기". */
@RunWith(RobolectricTestRunner.class)
public class TiaraScreenEventTest {
    @Rule public final PortalAccountRule portal = new PortalAccountRule();

    /**
     * Scans every event the tracker has recorded and keeps the last one whose action name matches,
     * so a repeated action yields its latest occurrence. Returns null when nothing matches, which
     * the callers' assertNotNull turns into a failure.
     */
    private static TiaraEvent tracked(String actionName) {
        TiaraEvent found = null;
        for (TiaraEvent e : TiaraTrackers.getInstance().getTrackers().get("daummailapp.m.app").trackedEvents()) {
            if (actionName.equals(e.getActionName())) found = e;
        }
        return found;
    }

    @Test
    public void sendButtonIsTrackedOnTheWritePage() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through its lifecycle, so its edit fields and binding exist
        // before the test writes to them.
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText("friend@daum.net");
        write.getSubjectEdit().setText("Tracked");
        write.getContentEdit().setText("Body");
        write.getBinding().writeSendBtn.performClick();

        TiaraEvent send = tracked("발송_버튼");
        assertNotNull(send);
        assertEquals("메일쓰기", send.getPage());
        assertEquals("write", send.getSection());
        assertEquals(1, send.getType());
        // No cc address was typed, so this event is expected to carry "false" under its custom
        // property.
        TiaraEvent cc = tracked("쓰기_참조_여부");
        assertNotNull(cc);
        assertEquals("false", cc.getCustomProps().get("여부"));
    }
}
