package app.recycle;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

/**
 * The main-looper callback that StickerManager.recycle posts deferred resources to: message 1
 * recycles the resource it carries.
 */
public final class RecycleCallback implements Handler.Callback {

    private final int kind;

    public RecycleCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            ((Resource<?>) msg.obj).recycle();
            return true;
        }
        return false;
    }
}
