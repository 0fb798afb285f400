/*
 * Holds per-send options. The factories differ in two ways: reservation() turns savingSent off and
 * carries the given time string, while default() keeps saving and uses an empty time.
 */
package net.daum.android.mail.command.cinnamon.model.send

data class SendOptionalData(
    val individually: Boolean = false,
    val savingSent: Boolean = true,
    val signature: Boolean = false,
    val reservationTime: String? = null
) {
companion object Factory {
    fun default() = SendOptionalData(savingSent = true, reservationTime = "")
    fun reservation(reserve: String) = SendOptionalData(savingSent = false,  reservationTime = reserve)
}
}
