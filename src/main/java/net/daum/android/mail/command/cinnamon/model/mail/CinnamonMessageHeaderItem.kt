/*
 * Holds one name/value pair of a message's raw headers and lists the header names the client
 * requests. getSupportHeaders joins seven of these constants into one comma-separated string.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * cinnamon 원문 헤더 항목 모델
 */
data class CinnamonMessageHeaderItem(val name: String = "", val value: String = "") : BaseResponse() {

    companion object {

        const val HEADER_PEER_IP = "X-Hanmail-Peer-IP"
        const val HEADER_MESSAGE_ID = "Message-Id"
        const val HEADER_IN_REPLY_TO = "In-Reply-To"
        const val HEADER_REFERENCE = "References"
        const val HEADER_RECEIVED_SPF = "Received-SPF"
        const val HEADER_HERA_URLS = "X-Hera-Urls"
        const val HEADER_RECEIVED_DATE = "Date"

        @JvmStatic
        fun getSupportHeaders() = "$HEADER_PEER_IP,$HEADER_MESSAGE_ID,$HEADER_REFERENCE,$HEADER_IN_REPLY_TO,$HEADER_RECEIVED_SPF,$HEADER_RECEIVED_DATE,$HEADER_HERA_URLS"
    }
}
