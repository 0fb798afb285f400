/*
 * A singleton function object whose every call returns the fixed string "appInfoLastModified".
 */
package net.daum.android.mail.command.cinnamon.api

internal object CinnamonDataAppInfoWithTenthLambda : () -> String {
    override fun invoke(): String {
        return "appInfoLastModified"
    }
}
