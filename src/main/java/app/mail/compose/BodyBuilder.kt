/*
 * Subclasses supply a prefix and a quoted body; buildFullText passes prefix, a space and body to
 * ViewUtils.concat3.
 */
package app.mail.compose

import android.content.Context
import app.util2.ViewUtils

abstract class BodyBuilder(val entityUseCase: WriteEntityHelper) {
    abstract fun getBody(context: Context): String
    abstract fun getPrefix(): String
    fun buildFullText(context: Context): String {
        return ViewUtils.concat3(this.getPrefix(), " ", this.getBody(context))
    }
}
