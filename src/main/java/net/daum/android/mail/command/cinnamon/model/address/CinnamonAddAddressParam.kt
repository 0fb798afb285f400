/*
 * Request parameters for adding an address, serialized by Gson under name, email, type and grpseq.
 * Type defaults to addr and grpseq to -1, and @JvmOverloads gives Java callers shorter
 * constructors.
 */
package net.daum.android.mail.command.cinnamon.model.address

import kotlin.jvm.JvmOverloads
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

class CinnamonAddAddressParam @JvmOverloads constructor(
    @SerializedName("name")
    val name: String = "",

    @SerializedName("email")
    val email: String = "",

    @SerializedName("type")
    val type: String = "addr",

    @SerializedName("grpseq")
    val grpseq: String = "-1",
) : BaseResponse()
