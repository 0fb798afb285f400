/*
 * Pairs an ActivityLauncher with a mutable in-use flag that starts false.
 */
package app.base

data class LauncherItem(var flagUsed: Boolean, val launcher: ActivityLauncher) {
  constructor(launcher: ActivityLauncher) : this(false, launcher)
}
