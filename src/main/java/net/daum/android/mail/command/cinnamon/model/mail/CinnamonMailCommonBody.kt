/*
 * Holds the common fields of one mail, filled from JSON by Gson through the SerializedName keys,
 * and derives values from them. mailStatus turns the labelIds strings into a single OR'ed bit
 * value, and hasAttachment tests that value for bit 4. subject trims the raw subject. recvDate and
 * sentDate pass the raw time strings to strToDate, report any failure and return null instead.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import app.folder.AppUtils
import app.ui.Logger2
import java.util.Date
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
    cinnamon mail의 공통 필드를 가진다.
 */
open class CinnamonMailCommonBody(
        @field:SerializedName("id")
        val id: String = "",
        @field:SerializedName("uid")
        val uid: String = "",
        @field:SerializedName("folderId")
        val folderId: String = "",
        @field:SerializedName("size")
        val size: Long = 0,
        @field:SerializedName("subject")
        private val innerSubject: String = "",
        @field:SerializedName("sendTime")
        val sendTime: String = "",
        @field:SerializedName("recvTime")
        val recvTime: String = "",// 파싱을 해야 하는 값
        @field:SerializedName("originCode")
        val originCode: String = "",
        @field:SerializedName("whySpam")
        val whySpam: String = "",
        @field:SerializedName("from")
        val from: CinnamonAddress? = null,
        @field:SerializedName("to") val to: CinnamonAddress? = null,
        @field:SerializedName("isForged")
        val isForged: Boolean = false,
        // mail status를 결정하는 필드, 파싱하여 조회해야 한다.
        @field:SerializedName("labelIds")
        val labelIds: List<String> = listOf()
) : BaseResponse() {

    // labelIds를 상태 비트 플래그로 바꾸어 OR로 합친다.
    fun mailStatus(): Long {
        // The empty case is handled here because reduce throws on an empty list. Labels are
        // matched ignoring case: for example ["unread", "ATTACHED"] maps to 1 and 4, and these OR
        // to 5.
        return if (labelIds.isEmpty()) {
            0
        } else labelIds.map {
            if (it.equals("UNREAD", ignoreCase = true)) {
                1L
            } else if (it.equals("STARRED", ignoreCase = true)) {
                2L
            } else if (it.equals("ATTACHED", ignoreCase = true)) {
                4L
            } else if (it.equals("POP3", ignoreCase = true)) {
                8L
            } else if (it.equals("RESERVE_WAIT", ignoreCase = true)) {
                4096L
            } else if (it.equals("RESERVE_OK", ignoreCase = true)) {
                8192L
            } else if (it.equals("RESERVE_FAILED", ignoreCase = true)) {
                32768L
            } else if (it.equals("RESERVE_TEMP_FAILED", ignoreCase = true)) {
                16384L
            } else {
                // Unrecognised labels map to 0, so they leave the OR'ed result unchanged.
                0.toLong()
            }
        }.reduce { previous, next ->
            previous.or(next)
        }
    }

    fun hasAttachment(): Boolean {
        // Recomputes mailStatus on each call and is true only when the ATTACHED bit (4) is set.
        return AppUtils.hasFlag(mailStatus(), 4L)
    }


    val subject: String
        get() = innerSubject.trim()

    val mailId: String
        get() = id

    val recvDate: Date?
        get() {
            // Any Throwable from parsing is caught, so a malformed recvTime gives null and the raw
            // text is logged.
            return try {
                strToDate(recvTime)
            } catch (e: Throwable) {
                Logger2.reportError("getRecvDate parse fail $recvTime", e)
                null
            }
        }

    val sentDate: Date?
        get() {
            return try {
                // Same handling as recvDate: a failed parse of sendTime is reported with the raw
                // value and yields null.
                strToDate(sendTime)
            } catch (e: Throwable) {
                Logger2.reportError("getSentDate parse fail $sendTime", e)
                null
            }
        }


    companion object {
        const val TAG = "CinnamonMailCommonBody"
    }
}
