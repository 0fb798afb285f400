package search

import app.ui.Logger2
import kotlin.jvm.internal.Lambda

object InitErrorLogger : Lambda<Unit>(1), Function1<Any?, Unit> {
	
	/**
	 * error must be a Throwable; any other value throws ClassCastException.
	 */
	override fun invoke(error: Any?) {
		Logger2.error("SEARCH_VIEWMODEL", "searchViewModel#init", error as Throwable)
	}
}
