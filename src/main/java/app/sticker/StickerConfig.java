/*
 * Copies the sticker settings from a StickerConfigBuilder into final fields once, at construction,
 * so later changes to the builder do not reach it. The icon size is always 24 dp and the error
 * message is always the same fixed text, whatever the builder holds.
 */
package app.sticker;

import java.lang.ref.WeakReference;

public final class StickerConfig {
    public final int displayMode;
    public final int stubIcon;
    public final int errorIcon;
    public final int iconSizeDp;
    public final String errorMessage;
    public final int noHistoryLayout;
    public final int errorLayout;
    public final int refreshButtonId;
    public final int errorTextId;
    public final int menuIcon;

    public StickerConfig(StickerConfigBuilder stickerConfig) {
        new WeakReference<>(stickerConfig.context);
        this.displayMode = stickerConfig.displayMode;
        this.stubIcon = stickerConfig.stubIcon;
        this.errorIcon = stickerConfig.errorIcon;
        this.iconSizeDp = 24;
        this.errorMessage = "스티커 로딩에 실패하였습니다.\n잠시 후 다시 시도해보세요.";
        this.noHistoryLayout = stickerConfig.noHistoryLayout;
        this.errorLayout = stickerConfig.errorLayout;
        this.refreshButtonId = stickerConfig.refreshButtonId;
        this.errorTextId = stickerConfig.errorTextId;
        this.menuIcon = stickerConfig.menuIcon;
    }
}
