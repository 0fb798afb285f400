/*
 * Handles the install-referrer broadcast. It sets up event tracking without waiting for an
 * Activity, sends a campaign hit parsed from the referrer, and stores the te2 and te3 values
 * through TiaraManager. It then passes any parsed parameter to an overridable hook.
 */
package net.daum.mf.tiara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TiaraReferrerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
            return;

        // Referrers shorter than two characters after trimming whitespace are ignored.
        if (TextUtils.isEmpty(referrer) || TextUtils.getTrimmedLength(referrer) < 2)
            return;

        // Creates the executor first, because trackCompaignEvent returns early without one.
        TiaraManager.getInstance().initializeEventTrack(context);

        TiaraCampaignTrackParamsBuilder params = new TiaraCampaignTrackParamsBuilder();
        params.resolveRefererParameters(referrer);
        TiaraManager.getInstance().trackCompaignEvent(params);

        //캠페인 파라미터 저장 및 파라미터 전달.
        String key = params.getParam();
        String te2 = params.getTe2();
        String te3 = params.getTe3();
        TiaraManager.getInstance().setCampaignTe2(te2);
        TiaraManager.getInstance().setCampaignTe3(te3);
        if (!TextUtils.isEmpty(key)) {
            onReceiveCampaignParam(context, intent, key);
        }
    }

    /**
     * Empty hook, called only when the parsed parameter is non-empty; subclasses override it to
     * use that value.
     */
    public void onReceiveCampaignParam(Context context, Intent intent, String param) {
        // override
    }
}
