package app.sticker;

import android.content.Context;

/**
 * The values StickerManager.init collects for a StickerConfig: layouts and ids of the sticker panel's empty and
 * error views, its display mode and icons.
 */
public final class StickerConfigBuilder {
    public Context context;
    public int noHistoryLayout;
    public int errorLayout;
    public int refreshButtonId;
    public int errorTextId;
    public int displayMode;
    public int menuIcon;
    public int errorIcon;
    public int stubIcon;
}
