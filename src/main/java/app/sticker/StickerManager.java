package app.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;



import com.bumptech.glide.load.engine.Resource;

import app.recycle.RecycleCallback;

import net.daum.android.mail.R;

/**
 * target and initialized serve different roles depending on the constructor: a StickerConfig on
 * the singleton, or a main-looper Handler for kind 3 (the BottomSheetBehavior insets listener that shared
 * this class is StickerManagerInternals).
 */
public final class StickerManager {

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


    public StickerManager() {}
}
