/*
 * Orders byte-size units from B to PB so a quota size can step up to the next unit and print its
 * label.
 */
package net.daum.android.mail.command.cinnamon.model.settings

enum class QuotaSizeUnit {
    B, KB, MB, GB, TB, PB;

    fun increase(): QuotaSizeUnit = when(this) {
        B -> KB
        KB -> MB
        MB -> GB
        GB -> TB
        TB -> PB
        // PB is the largest unit, so increasing it stays at PB.
        PB -> PB
    }

    fun unitStr(): String = when(this) {
        B -> "B"
        KB -> "KB"
        MB -> "MB"
        GB -> "GB"
        TB -> "TB"
        PB -> "PB"
    }
}
