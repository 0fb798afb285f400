package app.text

import android.content.Context
import androidx.annotation.StringRes

/**
 * A text for the screen (an alert's title, message or button) given either as a string resource
 * or as a plain string, resolved only when it is shown.
 */
sealed class UiText {
    abstract fun getString(context: Context): String
}

/** A text from a string resource. */
data class ResourceText(@StringRes val resId: Int) : UiText() {
    override fun getString(context: Context): String = context.getString(resId)
}

/** A text given as it is. */
data class PlainText(val text: String) : UiText() {
    override fun getString(context: Context): String = text
}
