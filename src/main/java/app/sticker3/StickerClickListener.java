/*
 * Callback that receives the sticker item the user clicked.
 */
package app.sticker3;

import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

public interface StickerClickListener {

    void onStickerClick(StickerItem stickerItem);

}
