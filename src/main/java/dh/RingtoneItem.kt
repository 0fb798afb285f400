package dh

import android.media.Ringtone
import android.net.Uri

/**
 * One notification sound of the ringtone picker: its player (for the preview), title and uri.
 */
class RingtoneItem(val player: Ringtone, val title: String, val uri: Uri)
