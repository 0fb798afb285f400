/*
 * Describes one sticker, with only image mapped to JSON; id, pack and imageUrl are marked
 * Transient, so Gson skips them and code must set them.
 */
package net.daum.android.mail.command.cinnamon.model.sticker

import com.google.gson.annotations.SerializedName

data class StickerItem(
        @Transient val id: Int = 0,
        @SerializedName("image") val image: String = "",
        @Transient var pack: String = "",
        @Transient var imageUrl: String = "") {
    /**
     * Equality and the hash cover all four fields, including the transient ones, so two stickers
     * with the same image but a different pack are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerItem) return false

        if (id != other.id) return false
        if (image != other.image) return false
        if (pack != other.pack) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + image.hashCode()
        result = 31 * result + pack.hashCode()
        result = 31 * result + imageUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "StickerItem(id=$id, image=$image, pack=$pack, imageUrl=$imageUrl)"
    }
}
