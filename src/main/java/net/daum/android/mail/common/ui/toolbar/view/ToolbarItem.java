/*
 * A toolbar button inflated from XML that shows an icon, a text or both. onFinishInflate binds the
 * container, icon and text views by id, and setMode depends on them, so it must only be called
 * after inflation. setMode resets the padding, sets each view's visibility and text colour for the
 * chosen mode, turns bold off and records the mode. The text and description resource ids are only
 * stored and returned here.
 */
package net.daum.android.mail.common.ui.toolbar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.search.ui.ServiceLocator;
import app.settings.ThemeResolver;
import app.mail.util2.MailUtils;

import kotlin.Lazy;

import net.daum.android.mail.R;

import toolbar.ItemMode;

public class ToolbarItem extends LinearLayout {

    /**
     * The container found by id in onFinishInflate; setImageButtonTransparent clears its
     * background.
     */
    public ToolbarItem layout;
    public ImageView iconImage;
    public TextView textView;
    public ItemMode mode;
    public int textResId;
    public int descriptionResId;

    public ToolbarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarItem(Context context) {
        super(context);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        layout = findViewById(R.id.toolbar_item_layout);
        setIconImage((ImageView)findViewById(R.id.toolbar_item_image));
        setTextView((TextView)findViewById(R.id.toolbar_item_text));
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public ItemMode getMode() {
        return mode;
    }

    public int getTextResId() {
        return textResId;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    public void setIconImage(ImageView iconImage) {
        this.iconImage = iconImage;
    }

    public void setImageButtonTransparent() {
        int transparent = getContext().getColor(R.color.transparent);
        layout.setBackgroundColor(transparent);
    }

    /**
     * Padding is cleared on every call, whatever the mode.
     */
    public void setMode(ItemMode mode) {
        setPadding(0, 0, 0, 0);
        if (mode == ItemMode.BOTH) {
            iconImage.setVisibility(View.VISIBLE);
            setImageButtonTransparent();
            textView.setVisibility(View.VISIBLE);
        } else if (mode == ItemMode.IMAGE) {
            if (iconImage.getDrawable() != null) {
                iconImage.setVisibility(View.VISIBLE);
                setImageButtonTransparent();
                textView.setVisibility(View.GONE);
            } else {
                setMode(ItemMode.TEXT);
            }
        } else if (mode == ItemMode.TEXT) {
            iconImage.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            Lazy themeLazy = ThemeResolver.lazyInstance;
            textView.setTextColor(ServiceLocator.getInstance().getColor(getContext(), R.color.read_toolbar_text_color));
        } else if (mode == ItemMode.TEXT_WHITE) {
            iconImage.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.WHITE);
        } else if (mode == ItemMode.OPTION) {
            iconImage.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }

        // This runs after every branch, including a mode that matches none of them, so the text is
        // never bold after setMode.
        MailUtils.setTextViewBold(textView, false);

        this.mode = mode;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
