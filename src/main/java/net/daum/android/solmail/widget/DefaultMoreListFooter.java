/*
 * Footer for a list that shows one of three parts (a loading indicator, a more area or an end
 * area) or none of them. The child views are looked up in onFinishInflate, so the footer must be
 * inflated from a layout with those ids before any other method is called. The show methods switch
 * between the parts by setting each one's visibility.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.daum.android.solmail.R;

public class DefaultMoreListFooter extends LinearLayout implements MoreListFooter {
    private View loadingView;
    private View moreWrap;
    private View endWrap;
    private View moreBtnWrap;
    private Button moreButton;

    public DefaultMoreListFooter(Context context) {
        super(context);
    }

    public DefaultMoreListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        endWrap = findViewById(R.id.list_footer_end_wrap);
        loadingView = findViewById(R.id.list_footer_loading);
        moreWrap = findViewById(R.id.list_footer_more_wrap);
        moreBtnWrap = findViewById(R.id.list_footer_more_btn_wrap);
        moreButton = (Button) findViewById(R.id.list_footer_more_btn);

        // Starts with the regular more label.
        setCount(20);
    }

    @Override
    public void setOnclickListener(final OnClickListener listener) {
        moreBtnWrap.setOnClickListener(listener);
        findViewById(R.id.list_footer_top_btn).setOnClickListener(listener);
        endWrap.setOnClickListener(listener);
    }

    @Override
    public void showLoadingBar() {
        moreWrap.setVisibility(View.GONE);
        endWrap.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMoreView() {
        moreWrap.setVisibility(View.VISIBLE);
        endWrap.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showDefaultMessage(String defaultMessage) {
        // Hides all three parts.
        loadingView.setVisibility(View.GONE);
        moreWrap.setVisibility(View.GONE);
        endWrap.setVisibility(View.GONE);

    }

    @Override
    public void setCount(int count) {
        // A count of -1 selects the search label. Any other count, zero included, selects the
        // regular label.
        if (count == -1) {
            moreButton.setText(R.string.loading_more_search_btn);
        } else {
            moreButton.setText(R.string.loading_more_btn);
        }
    }
}
