/*
 * Base for Gson-serialized responses: serializes itself to JSON and parses date strings via
 * DateFormats.
 */
package net.daum.android.mail.backend.model.base

import app.folder.DateFormats

import com.google.gson.Gson

import java.util.Date

open class BaseResponse {
    fun toJsonString(): String = Gson().toJson(this)

    companion object {
        fun strToDate(src: String): Date? = DateFormats.parseDate(src)
    }

}
