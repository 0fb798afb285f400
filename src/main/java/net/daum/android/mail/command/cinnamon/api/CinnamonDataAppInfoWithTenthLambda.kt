package net.daum.android.mail.command.cinnamon.api

/**
 * Every call returns the same constant key name.
 */
private object CinnamonDataAppInfoWithTenthLambda : () -> String {
    override fun invoke(): String {
        return "appInfoLastModified"
    }
}
