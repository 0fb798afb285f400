package app.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.load.engine.Resource;
import com.google.android.material.internal.ViewUtils;

import app.recycle.RecycleCallback;

import net.daum.android.mail.R;

/**
 * target and initialized serve different roles depending on the constructor: a StickerConfig on
 * the singleton, a main-looper Handler for kind 3, or a BottomSheetBehavior for
 * onApplyWindowInsets.
 */
public final class StickerManager implements ViewUtils.OnApplyWindowInsetsListener {

    public static volatile StickerManager instance;

    public boolean initialized;
    public Object target;

    public StickerManager(Object target, boolean initialized) {
        this.target = target;
        this.initialized = initialized;
    }

    /**
     * Only kind 3 creates the Handler that recycle posts to. Every other kind leaves target null
     * and initialized false.
     */
    public StickerManager(int kind) {
        if (kind != 3) {
            initialized = false;
            return;
        }
        target = new Handler(Looper.getMainLooper(), new RecycleCallback(0));
    }

    public StickerManager(boolean initialized, String target) {
        this.initialized = initialized;
        this.target = target;
    }

    public static StickerManager getInstance() {
        // 이미 만들어진 인스턴스가 있다면, 별도의 동기화를 할 필요가 없다.
        if (instance == null) {
            // 하지만 인스턴스가 아직 없을 경우, 동기화를 수행한다.
            synchronized (StickerManager.class) {
                // 다른 쓰레드가 만들어졌을 수도 있기 때문에 null인지 다시 확인
                if (instance == null) {
                    instance = new StickerManager(0);
                }
            }
        }

        return instance;
    }

    /**
     * Only the first call stores its config. Later calls log a warning and keep the first config.
     */
    public static void init(Context context) {

        StickerConfigBuilder builder = new StickerConfigBuilder();
        builder.context = context;
        builder.noHistoryLayout = R.layout.sticker_no_history;
        builder.errorLayout = R.layout.sticker_error;
        builder.refreshButtonId = R.id.sticker_refresh_button;
        builder.errorTextId = R.id.sticker_error_text;
        builder.displayMode = 2;
        builder.menuIcon = R.drawable.sticker_menuicon00;
        builder.errorIcon = R.drawable.sticker_ico_error_n;
        builder.stubIcon = R.drawable.sticker_ico_stub_n;
        StickerConfig stickerConfig = new StickerConfig(builder);

        StickerManager manager = getInstance();
        if (manager.initialized) {
            Log.w("Sticker", "already initialized!!");
        } else {
            manager.target = stickerConfig;
            manager.initialized = true;
        }
    }

    /**
     * Here initialized acts as a busy flag. synchronized is reentrant, so a recycle triggered from
     * inside resource.recycle() on the same thread sees true and posts message 1 instead of
     * recursing. This requires target to be a Handler.
     */
    public final synchronized void recycle(Resource<?> resource, boolean forceNextFrame) {
        if (!initialized && !forceNextFrame) {
            initialized = true;
            resource.recycle();
            initialized = false;
        } else {
            // Recycling is already running or was deferred: post it to the main looper
            ((Handler) target).obtainMessage(1, resource).sendToTarget();
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View stripView, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets paddingInsets = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
        ((BottomSheetBehavior) target).w = inset.top;
        boolean isRtl = ViewUtils.isLayoutRtl(stripView);
        int insetPaddingBottom = stripView.getPaddingBottom();
        int insetPaddingLeft = stripView.getPaddingLeft();
        int insetPaddingRight = stripView.getPaddingRight();
        // Bottom padding is the initial bottom padding plus the system window inset, which is also
        // stored in v.
        if (((BottomSheetBehavior) target).o) {
            ((BottomSheetBehavior) target).v = insets.getSystemWindowInsetBottom();
            insetPaddingBottom = initialPadding.bottom + ((BottomSheetBehavior) target).v;
        }
        if (((BottomSheetBehavior) target).p) {
            // Start and end swap sides in RTL. In LTR, a start of 16 and a left inset of 24 give a
            // left padding of 40.
            if (isRtl) {
                insetPaddingLeft = initialPadding.end + inset.left;
            }
            else {
                insetPaddingLeft = initialPadding.start + inset.left;
            }
        }
        if (((BottomSheetBehavior) target).q) {
            if (isRtl) {
                insetPaddingRight = initialPadding.start + inset.right;
            }
            else {
                insetPaddingRight = initialPadding.end + inset.right;
            }
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) stripView.getLayoutParams();
        boolean changed = false;
        if (((BottomSheetBehavior) target).s && marginLayoutParams.leftMargin != inset.left) {
            marginLayoutParams.leftMargin = inset.left;
            changed = true;
        }
        if (((BottomSheetBehavior) target).t && marginLayoutParams.rightMargin != inset.right) {
            marginLayoutParams.rightMargin = inset.right;
            changed = true;
        }
        // This setLayoutParams call also applies any left or right margin changed above.
        if (((BottomSheetBehavior) target).u && marginLayoutParams.topMargin != inset.top) {
            marginLayoutParams.topMargin = inset.top;
            stripView.setLayoutParams(marginLayoutParams);
        }
        else if (changed) {
            stripView.setLayoutParams(marginLayoutParams);
        }
        // The top padding is kept as it is. The top inset goes into w and, when u is set, into
        // topMargin.
        int paddingTop = stripView.getPaddingTop();
        stripView.setPadding(insetPaddingLeft, paddingTop, insetPaddingRight, insetPaddingBottom);
        boolean handleGestureInsets = this.initialized;
        if (handleGestureInsets) {
            BottomSheetBehavior behavior = (BottomSheetBehavior) this.target;
            behavior.m = paddingInsets.bottom;
        }
        BottomSheetBehavior behavior2 = (BottomSheetBehavior) this.target;
        if (behavior2.o || handleGestureInsets) {
            behavior2.K();
        }
        // The insets are returned unchanged, so children still receive them.
        return insets;
    }

    public StickerManager() {}
}
