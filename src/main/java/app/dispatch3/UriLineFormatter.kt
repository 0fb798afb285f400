/*
 * Turns a Uri into its string plus a newline, so joined URIs log one per line.
 */
package app.dispatch3

import android.net.Uri

class UriLineFormatter : (Uri) -> String {

    override fun invoke(uri: Uri): String {
        return "$uri\n"
    }

    companion object {

        val INSTANCE: UriLineFormatter = UriLineFormatter()
    }
}
