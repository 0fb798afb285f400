package net.daum.android.mail.command.cinnamon.model.address

import kotlin.jvm.JvmOverloads
import net.daum.android.mail.backend.model.base.BaseResponse
import qb.c_2

/**
 * Defaults are type "addr" and grpseq "-1"; JvmOverloads lets Java callers omit trailing
 * arguments.
 */
class CinnamonAddAddressParam @JvmOverloads constructor(
    @c_2("name")
    val name: String = "",

    @c_2("email")
    val email: String = "",

    @c_2("type")
    val type: String = "addr",

    @c_2("grpseq")
    val grpseq: String = "-1",
) : BaseResponse()
