package androidx.datastore.preferences.protobuf

import android.os.Build

/**
 * Screen helpers the activities call by this name.
 */
object h_2 {
    /**
     * True below Android 15, where windows are not drawn edge-to-edge by force: the old system UI
     * flags are used and no system-bar margins are applied.
     */
    @JvmStatic
    fun i(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
}
