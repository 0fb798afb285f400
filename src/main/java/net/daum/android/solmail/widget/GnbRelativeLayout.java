/*
 * Builds the app's top navigation bar, shown only for the DAUM application type; for any other
 * type the view hides itself and stays empty. When shown it inflates the gnb layout, routes taps
 * on the Daum, KakaoTalk and calendar controls through onClick, and may show a promotion row. The
 * promotion appears only if the app info is present and GnbPromotionInfo.checkPromotion approves
 * it, and only after its icon image has loaded, at which point it slides into place; its close
 * button hides it again.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.daum.android.solmail.MailActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.MailProperties;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.appinfo.GnbPromotionInfo;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.sticker.StickerImageLoader;

public class GnbRelativeLayout extends LinearLayout implements View.OnClickListener {
    public GnbRelativeLayout(Context context) {
        super(context);
        // Both constructors build the view immediately, so inflation happens during construction.
        initialize();
    }

    public GnbRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Assigned only for the DAUM type; otherwise promotionWrap stays null, which hidePromotion
     * checks for.
     */
    LinearLayout promotionWrap;
    ImageView promotionIcon;
	private TextView promotionText;
    private ImageButton promotionClose;

    public void initialize() {
        if (ApplicationType.DAUM.equals(MailProperties.getApplicationType())) {
            LayoutInflater infalInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and then attached with addView below, after all listeners
            // and the promotion are set up.
            RelativeLayout gnbLayout = (RelativeLayout)infalInflater.inflate(R.layout.gnb, null, false);

            // The image and text of each shortcut share one listener, and onClick treats both ids
            // the same way.
            gnbLayout.findViewById(R.id.gnb_btn).setOnClickListener(this);
            gnbLayout.findViewById(R.id.kakaotalk_img).setOnClickListener(this);
            gnbLayout.findViewById(R.id.kakaotalk_txt).setOnClickListener(this);
            gnbLayout.findViewById(R.id.cal_img).setOnClickListener(this);
            gnbLayout.findViewById(R.id.cal_txt).setOnClickListener(this);

            promotionWrap = (LinearLayout) gnbLayout.findViewById(R.id.gnb_promotion_wrap);
            promotionIcon = (ImageView) gnbLayout.findViewById(R.id.gnb_promotion_icon);
            promotionText = (TextView) gnbLayout.findViewById(R.id.gnb_promotion_text);
            promotionClose = (ImageButton) gnbLayout.findViewById(R.id.gnb_promotion_close);

			//프로모션 적용
			if(MailApplication.getInstance().getAppInfo() != null) {
				final GnbPromotionInfo gnbPromotionInfo = MailApplication.getInstance().getAppInfo().getGnbPromotionInfo();
				//노출시킬지 검사
				if(GnbPromotionInfo.checkPromotion(getContext(), gnbPromotionInfo)) {
                    promotionText.setText(gnbPromotionInfo.getTitle());
                    promotionText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the promotion link with a generic VIEW intent, so any app that
							// handles the link's URI can receive it.
							getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gnbPromotionInfo.getLink())));
						}
					});
                    promotionClose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							hidePromotion();
						}
					});

                    // The row becomes visible only in the load-complete callback, so a failed icon
                    // load never shows the promotion.
                    StickerImageLoader.getInstance().loadImage(gnbPromotionInfo.getIcon(), DisplayImageOptions.createSimple(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            promotionIcon.setImageBitmap(loadedImage);
                            showPromotion();
						}
					});

				} else {
					// When the app info is null neither branch runs and the promotion row keeps
					// its layout-defined visibility.
					hidePromotion();
				}
			}

            addView(gnbLayout);
        } else {
            setVisibility(View.GONE);
        }
    }

	final void hidePromotion() {
		// Guards the non-DAUM case, where the promotion views were never looked up.
		if(promotionWrap != null) {
			promotionWrap.setVisibility(View.GONE);
		}
	}

    // Slides the promotion bar down from above where animation is supported
    private void showPromotion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            promotionWrap.setVisibility(View.VISIBLE);
        } else {
            promotionWrap.setVisibility(View.VISIBLE);
            // Starts 33dp above its final position and animates translationY back to 0 over 300
            // ms.
            ViewHelper.setTranslationY(promotionWrap, -UIUtils.convertDipToPx(getContext(), 33.0f));
            ObjectAnimator animator = ObjectAnimator.ofFloat(promotionWrap, "translationY", 0.0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator);
            set.setDuration(300).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gnb_btn:
                // Each shortcut either opens the target app or leads to installing it; the class
                // name and label strings are passed along with the request.
                CommonUtils.startOrInstallDaumApp(getContext());
                break;

            case R.id.kakaotalk_img:
            case R.id.kakaotalk_txt:
                CommonUtils.startOrInstallKakaoTalk(getContext(), MailActivity.class.getSimpleName(), "gnb kakaotalk");
                break;

            case R.id.cal_img:
            case R.id.cal_txt:
                CommonUtils.startOrInstallSolCalendar(getContext(), MailActivity.class.getSimpleName(), "gnb solcalendar");
                break;

            default:
                // The promotion text and close button use their own listeners, so other ids are
                // ignored here.
                break;
        }
    }
}
