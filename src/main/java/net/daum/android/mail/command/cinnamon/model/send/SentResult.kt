/*
 * Lists the three outcomes a send result reports through result(), including a partial success.
 */
package net.daum.android.mail.command.cinnamon.model.send

enum class SentResult {
    SUCCESS,
    PARTIAL_SUCCESS,
    FAIL,
}
