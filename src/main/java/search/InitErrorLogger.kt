package search

import app.ui.Logger2
import kotlin.jvm.internal.Lambda

object InitErrorLogger : Lambda<Unit>(1), Function1<Any?, Unit> {
	
	/**
	 * p1 must be a Throwable; any other value throws ClassCastException.
	 */
	override fun invoke(p1: Any?) {
		Logger2.error("SEARCH_VIEWMODEL", "searchViewModel#init", p1 as Throwable)
	}
}
