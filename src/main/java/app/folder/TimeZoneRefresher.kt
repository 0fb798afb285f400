/*
 * Runs DateFormats.updateTimeZone when invoked; the variant value is never read.
 */
package app.folder

class TimeZoneRefresher(@JvmField val variant: Int) : () -> Unit {
    fun refresh() {
        DateFormats.updateTimeZone()
    }

    override fun invoke() {
        this.refresh()
    }
}
