package net.daum.mf.login.data.login

import qb.a_2
import qb.c_2

/**
 * itg is private with no accessor, so only equals, hashCode and toString reflect it.
 */
internal data class IntegrationCheckApiModel(
    @field:a_2
    @field:c_2("itg")
    private val itg: Boolean? = null
)
