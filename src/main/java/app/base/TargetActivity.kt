package app.base

import android.app.Activity

/** The activity [BaseActivity.getCurrentActivity] reports. */
typealias TargetActivity = Activity
