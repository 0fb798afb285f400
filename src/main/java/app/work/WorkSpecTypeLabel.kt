/*
 * Labels a q_2 "Periodic" when its d() is true, else "OneTime".
 */
package app.work

import a6.q_2

object WorkSpecTypeLabel : Function1<q_2, String> {
    override fun invoke(workSpec: q_2): String {
        return if (workSpec.d()) "Periodic" else "OneTime"
    }
}
