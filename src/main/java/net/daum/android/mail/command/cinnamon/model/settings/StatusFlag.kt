/*
 * Reads a boolean status whose JSON key may be flag, isNew or isDown.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

data class StatusFlag(@SerializedName(value = "flag", alternate = ["isNew", "isDown"]) val flag: Boolean) : BaseResponse()
