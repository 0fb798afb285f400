/*
 * Lays out a vertical grid of square color buttons, six per row, from the colors list, marking any
 * color found in takenColors with a key icon and giving it no click listener. setData copies the
 * lists, works out the selected position and rebuilds the grid through buildColorGrid, which ends
 * by re-applying that selection with selectColor. A click passes the button's tag index to
 * selectColor with animation. The constructors build from empty lists, so the grid is empty until
 * setData runs. selectedIndex is shared by the rebuild, the click path and getSelectedColorIndex.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.ui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.mail.R;

/**
 * Grid of selectable account color buttons, six per row.
 */
public class AccountColorSelector extends LinearLayout implements View.OnClickListener {

    /**
     * Color ints in display order; a button's tag is its position in this list.
     */
    public ArrayList<Integer> colors = new ArrayList<Integer>();
    /**
     * Matched by value against colors with contains, so a taken color that is absent from colors
     * has no effect.
     */
    public ArrayList<Integer> takenColors = new ArrayList<Integer>();
    /**
     * Filled in the same order as colors during each build, so a position in colors is also a
     * position here.
     */
    public final ArrayList<ImageButton> colorButtons = new ArrayList<ImageButton>();
    /**
     * -1 means no selection; any other value indexes both colors and colorButtons.
     */
    public int selectedIndex = -1;

    public AccountColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        buildColorGrid();
    }

    public AccountColorSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(VERTICAL);
        buildColorGrid();
    }

    public AccountColorSelector(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        buildColorGrid();
    }

    /**
     * Discards every existing row and button first, so calling it again never duplicates views.
     */
    public final void buildColorGrid() {
        removeAllViews();
        colorButtons.clear();

        int count = colors.size();
        // Example: 14 colors give ceil(14 / 6.0) = 3 rows, and the last row holds two buttons and
        // four placeholders.
        int rows = (int)Math.ceil(count / 6.0);
        int columns = 6;
        int buttonSize = DisplayUtils.dpToPxInt(getContext(), 40);

        for (int i = 0; i < rows; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());

            LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowLayoutParams.bottomMargin = DisplayUtils.dpToPxInt(getContext(), 20);
            rowLayout.setOrientation(HORIZONTAL);
            rowLayout.setLayoutParams(rowLayoutParams);

            // Every row gets six cells, so columns line up even in a short last row.
            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;
                if (index < count) {
                    ImageButton button = new ImageButton(getContext());
                    LinearLayout.LayoutParams params = new LayoutParams(buttonSize, buttonSize);
                    button.setLayoutParams(params);
                    int color = colors.get(index);
                    VectorDrawable drawable = (VectorDrawable) ResourcesCompat.getDrawable(button.getResources(), R.drawable.squircle_masking, null);
                    if (drawable != null) {
                        drawable.setTint(color);
                        button.setBackground(drawable);
                    }

                    // Taken colors keep the tint, so they stay visible but cannot be picked by
                    // touch.
                    if (takenColors.contains(colors.get(index))) {
                        // Taken colors get a key icon and no click listener
                        button.setImageResource(R.drawable.btn_p_key);
                    } else {
                        button.setOnClickListener(this);
                    }
                    // Read back in onClick as the index to select.
                    button.setTag(index);
                    // Appends the zero-based position after two spaces, so each button gets a
                    // distinct spoken label.
                    button.setContentDescription(getContext().getString(R.string.account_hint_color) + "  " + index);
                    colorButtons.add(button);
                    rowLayout.addView(button);
                } else {
                    // Same size as a button, so the weighted spacers divide the leftover width as
                    // they do in a full row.
                    View placeholderView = new View(getContext());
                    LinearLayout.LayoutParams params = new LayoutParams(buttonSize, buttonSize);
                    placeholderView.setLayoutParams(params);
                    rowLayout.addView(placeholderView);
                }
                // Five weight-1 spacers sit between the six cells and split the row's spare width
                // equally.
                if (j < columns - 1) {
                    View spacing = new View(getContext());
                    LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                    params.weight = 1f;
                    spacing.setLayoutParams(params);
                    rowLayout.addView(spacing);
                }
            }
            addView(rowLayout);
        }
        // The buttons are new, so without this a rebuild would lose the visible checkmark.
        selectColor(selectedIndex, false);
    }

    /**
     * A negative index leaves the current selection unchanged; any other index must be below
     * colorButtons.size(), or get throws IndexOutOfBoundsException.
     */
    public final void selectColor(int index, boolean animate) {
        if (index > -1) {
            if (selectedIndex > -1) {
                // Clear out previous selection
                colorButtons.get(selectedIndex).setImageResource(R.drawable.empty);
            }
            // Show checkmark
            colorButtons.get(index).setImageResource(R.drawable.btn_p_check);
            
            if (animate) {
                Animation springAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spring);
                colorButtons.get(index).startAnimation(springAnimation);
            }
            selectedIndex = index;
        }
    }

    public int getSelectedColorIndex() {
        return selectedIndex;
    }

    @Override
    public final void onClick(View v) {
        // The tag holds the boxed Integer set in buildColorGrid, so the cast unboxes it.
        selectColor((int)v.getTag(), true);
    }

    /**
     * colorIndex is looked up as a value in colorList, and its position becomes selectedIndex. For
     * example, if colorIndex equals the second color, selectedIndex is 1. When it is absent,
     * selectedIndex is -1 and no checkmark appears. The lists are copied, so later changes to the
     * caller's lists do not reach the grid until the next setData.
     */
    public void setData(List<Integer> colorList, List<Integer> takenList, int colorIndex) {
        colors = new ArrayList<>(colorList);
        takenColors = new ArrayList<>(takenList);
        selectedIndex = colorList.indexOf(colorIndex);
        buildColorGrid();
    }
}
