/*
 * Maintenance status with notice text; isCriticalMaintenanceMode is true only when both enable and
 * critical are true.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import net.daum.android.mail.backend.model.base.BaseResponse

data class Maintenance(
    val enable: Boolean = false,
    val notice: String = "",
    val critical: Boolean = false
) : BaseResponse() {
    val isCriticalMaintenanceMode get() = enable && critical
}
