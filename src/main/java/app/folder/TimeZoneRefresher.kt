package app.folder

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Every variant runs the same refresh; the variant value is never read.
 */
class TimeZoneRefresher(@JvmField val variant: Int) : FunctionReferenceImpl(0, DateFormats, DateFormats::class.java, "updateTimeZone", "updateTimeZone()V", 0), kotlin.jvm.functions.Function0<kotlin.Unit> {
    fun refresh() {
        DateFormats.updateTimeZone()
    }

    override fun invoke() {
        this.refresh()
    }
}
