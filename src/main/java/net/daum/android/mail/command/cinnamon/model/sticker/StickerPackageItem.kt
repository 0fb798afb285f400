/*
 * Models a sticker package response where Gson fills pack, revision, icon, urlPrefix and
 * stickerList, while id and type are Transient and set in code. The type value defaults to the
 * normal package kind, and the recent kind is the other constant. Equality and hashing cover every
 * field, and comparing stickerList relies on the equals of StickerItem.
 */
package net.daum.android.mail.command.cinnamon.model.sticker

import kotlin.jvm.JvmOverloads

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

/**
 * JvmOverloads generates Java constructors for each prefix of the defaulted parameters, so Java
 * callers can pass only the leading arguments.
 */
data class StickerPackageItem @JvmOverloads constructor(
        @Transient val id: Int = 0,
        @SerializedName(value = "pack") val pack: String = "",
        @SerializedName(value = "revision") val revision: Int = 0,
        @SerializedName(value = "icon") var icon: String = "",
        @Transient val type: Int = PACKAGE_TYPE_NORMAL,
        @SerializedName(value = "urlPrefix") var urlPrefix: String = "",
        @SerializedName(value = "stickerList") var stickerList: List<StickerItem> = emptyList()) : BaseResponse() {
    companion object {
        const val PACKAGE_TYPE_NORMAL = 1
        const val PACKAGE_TYPE_RECENT = 2
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerPackageItem) return false

        if (id != other.id) return false
        if (pack != other.pack) return false
        if (revision != other.revision) return false
        if (icon != other.icon) return false
        if (type != other.type) return false
        if (urlPrefix != other.urlPrefix) return false
        if (stickerList != other.stickerList) return false

        return true
    }

    /**
     * Fields are folded in declaration order with a multiplier of 31, the same fields equals
     * checks, so equal packages get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + pack.hashCode()
        result = 31 * result + revision
        result = 31 * result + icon.hashCode()
        result = 31 * result + type
        result = 31 * result + urlPrefix.hashCode()
        result = 31 * result + stickerList.hashCode()
        return result
    }

    override fun toString(): String {
        return "StickerPackageItem(id=$id, pack=$pack, revision=$revision, icon=$icon, type=$type, urlPrefix=$urlPrefix, stickerList=$stickerList)"
    }

}
