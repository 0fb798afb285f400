package app.browser

/**
 * Something the login browser screen reacts to: BrowserUiState carries the latest one and
 * BrowserActionHandler acts on it.
 */
abstract class BrowserEvent

/**
 * The fixed navigation events of the login browser.
 */
class NavigationCommand private constructor(private val name: String) : BrowserEvent() {
    override fun toString(): String = name

    companion object {
        /** Nothing to do. */
        @JvmField val NONE = NavigationCommand("NONE")
        /** Stay on the page. */
        @JvmField val STAY = NavigationCommand("STAY")
        /** The event is dropped. */
        @JvmField val IGNORE = NavigationCommand("IGNORE")
        @JvmField val CANCEL = NavigationCommand("CANCEL")
        @JvmField val ERROR = NavigationCommand("ERROR")
        @JvmField val TIMEOUT = NavigationCommand("TIMEOUT")
        /** Close the browser. */
        @JvmField val FINISH = NavigationCommand("FINISH")
        /** Go back, closing the browser when there is no history. */
        @JvmField val BACK = NavigationCommand("BACK")
        /** Start the app login. */
        @JvmField val LOGIN = NavigationCommand("LOGIN")
    }
}

/**
 * The flow succeeded; the browser closes when shouldFinish is true.
 */
class OkResult(val shouldFinish: Boolean) : BrowserEvent()

/**
 * The flow was cancelled.
 */
class CancelResult : BrowserEvent()
