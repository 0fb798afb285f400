/*
 * Shared helpers for app-info response models: one checks an OS version string against the device
 * SDK level, and one tests whether an integer falls in a delimited list of numbers and inclusive
 * ranges. checkRange handles the empty and "all" cases first. Otherwise it builds a set through
 * getRangeSet, which splits and trims the entries, expands "a-b" entries through rangeToList and
 * silently drops entries that fail to parse.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import android.util.Log
import android.os.Build
import app.ui.model.NotModifiedException
import app.view.animation.mapJoinOrEmpty
import app.ui.Logger2
import net.daum.android.mail.backend.model.base.BaseResponse

abstract class BaseAppInfo : BaseResponse() {
    companion object {
        const val TAG = "BaseAppInfo"

        // True when the given OS version parses and is not above the device's SDK level
        fun availableAndroidVersion(osVersion: String): Boolean {
            val version = try {
                osVersion.toInt()
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            return version != null && version <= Build.VERSION.SDK_INT
        }

        /**
         * Example: checkRange("1, 3-5", 4) builds {1, 3, 4, 5} and returns true, while a string
         * whose entries all fail to parse yields an empty set and false.
         */
        fun checkRange(rangeStr: String, value: Int, delimiters: String = ",") = when {
            rangeStr.isEmpty() -> false
            rangeStr == "all" -> true
            else -> getRangeSet(rangeStr, delimiters).contains(value)
        }

        private fun getRangeSet(rangeStr: String, delimiters: String): Set<Int> =
            rangeStr
                .split(delimiters)
                .map(String::trim)
                .flatMap {
                    try {
                        if (it.contains("-")) {
                            it.split("-")
                                .let { (s, e) -> rangeToList(s.toInt(), e.toInt()) }
                        } else listOf(it.toInt())
                    } catch (e: Exception) {
                        listOf(null)
                    }
                }
                .filterNotNull()
                .also {
                    Logger2.printLog(Log.VERBOSE, TAG, "rangeStr -> " + it.mapJoinOrEmpty { value -> "$value" })
                }
                .toSet()

        private fun rangeToList(fromInt: Int, toInt: Int): List<Int> =
            mutableListOf<Int>().apply {
                // The bounds are ordered first, so "5-3" still gives [3, 4, 5].
                minOf(fromInt, toInt).let { min ->
                    maxOf(fromInt, toInt).let { max ->
                        for (i in min..max) add(i)
                    }
                }
            }.toList()
    }
}
