/*
 * Bundles an OAuthToken, a KakaoTalk flag and three strings into a Parcelable value with
 * hand-written equality, hashing and toString. writeToParcel and CREATOR must agree on field order
 * and types, so adding a field needs matching changes in both, and in equals, hashCode and
 * toString too.
 */
package net.daum.mf.login.util.kakaosdk

import android.os.Parcel
import android.os.Parcelable
import com.kakao.sdk.auth.model.OAuthToken

class KakaoSdkLoginResult(
    val oAuthToken: OAuthToken,
    val useKakaoTalk: Boolean,
    val appKey: String,
    val signingKeyHash: String,
    val kaHeader: String
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(oAuthToken, flags)
        // compareTo(false) writes 1 for true and 0 for false. The reader maps any non-zero int
        // back to true.
        out.writeInt(useKakaoTalk.compareTo(false))
        out.writeString(appKey)
        out.writeString(signingKeyHash)
        out.writeString(kaHeader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KakaoSdkLoginResult) return false

        if (oAuthToken != other.oAuthToken) return false
        if (useKakaoTalk != other.useKakaoTalk) return false
        if (appKey != other.appKey) return false
        if (signingKeyHash != other.signingKeyHash) return false
        return kaHeader == other.kaHeader
    }

    override fun hashCode(): Int {
        var result = oAuthToken.hashCode()
        // Uses the same 1 or 0 as the parcel, and each of the five fields that equals compares
        // feeds in, so equal objects hash equally.
        result = 31 * result + useKakaoTalk.compareTo(false)
        result = 31 * result + appKey.hashCode()
        result = 31 * result + signingKeyHash.hashCode()
        result = 31 * result + kaHeader.hashCode()
        return result
    }

    override fun toString(): String {
        return "KakaoSdkLoginResult(oAuthToken=$oAuthToken, useKakaoTalk=$useKakaoTalk, appKey=$appKey, signingKeyHash=$signingKeyHash, kaHeader=$kaHeader)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KakaoSdkLoginResult> = object : Parcelable.Creator<KakaoSdkLoginResult> {
            // Reads the fields in the order writeToParcel wrote them.
            override fun createFromParcel(source: Parcel): KakaoSdkLoginResult = KakaoSdkLoginResult(
                source.readParcelable(OAuthToken::class.java.classLoader)!!,
                source.readInt() != 0,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int): Array<KakaoSdkLoginResult?> = arrayOfNulls(size)
        }
    }
}
