package fromview

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import app.update.EnvManager
import net.daum.android.mail.R

/**
 * Font of the texts on the sender's mail list screen: the app's light font when the font setting
 * is 1, otherwise the system default. Read on each use, so a changed setting applies on the next
 * composition.
 */
val fromViewFontFamily: FontFamily
    get() = if (EnvManager.getInstance().fontType == 1) {
        FontFamily(Font(R.font.nanum_light))
    } else {
        FontFamily.Default
    }
