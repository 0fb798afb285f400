// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the sign-in token the app keeps and sends.
// Parcelable like the SDK's, so the login result that holds it can travel in an Intent.
package com.kakao.sdk.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class OAuthToken(
    val accessToken: String,
    val accessTokenExpiresAt: Date,
    val refreshToken: String,
    val refreshTokenExpiresAt: Date,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(accessToken)
        out.writeLong(accessTokenExpiresAt.time)
        out.writeString(refreshToken)
        out.writeLong(refreshTokenExpiresAt.time)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OAuthToken> = object : Parcelable.Creator<OAuthToken> {
            override fun createFromParcel(source: Parcel): OAuthToken = OAuthToken(
                source.readString().orEmpty(),
                Date(source.readLong()),
                source.readString().orEmpty(),
                Date(source.readLong()),
            )

            override fun newArray(size: Int): Array<OAuthToken?> = arrayOfNulls(size)
        }
    }
}
