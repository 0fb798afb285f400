package net.daum.android.mail;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user sees and touches on a screen (the walk from the start, ScreenWalkTest): each shown view's size and
 * place, a picture of the window, the controls that are 0 px or off the window, and a tap that goes through the
 * window as a finger's does, only where the control is the view a touch at its middle reaches.
 */
public final class ScreenCheck {
    private ScreenCheck() {
    }

    /** Prints each shown view (class, id, place, size, text) and writes a PNG of the window to target/walk/. */
    public static void dump(View root, String name) throws IOException {
        StringBuilder out = new StringBuilder("[walk] " + name + "\n");
        describe(root, 0, out);
        System.out.print(out);
        File dir = new File("target/walk");
        dir.mkdirs();
        StartOnHost.writePng(root, new File(dir, name + ".png"));
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        Rect r = place(view);
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(' ').append(name(view))
                .append(' ').append(r.left).append(',').append(r.top).append(' ').append(r.width()).append('x').append(r.height());
        if (view.isClickable()) out.append(" clickable");
        if (view instanceof TextView) out.append(" '").append(((TextView) view).getText()).append('\'');
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    /** The controls under the root that a user can't use: shown (with shown parents) but 0 px, or not wholly in the window. */
    public static List<String> faults(View root) {
        List<String> out = new ArrayList<>();
        collect(root, new Rect(0, 0, root.getWidth(), root.getHeight()), out);
        return out;
    }

    private static void collect(View view, Rect window, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (control && view.getId() != View.NO_ID) {
            Rect r = place(view);
            if (r.width() == 0 || r.height() == 0) {
                out.add(name(view) + " is " + r.width() + "x" + r.height() + " px");
            } else if (!window.contains(r) && !inScroller(view)) {
                out.add(name(view) + " at " + r.toShortString() + " is off the window " + window.toShortString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), window, out);
        }
    }

    private static boolean inScroller(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            View v = (View) p;
            if (v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1)
                    || v instanceof android.widget.AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView
                    || v instanceof android.widget.ScrollView || v instanceof androidx.core.widget.NestedScrollView
                    || v instanceof android.widget.HorizontalScrollView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the view as a finger does: a down and an up at its middle, given to the window's root. Fails where the view
     * is hidden, 0 px, or where the touch there reaches a view that is neither it, in it, nor holds it (a list takes
     * its rows' touches): the view lies under another.
     */
    public static void tap(View view) {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the frame the finger sees
        View root = view.getRootView();
        if (!view.isShown()) throw new AssertionError(name(view) + " is not shown");
        Rect r = place(view);
        if (r.width() == 0 || r.height() == 0) throw new AssertionError(name(view) + " is " + r.width() + "x" + r.height() + " px");
        int x = r.centerX();
        int y = r.centerY();
        if (!new Rect(0, 0, root.getWidth(), root.getHeight()).contains(x, y)) {
            throw new AssertionError(name(view) + " at " + r.toShortString() + " is off the window");
        }
        View hit = hit(root, x, y);
        if (hit == null || !(hit == view || contains(view, hit) || contains(hit, view))) {
            throw new AssertionError("a touch on " + name(view) + " at " + x + "," + y + " reaches " + (hit == null ? "nothing" : name(hit)));
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The deepest shown, clickable view at the point, taking the one drawn last where views overlap. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !place(view).contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean contains(View parent, View child) {
        for (Object p = child.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) return true;
        }
        return false;
    }

    public static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    public static String name(View view) {
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = "@" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = "#" + view.getId();
        }
        return view.getClass().getSimpleName() + id;
    }
}
