package gate

/**
 * A yes/no condition read each time it is needed, e.g. whether the splash screen stays on
 * screen (SplashScreenCompat.Impl.setKeepOnScreenCondition).
 */
interface Gate {
    fun isEnabled(): Boolean
}
