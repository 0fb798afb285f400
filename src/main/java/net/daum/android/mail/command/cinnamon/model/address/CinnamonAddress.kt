/*
 * Address-book entry with id, name and email, plus a jaso string that Gson reads from splitedName
 * and that is filled from the name when blank.
 */
package net.daum.android.mail.command.cinnamon.model.address

import app.ui.MailStringUtils
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

public data class CinnamonAddress(
    val id: Long = 0L,
    val name: String = "",
    val email: String = "",

    @SerializedName("splitedName")
    var innerJaso: String = "",

    ) : BaseResponse() {

    /**
     * Returns the trimmed stored value. When that value is blank, it normalizes name, caches the
     * result in innerJaso and returns it untrimmed, so later reads reuse the cached value.
     */
    val jaso: String
        get() {
            val temp = innerJaso.trim()
            if (temp.isEmpty()) {
                innerJaso = MailStringUtils.normalizeHangul(name)
                return this.innerJaso
            }

            return temp
        }
}
