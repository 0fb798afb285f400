/*
 * Holds a signed-in mail account, made of a login id, a token and four optional ids, as a
 * Parcelable so it can travel in an Intent or Bundle. The six strings are written and read in one
 * fixed order, and withDaumId returns an updated copy instead of changing the instance.
 */
package net.daum.mf.login.model

import android.os.Parcel
import android.os.Parcelable

data class MailLoginAccount(
    val loginId: String,
    val token: String,
    val userId: String?,
    val daumId: String?,
    val kakaoAccountId: String?,
    val kakaoEmailId: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order here must match the reads in createFromParcel, because reordering either
     * side shifts every later value into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(loginId)
        dest.writeString(token)
        dest.writeString(userId)
        dest.writeString(daumId)
        dest.writeString(kakaoAccountId)
        dest.writeString(kakaoEmailId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MailLoginAccount> = object : Parcelable.Creator<MailLoginAccount> {
            // loginId and token fall back to an empty string when the parcel holds null, while the
            // four optional ids stay null.
            override fun createFromParcel(source: Parcel): MailLoginAccount =
                MailLoginAccount(
                    loginId = source.readString().orEmpty(),
                    token = source.readString().orEmpty(),
                    userId = source.readString(),
                    daumId = source.readString(),
                    kakaoAccountId = source.readString(),
                    kakaoEmailId = source.readString()
                )

            override fun newArray(size: Int): Array<MailLoginAccount?> = arrayOfNulls(size)
        }
    }

    fun withDaumId(daumId: String?): MailLoginAccount {
        return copy(daumId = daumId)
    }
}
