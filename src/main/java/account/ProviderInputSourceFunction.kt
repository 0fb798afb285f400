/*
 * Opens the email provider XML as an InputSource in one of two modes. Type 0 first tries to fetch
 * an updated file through the remote loader, then falls back to the local file at filePath, and
 * then to the bundled raw resource. Any other type skips the update and uses only the local file
 * or the resource.
 */
package account

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.R
import org.xml.sax.InputSource
import cinnamon.api.CinnamonClient
import cinnamon.api.ImapProviderProfileLoader
import util.MailUtils
import java.io.File
import java.io.FileInputStream

class ProviderInputSourceFunction(
    val providerManager: EmailProviderManager,
    val type: Int
) : (String) -> InputSource? {
    override fun invoke(filePath: String): InputSource? {
        return openProviderSource(filePath)
    }

    fun openProviderSource(filePath: String): InputSource? {
        when (type) {
            0 -> {
                var inputSource: InputSource? = null
                var updatedFile: File? = null
                // The update is tried only when blockingCheck(3L) passes. A null file from the
                // loader also falls through to the local copies.
                if (MailUtils.blockingCheck(3L)) {
                    updatedFile = CinnamonClient.runInContext(block = ImapProviderProfileLoader(filePath)) as File?
                    if (updatedFile != null) {
                        Logger2.printLog(Log.INFO, "EmailProviderManager", "getProviderInputSource from file with update")
                        inputSource = InputSource(FileInputStream(updatedFile))
                    }
                }
                if (inputSource == null) {
                    updatedFile = File(filePath)
                    if (updatedFile.exists()) {
                        // A file of 100 bytes or less counts as unusable and the bundled resource
                        // is read instead; e.g. a 40-byte file falls back.
                        if (updatedFile.length() > 100) {
                            Logger2.printLog(Log.INFO, "EmailProviderManager", "getProviderInputSource from file")
                            inputSource = InputSource(FileInputStream(updatedFile))
                        } else {
                            Logger2.printLog(Log.INFO, "EmailProviderManager", "getProviderInputSource from asset")
                            inputSource =
                                InputSource(providerManager.context.resources.openRawResource(R.raw.provider))
                        }
                    } else {
                        Logger2.printLog(Log.INFO, "EmailProviderManager", "getProviderInputSource from asset")
                        inputSource = InputSource(providerManager.context.resources.openRawResource(R.raw.provider))
                    }
                }
                return inputSource
            }
        }
        // Reached for every type other than 0, which has already returned. The same 100-byte rule
        // applies, with no update attempt.
        val file = File(filePath)
        if (file.exists() && file.length() > 100L) {
            return InputSource(FileInputStream(file))
        }
        return InputSource(providerManager.context.resources.openRawResource(R.raw.provider))
    }
}
