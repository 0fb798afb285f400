/*
 * Fits the (BaseActivity, Boolean) callback type of TaskCompleteListener. It ignores both
 * arguments and does nothing.
 */
package app.update

import app.base.BaseActivity

val NoOpCallback =
    { _: BaseActivity, _: Boolean ->
        Unit
    }
