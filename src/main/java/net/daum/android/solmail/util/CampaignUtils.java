/*
 * Offers the user at most one campaign notification per call. checkCampaignList walks the campaign
 * list from the application's app info and picks the first entry whose per-id flag in the
 * "campaign" preferences is still false. It passes that entry to showNotification, which posts it
 * only from the icon loader's completion callback, after checkCampaignList has returned.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.model.CampaignNotification;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.CampaignNotificationItem;
import net.daum.android.sticker.StickerImageLoader;

public class CampaignUtils {

    public static void checkCampaignList() {
        if( MailApplication.getInstance() == null || MailApplication.getInstance().getAppInfo() == null) {
            LogUtils.i("[APPINFO][CampaignNoti] no appinfo");
            return;
        }

        List<CampaignNotification> cl = MailApplication.getInstance().getAppInfo().getNotificationInfoList();
        boolean canShowOSVersionNotiList = MailApplication.getInstance().getAppInfo().canShowOSVersionNotiList();
        // A null or empty list, or app info that disallows showing on this OS version, ends the
        // check without reading or writing any preference.
        if( cl == null || cl.size() == 0 || !canShowOSVersionNotiList ) {
            LogUtils.i("[APPINFO][CampaignNoti] no list");
            return;
        }

        for ( CampaignNotification campaignNotification : cl ) {
            // The flag key is built from the campaign id, so id 7 gives "notification_campaign_7".
            // A missing key reads as false, so a new campaign counts as not yet shown.
            if ( PreferenceUtils.getBooleanSharedPreference(MailApplication.getInstance(), "campaign", "notification_campaign_" + campaignNotification.getId(), false) == false ) {
                // The flag is stored before the icon load starts, so it stays set even if the
                // notification is never posted.
                PreferenceUtils.putSharedPreference(MailApplication.getInstance(), "campaign", "notification_campaign_" + campaignNotification.getId(), true);
                showNotification(campaignNotification);
                LogUtils.i("[APPINFO][CampaignNoti] show " + campaignNotification.getId() + " " + campaignNotification.getTitle());
                // Returning here limits each call to one campaign; later unshown entries wait for
                // a following call.
                return;
            } else {
                LogUtils.i("[APPINFO][CampaignNoti] already shown " + campaignNotification.getId() + " " + campaignNotification.getTitle());
            }
        }
    }


    public static void showNotification( final CampaignNotification notification ) {
        StickerImageLoader.getInstance().loadImage(notification.getIcon(), DisplayImageOptions.createSimple(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Context context = MailApplication.getInstance().getApplicationContext();
                Bitmap large = null;
                // A null bitmap leaves the large icon null; a loaded one is scaled, with
                // filtering, to a 40 dp square.
                if( loadedImage != null ) {
                    large = Bitmap.createScaledBitmap(loadedImage, UIUtils.convertDipToPx(context, 40), UIUtils.convertDipToPx(context, 40), true);
                }
                // Every campaign is posted with the same id, 100.
                NotificationHelperFactory.create().notify(context, 100, new CampaignNotificationItem(context, notification, large));
            }
        });
    }
}
