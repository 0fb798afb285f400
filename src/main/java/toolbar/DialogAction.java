package toolbar;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The "more" popup of a toolbar: its window, layout and the list its items are added to, with the
 * popup width and the height of one row in pixels. CustomToolbar fills it when the addition button
 * is clicked.
 */
public class DialogAction {
    public Context context;
    public int width;
    public int itemHeight;
    public LinearLayout popupLayout;
    public LinearLayout contentLayout;
    public PopupWindow popupWindow;
}
