/*
 * Supplies the current time in milliseconds through a single-method interface, with a wall clock,
 * a boot-relative elapsed clock that ignores changes to the wall clock, and a manual clock holding
 * a fixed value.
 */
package com.kakao.adfit.web

import android.os.SystemClock

internal fun interface Clock {

  fun now(): Long

  object WallClock : Clock {

    override fun now(): Long = System.currentTimeMillis()

  }

  object ElapsedClock : Clock {

    override fun now(): Long = SystemClock.elapsedRealtime()

  }

  class ManualClock : Clock {

    private var fixedTime = 0L

    override fun now(): Long = fixedTime

  }

  companion object ClockProvider {

    fun wallClock(): Clock = WallClock

    fun elapsedClock(): Clock = ElapsedClock

    private val manualClock: Lazy<ManualClock> = lazy { ManualClock() }

  }

}
