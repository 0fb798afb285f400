package app.mail.ui2;

import app.mail.display.FeatureFlags;
import app.ui.Logger2;

import q4.j3_2;
import q4.n3_2;
import q4.p3_2;
import androidx.paging.LoadType;

public final class AnchorLoadMediator extends FeatureFlags {

    /**
     * Only logs the anchor details and always returns a new p3_2, whatever loadType and state
     * hold.
     */
    @Override
    public final p3_2 load(LoadType loadType, n3_2 state) {

        Object anchorState;

        Number anchorPosition = state.b;
        j3_2 pair;
        // Falls back to an empty value when there is no anchor, no page or no key
        if (anchorPosition == null || (pair = state.a(anchorPosition.intValue())) == null || (anchorState = (Integer) pair.c) == null) {
            anchorState = "";
        }
        // The log shows the empty string when the anchor lookup fell through.
        Logger2.printLog(2, "Mediator", "[Mediator] loadType=" + loadType + " anchorPosition=" + anchorPosition + " state(n)=" + anchorState);

        return new p3_2();
    }

}
