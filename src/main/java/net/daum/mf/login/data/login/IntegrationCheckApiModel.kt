/*
 * Gson model for a response carrying one nullable "itg" boolean, null when the key is absent.
 */
package net.daum.mf.login.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class IntegrationCheckApiModel(
    @field:Expose
    @field:SerializedName("itg")
    private val itg: Boolean? = null
)
