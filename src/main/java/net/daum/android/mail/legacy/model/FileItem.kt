/*
 * Describes one entry of a file or directory listing, with name, path, size and selection flags,
 * and is passed between components as a Parcelable. The two-argument constructor creates a
 * directory and the three-argument one a sized file. getName falls back to the last path segment
 * when no name was set. The parcel constructor reads fields in the same order writeToParcel writes
 * them.
 */
package net.daum.android.mail.legacy.model

import android.content.ContentUris
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore

/**
 * File Item Class
 *
 */
open class FileItem : Parcelable {
    /**
     * Null means getName derives the name from path.
     */
    private var name: String? = null

    /**
     * @return 파일의 절대 경로
     */
    var path: String? = null

    /**
     * @return 파일 사이즈
     */
    var size: Long = 0

    /**
     * @return 디렉토리 여부
     */
    var isDirectory: Boolean = false

    /**
     * @return 선택 여부
     */
    var isChecked: Boolean = false

    /**
     * @return SD카드 여부
     */
    var isSdcard: Boolean = false

    /**
     * -1 marks that there is no media id, and uri then returns null.
     */
    private var contentId: Long = -1
    private val imagePath: String? = null

    constructor(name: String?, path: String?, size: Long) {
        this.name = name
        this.path = path
        this.size = size
    }

    /**
     * This form always marks a directory, with size left at 0.
     */
    constructor(name: String?, path: String?) {
        this.name = name
        this.path = path
        this.isDirectory = true
    }

    /**
     * When name is null, path must be set or this throws; for example, a path of /a/b.txt gives
     * b.txt.
     */
    fun getName(): String {
        return name ?: path!!.substringAfterLast("/")
    }

    fun setName(name: String?) {
        this.name = name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FileItem) {
            return false
        }
        // Compares the derived name, so an item with no explicit name equals one named after the
        // last segment of the same path.
        return getName() == other.getName() && path == other.path
    }

    override fun hashCode(): Int {
        return arrayOf(getName(), path).contentHashCode()
    }

    val uri: Uri?
        /**
         * @return 이미지의 uri 리턴
         */
        get() {
            if (contentId == -1L) {
                return null
            }
            // Builds an external images uri from contentId, which is set only by the parcel
            // constructor.
            return ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentId
            )
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * isSdcard is not written, so after a round trip it reads back as false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeByte((if (isDirectory) 1 else 0).toByte())
        parcel.writeByte((if (isChecked) 1 else 0).toByte())
        parcel.writeLong(contentId)
    }

    constructor(parcel: Parcel) {
        name = parcel.readString()
        path = parcel.readString()
        size = parcel.readLong()
        // Booleans travel as one byte each, with 1 for true.
        this.isDirectory = parcel.readByte().toInt() == 1
        this.isChecked = parcel.readByte().toInt() == 1
        this.contentId = parcel.readLong()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileItem> = object : Parcelable.Creator<FileItem> {
            override fun createFromParcel(parcel: Parcel): FileItem {
                return FileItem(parcel)
            }

            override fun newArray(size: Int): Array<FileItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
