/*
 * Defines the common view of a send response: its success list, a key for cancelling a delayed
 * send that defaults to empty, its outcome and an optional error. It also provides a shared
 * builder that turns a FAIL or PARTIAL_SUCCESS outcome and its failed list into a
 * PartialSuccessException, which implementations call from makeExceptionIfError.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.legacy.exception.PartialSuccessException
import app.view.animation.maskEmail

/**
 * Cinnamon 에서는 fault 만 나는 경우, success 만 나는 경우, 그리고 둘 다 나오는 경우가 있어서 상황에 따라서 예외처리를 해주는 인터페이스
 */
interface ICinnamonSendResult {
    val success: List<CinnamonSendRspAddress>
    val cancelDelaySendKey: String get() = ""
    fun makeExceptionIfError(): PartialSuccessException?
    fun result(): SentResult

    companion object {
        fun makeExceptionIfError(result: SentResult, failed: List<CinnamonSendRspAddress>): PartialSuccessException? {
            return when (result) {
                SentResult.SUCCESS -> {
                    null
                }

                SentResult.FAIL, SentResult.PARTIAL_SUCCESS -> {
                    // The exception is flagged as partial only for PARTIAL_SUCCESS. SUCCESS has
                    // already returned null.
                    val partialSuccess = (result == SentResult.PARTIAL_SUCCESS)

                    // When any failure message contains "No such user", only those addresses are
                    // joined with ", " under code -3. For example, a and b give "no such address
                    // [a, b]". reduce always has at least one element, because find already
                    // matched one.
                    if (failed.find { it.message.contains("No such user") } != null) { //주소목록 중 없는 게 있습니다
                        val concatAddresses = failed.filter {
                            it.message.isNotEmpty() && it.message.contains("No such user")
                        }.map {
                            it.address
                        }.reduce { acc, s ->
                            acc + ", " + s
                        }

                        val errorMessage = "no such address [" + concatAddresses + "]"
                        return PartialSuccessException(errorMessage, -3, partialSuccess).apply {
                            setFailedMailIdStr(concatAddresses)
                        }

                    } else if (failed.isEmpty()) {
                        // A non-success outcome with an empty failed list gets code -1 and is
                        // never marked partial.
                        PartialSuccessException("no success, no error ?", -1, false)
                    } else {
                        // Failures with empty messages are dropped. The raw addresses are
                        // comma-joined into the failed id string, and the masked
                        // "[address:message]" entries form the text. Both become empty strings
                        // when no failure remains.
                        val entry = failed.filter {
                            it.message.isNotEmpty()
                        }.map {
                            it.address to "[" + it.address.maskEmail() + ":" + it.message + "]"
                        }.reduceOrNull { acc, pair ->
                            (acc.first + ", " + pair.first) to (acc.second + ", " + pair.second)
                        } ?: ("" to "")

                        PartialSuccessException(entry.second, -1, partialSuccess).apply {
                            setFailedMailIdStr(entry.first)
                        }
                    }
                }
            }
        }
    }
}
