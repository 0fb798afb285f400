/*
 * Builds and shows a menu popup anchored to a view. getPopup creates the popup once and caches it.
 * It picks one of two popup classes by the shorter side of the display, then copies in the
 * adapter, drag listener, anchor, callback, icon flag and gravity. Changing those fields
 * afterwards does not reach an existing popup. dismiss drops the cached popup and notifies the
 * listener, so the next show builds a fresh popup with the current settings. show can also place
 * the popup at a given point and set an epicenter around it.
 */
package popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import compat.EdgeSizeListener;
import app.view.ViewTagStore;

import java.util.WeakHashMap;

public class MenuPopupHelper {

    public final Context context;
    public final AccountSettingAdapter adapter;
    public final boolean overflowOnly;
    /**
     * The x and y offsets reach a popup only through its constructor, so they take effect only
     * when a popup is built.
     */
    public final int xOffset;
    public final int yOffset;

    // Note: the popup window etc. are created lazily.
    public View anchorView;
    /**
     * Stays null until the first getPopup call and is reset to null by dismiss.
     */
    public MenuPopup popup;
    public PopupWindow.OnDismissListener dismissListener;
    public int gravity = Gravity.START;
    public boolean forceShowIcon;

    public MenuCallback callback;
    /**
     * Created once and handed to every popup this helper builds.
     */
    public final DragListener dragListener = new DragListener(this);

    public MenuPopupHelper(int xOffset, int yOffset, Context context, View anchorView, AccountSettingAdapter menu,
                           boolean showOverflowOnly) {
        this.context = context;
        this.adapter = menu;
        this.anchorView = anchorView;
        this.overflowOnly = showOverflowOnly;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public final MenuPopup getPopup() {
        if (popup == null) {
            final Context context = this.context;
            // Display dimensions basically give screen rotation and size.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point displaySize = new Point();
            DisplayHelper.getRealSize(display, displaySize);

            final MenuPopup popup;
            final int minSmallestWidthCascading =
                    context.getResources().getDimensionPixelSize(f.d_2.abc_cascading_menus_min_smallest_width);
            // Wide enough screens get the cascading popup.
            if (Math.min(displaySize.x, displaySize.y) >= minSmallestWidthCascading) {
                popup = new ApiConfig(context, anchorView, xOffset, yOffset, overflowOnly);
            } else {
                popup = new AccountRepository(xOffset, yOffset, context, anchorView, adapter,
                        overflowOnly);
            }
            // These settings are copied only here at creation; later edits to the fields need a
            // dismiss and rebuild to apply.
            popup.setAdapter(adapter);
            popup.setDragListener(this.dragListener);
            popup.setAnchorView(anchorView);
            popup.setCallback(callback);
            popup.setForceShowIcon(forceShowIcon);
            popup.setGravity(gravity);

            this.popup = popup;
        }
        return popup;
    }

    public final boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        // Clears the cache without calling into the popup, so the next getPopup builds a new one.
        popup = null;

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public final void show(int x, int y, boolean useOffsets, boolean onlyShowIcons) {
        final MenuPopup popup = getPopup();
        popup.setOverflowOnly(onlyShowIcons);

        if (useOffsets) {
            WeakHashMap tags = ViewTagStore.tags;
            final int hgrav = Gravity.getAbsoluteGravity(gravity, EdgeSizeListener.getLayoutDirection(anchorView))
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            // Example: with an anchor 200px wide, x = 500 becomes 300, which lines up the right
            // edges of the popup and the anchor.
            if (hgrav == Gravity.RIGHT) {
                // Flip the location to align the right side of the popup
                // with the right side of the anchor.
                x -= anchorView.getWidth();
            }

            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(y);

            // Epicenter bounds: a 48dp square centered on the given point.
            final float scale = context.getResources().getDisplayMetrics().density;
            // Example: at density 2.0, halfSize is 48. The bounds then span from x-48 to x+48 and
            // from y-48 to y+48, using the already-flipped x.
            final int halfSize = (int) (scale * 48.0F / 2.0F);
            popup.epicenterBounds = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        }

        // Offsets and epicenter must be set before this call for them to apply to this showing.
        popup.show();
    }
}
