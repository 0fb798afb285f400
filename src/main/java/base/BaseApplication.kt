package base

import android.app.Application

/**
 * Base of the app's Application. MailApplication extends it and runs its own set-up in onCreate
 * around super.onCreate().
 */
abstract class BaseApplication : Application()
