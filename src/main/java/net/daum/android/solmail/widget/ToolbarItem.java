/*
 * Toolbar button made of an icon and a label, both looked up by id once the layout is inflated.
 * setMode then chooses which of the two show. The item also carries the text and description
 * resource ids assigned by ToolbarItemFactory, so callers can read them back later.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.FontUtils;

public class ToolbarItem extends LinearLayout {
    protected ImageView iconImage;
    protected TextView textView;
    protected ToolbarItem layout;

    protected ToolbarItemMode mode;

    /**
     * String resource shown in textView, set by ToolbarItemFactory. It stays 0 when no text was
     * mapped.
     */
    protected int textResId;

    /**
     * Content description resource; like textResId, it stays 0 when none was mapped.
     */
    protected int descriptionResId;

    public ToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarItem(Context context) {
        super(context);
    }

    public ToolbarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must run before setMode or setImageButtonTransparent, because both of them dereference
        // these views.
        layout = (ToolbarItem) this.findViewById(R.id.toolbar_item_layout);
        setIconImage((ImageView) this.findViewById(R.id.toolbar_item_image));
        setTextView((TextView) this.findViewById(R.id.toolbar_item_text));
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public void setIconImage(ImageView imageView) {
        this.iconImage = imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Every mode clears the padding and ends by passing false to FontUtils.applyBold. IMAGE with
     * no drawable falls back to TEXT through a recursive call, but the outer call then stores
     * IMAGE, so getMode reports IMAGE while only text shows. OPTION keeps the current text color,
     * while TEXT forces black and TEXT_WHITE forces white.
     */
    public void setMode(ToolbarItemMode mode) {
        setPadding(0, 0, 0, 0);
        if (mode == ToolbarItemMode.BOTH) {
            iconImage.setVisibility(View.VISIBLE);
            setImageButtonTransparent();
            textView.setVisibility(View.VISIBLE);
        } else if (mode == ToolbarItemMode.IMAGE) {
            if (iconImage.getDrawable() != null) {
                iconImage.setVisibility(View.VISIBLE);
                setImageButtonTransparent();
                textView.setVisibility(View.GONE);
            } else {
                setMode(ToolbarItemMode.TEXT);
            }
        } else if (mode == ToolbarItemMode.TEXT) {
            iconImage.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.BLACK);
        } else if (mode == ToolbarItemMode.TEXT_WHITE) {
            iconImage.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.WHITE);
        } else if (mode == ToolbarItemMode.OPTION) {
            iconImage.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }

        FontUtils.applyBold(textView, false);

        this.mode = mode;
    }

    public ToolbarItemMode getMode() {
        return mode;
    }

    /**
     * Paints the view found under toolbar_item_layout with the transparent color; the icon-showing
     * modes call it.
     */
    public void setImageButtonTransparent() {
        int color = getContext().getResources().getColor(R.color.transparent);
        layout.setBackgroundColor(color);
    }

    /**
     * Each mode has a fixed int code. fromValue returns the mode with that code, or null when none
     * matches, for example for 5.
     */
    public enum ToolbarItemMode {
        IMAGE(0), TEXT(1), BOTH(2), OPTION(3), TEXT_WHITE(4);

        private int value;

        ToolbarItemMode(int value) {
            this.value = value;
        }

        public static ToolbarItemMode fromValue(int value) {
            for (ToolbarItemMode mode : ToolbarItemMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return null;
        }

        public final int getValue() {
            return value;
        }
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

}
