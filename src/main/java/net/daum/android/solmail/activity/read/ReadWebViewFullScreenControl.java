/*
 * Switches the read screen's message body between its normal layout and a full-screen layout when
 * the expand button is tapped. The constructor looks up the button, pager, toolbar and content
 * views, and records the visibility of a fixed list of section views. show() reveals the button
 * and registers this object as its click listener. Each click flips fullScreen, tells the
 * activity, and then either hides the surrounding UI or restores it. Restoring depends on the
 * visibilities and layout params captured during the previous enterFullScreen call.
 */
package net.daum.android.solmail.activity.read;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.ReadViewPager;

public class ReadWebViewFullScreenControl implements View.OnClickListener{


    /**
     * Header, attachment, reply and related-message sections that are collapsed in full-screen
     * mode. Each id must resolve under the root view, because getVisibility is called on the
     * lookup result without a null check.
     */
    int[] hideViewIds = {
            R.id.read_subject_wrap,
            R.id.read_header_top_layer_wrap,
            R.id.read_attachment_wrap,
            R.id.read_toggle_image_layer_wrap,
            R.id.read_more_download_wrap,
            R.id.simple_reply_layer,
            R.id.read_related_wrap_top,
            R.id.read_related_wrap_bottom};

    /**
     * Visibility each section had just before it was hidden, keyed by view; exitFullScreen puts
     * these values back.
     */
    HashMap<View, Integer> savedVisibilities = new HashMap<View, Integer>();
    WeakReference<BaseFragmentActivity> activityRef;
    WeakReference<View> viewRef;
    ViewGroup toolbarLayer;
    ReadViewPager pager;
    ImageView expandButton;
    LinearLayout contentLayer;
    WebView webView;
    /**
     * Starts false (normal layout) and is changed only in onClick, so the first tap always enters
     * full screen.
     */
    boolean fullScreen;
    /**
     * Captured in enterFullScreen and reused by exitFullScreen, which relies on enter having run
     * first.
     */
    LinearLayout.LayoutParams contentLayoutParams;

    public ReadWebViewFullScreenControl(Activity activity, View root) {
        // The cast throws ClassCastException unless the activity is a BaseFragmentActivity.
        activityRef = new WeakReference<>((BaseFragmentActivity)activity);
        viewRef = new WeakReference<>(root);
        expandButton = (ImageView) activity.findViewById(R.id.web_expand);
        pager = (ReadViewPager) activity.findViewById(R.id.read_pager);
        toolbarLayer = (ViewGroup) activity.findViewById(R.id.read_toolbar_layer);
        contentLayer = (LinearLayout) root.findViewById(R.id.read_content_layer);
        webView = (WebView) root.findViewById(R.id.read_content);

        // Initial snapshot of the section visibilities.
        for (int id : hideViewIds){
            View v = root.findViewById(id);
            savedVisibilities.put(v, v.getVisibility());
        }
    }

    public void show() {
        expandButton.setVisibility(View.VISIBLE);
        // The button stays hidden and inert until this is called.
        expandButton.setOnClickListener(this);
    }

    private void enterFullScreen() {
        expandButton.setImageResource(R.drawable.btn_web_collapse);
        toolbarLayer.setVisibility(View.GONE);
        // The pager lock is released again in exitFullScreen.
        pager.setLock(true);

        contentLayoutParams = (LinearLayout.LayoutParams) contentLayer.getLayoutParams();
        contentLayoutParams.setMargins(0, 0, 0, 0);
        contentLayer.setLayoutParams(contentLayoutParams);

        // The snapshot is retaken right before hiding, so exit restores the states the sections
        // had at this moment, not those from construction.
        for (int id : hideViewIds) {
            View v = viewRef.get().findViewById(id);
            savedVisibilities.put(v, v.getVisibility());
        }

        for (View v : savedVisibilities.keySet()) {
            v.setVisibility(View.GONE);
        }
    }
    private void exitFullScreen() {
        expandButton.setImageResource(R.drawable.btn_web_expand);
        toolbarLayer.setVisibility(View.VISIBLE);
        pager.setLock(false);

        // For example, at a density of 2.0, 14dp gives pad = 28, so the margins become 28px left
        // and right and 14px at the bottom.
        int pad = (int) UIUtils.convertDipToPxf(activityRef.get(), 14.0F);
        contentLayoutParams.setMargins(pad, 0, pad, pad/2);
        contentLayer.setLayoutParams(contentLayoutParams);

        for (View v : savedVisibilities.keySet()) {
            int vis = savedVisibilities.get(v);
            // Only views whose visibility actually differs from the saved value are touched.
            if (v.getVisibility() != vis) {
                v.setVisibility(vis);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_expand: {
                LogUtils.v("[EXPAND] toggle:" + fullScreen);
                // The flag is flipped first, then the activity is told, and then the layout
                // changes are applied.
                if (fullScreen) {
                    fullScreen = false;
                   activityRef.get().setFullScreen(false);
                    exitFullScreen();
                } else {
                    fullScreen = true;
                    activityRef.get().setFullScreen(true);
                    enterFullScreen();
                }
                break;
            }
        }
    }

    /**
     * Has no body; the control holds nothing that needs releasing here.
     */
    public void clear() {

    }
}
