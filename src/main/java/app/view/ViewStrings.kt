package app.view

import android.view.View

/**
 * The string resource resolved with the view's own context, so it follows the view's locale and
 * configuration.
 */
fun getViewString(resId: Int, view: View): String = view.context.getString(resId)
