/*
 * Base for response models: each one serializes itself to JSON with a fresh Gson instance and
 * parses date strings through DateFormats.
 */
package net.daum.android.mail.command.cinnamon.model.base

import com.google.gson.Gson

import java.util.Date

import app.folder.DateFormats

open class BaseResponse {

    fun toJsonString(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun strToDate(src: String): Date {
            return DateFormats.parseDate(src)
        }
    }
}
