/*
 * Keeps weak lists of the process's started and resumed activities, filled by lifecycle callbacks
 * registered on the Application, so callers can ask whether any activity is currently started or
 * resumed. register(Context) resolves the Application and defers to register(Application), where a
 * compare-and-set adds the single tracker at most once. Entries are appended on start and resume,
 * lose one matching entry on stop and pause, and are swept of collected references on create and
 * destroy.
 */
package com.kakao.adfit.web

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 프로세스 내의 activity를 추적.
 * application의 registered callback으로 등록하는 방법만 사용.
 */
internal object ActivityTracker {

  class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    private val startedRefs: MutableList<WeakReference<Activity>> = mutableListOf()
    private val resumedRefs: MutableList<WeakReference<Activity>> = mutableListOf()

    /**
     * A reference cleared by GC counts as absent, so an entry for a collected activity never makes
     * this true.
     */
    val hasResumedRefs: Boolean
      get() = resumedRefs.any { it.get() != null }

    val hasStartedRefs: Boolean
      get() = startedRefs.any { it.get() != null }

    private fun pruneClearedRefs() {
      // GC로 비워진 weak reference 제거
      resumedRefs.removeAll { it.get() == null }
      startedRefs.removeAll { it.get() == null }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      pruneClearedRefs()
      // Runs on every activity creation, not only the first.
      activity.applicationContext?.let(ErrorMatchers::initialize)
    }

    override fun onActivityDestroyed(activity: Activity) {
      pruneClearedRefs()
    }

    override fun onActivityPaused(activity: Activity) {
      // Compares by identity and removes only the first match.
      val ind = resumedRefs.indexOfFirst { it.get() === activity }
      if (ind >= 0) {
        resumedRefs.removeAt(ind)
      }
    }

    override fun onActivityResumed(activity: Activity) {
      // Appended without a duplicate check.
      resumedRefs += WeakReference(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
      startedRefs += WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
      val ind = startedRefs.indexOfFirst { it.get() === activity }
      if (ind >= 0) {
        startedRefs.removeAt(ind)
      }
    }

  }

  private val lifecycleCallbacks = ActivityLifecycleTracker()

  private val registered: AtomicBoolean = AtomicBoolean(false)

  fun register(context: Context) {
    // The cast throws ClassCastException if the application context is not an Application.
    if (!registered.get()) {
      register(context.applicationContext as Application)
    }
  }

  fun register(application: Application) {
    // compareAndSet ensures concurrent callers register once; the get() check in register(Context)
    // is only a shortcut.
    if (registered.compareAndSet(false, true)) {
      application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
  }

  /**
   * Activities resumed before register was called are never recorded, so this can read false while
   * one is on screen.
   */
  val hasResumedActivity: Boolean
    get() = lifecycleCallbacks.hasResumedRefs

  val hasStartedActivity: Boolean
    get() = lifecycleCallbacks.hasStartedRefs

}
