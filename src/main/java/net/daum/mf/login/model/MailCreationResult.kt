/*
 * Carries the one id returned by mail creation across activity boundaries as a Parcelable, writing
 * and reading just that single string.
 */
package net.daum.mf.login.model

import android.os.Parcel
import android.os.Parcelable

data class MailCreationResult(
    val daumId: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(daumId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MailCreationResult> = object : Parcelable.Creator<MailCreationResult> {
            // A null string read from the parcel becomes an empty daumId, so the non-null property
            // is never left null.
            override fun createFromParcel(source: Parcel): MailCreationResult =
                MailCreationResult(
                    daumId = source.readString().orEmpty()
                )

            override fun newArray(size: Int): Array<MailCreationResult?> = arrayOfNulls(size)
        }
    }
}
