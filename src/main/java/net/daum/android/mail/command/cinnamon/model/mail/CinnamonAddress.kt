/*
 * Models one mail address as a display name plus an address, and renders it as a single string.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import android.text.TextUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import javax.mail.internet.InternetAddress
import com.google.gson.annotations.SerializedName

data class CinnamonAddress(
    @field:SerializedName("name")
    val name: String = "",
    @field:SerializedName("addr")
    val addr: String = ""
) {
    val inetAddress: InternetAddress
        get() = InternetAddress(addr, name)

    /**
     * With no name, returns addr unchanged. Otherwise it builds a JavaMail InternetAddress and
     * returns its formatted name-and-address form. If building or formatting throws, it falls back
     * to the bare addr.
     */
    fun formattingString(): String {
        return if (TextUtils.isEmpty(name)) addr
        else {
            val mergedMail = try {
                inetAddress.toString()
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            mergedMail ?: addr
        }
    }

    override fun toString(): String {
        return formattingString()
    }
}
