/*
 * Holds one sticker image name, returned by getImageFilename.
 */
package net.daum.android.solmail.api.model;

public class StickerListItem {

    private String image;

    public String getImageFilename() {
        return image;
    }
}
