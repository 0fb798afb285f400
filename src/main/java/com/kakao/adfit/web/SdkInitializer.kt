/*
 * Performs one-time SDK setup. It checks the network permissions, throwing SecurityException if
 * they are missing, then initialises logging, registers activity tracking and starts connection
 * monitoring.
 */
package com.kakao.adfit.web

import android.content.Context
import com.kakao.adfit.report.ConnectionState

internal object SdkInitializer {

  /** Initialization status flag */
  private var initialState = false

  private fun init(context: Context) {

    if (!CinnamonApi.hasRequiredPermissions(context)) {
      throw SecurityException("Ensure that you add the INTERNET, ACCESS_NETWORK_STATE in your AndroidManifest.xml")
    }

    AdLogger.instance.initialize(context)

    ActivityTracker.register(context)
    ConnectionState.instance.start(context)

  }

  /**
   * Initializes only on the first call.
   */
  fun initialize(context: Context) {
    if (initialState) return
    // Set before init runs, so a SecurityException leaves it true and later calls skip setup
    // entirely.
    initialState = true
    init(context)
  }

}
