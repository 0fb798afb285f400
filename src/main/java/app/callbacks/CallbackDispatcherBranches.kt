package app.callbacks

import app.webview.CommonWebViewClient
import android.content.Intent
import java.util.Collections
import app.paging.LoadEvent
import app.write.callbacks.WriteViewModel
import mail.read.ReadFragment
import addressbook.adapter.ComparatorAdapter
import addressbook.adapter.JasoComparator
import addressbook.adapter.AddressGroupAdapter

/**
 * The kinds of [CallbackDispatcher] that nothing in the program creates and whose code reaches
 * classes or members no file holds (0 a write view model's owner filter, 2 a paging load-event
 * filter, 13 the older address group adapter's list load, 15 a browser intent's extras, which
 * CommonWebViewClient adds itself, and the fragment hand-off of onFragmentReady's last branch);
 * moved here unchanged.
 */
class CallbackDispatcherBranches(val target: Any?, val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val element = value as Pair<*, *>
                val candidate = element.second as WriteViewModel
                // Used as a filter: it is true when the pair's view model is owned by anything
                // other than target.
                candidate.owner() != target
            }
            2 -> {
                val event = value as LoadEvent
                // This is an identity check, so an equal but distinct type object does not match.
                event.type === target
            }
            13 -> {
                onListLoaded(value as MutableList<Any?>)
                Unit
            }
            15 -> {
                val intent = value as Intent
                intent.addCategory("android.intent.category.BROWSABLE")
                // The browser extra carries this app's package name, taken from the web view
                // client's context.
                intent.putExtra("com.android.browser.application_id", (target as CommonWebViewClient).context.packageName)
                intent.addFlags(524288)
                Unit
            }
            else -> Unit
        }
    }

    fun onListLoaded(list: MutableList<Any?>) {
        when (kind) {
            13 -> {
                // Sorts the caller's list in place, so the adapter and caller end up holding the
                // same sorted instance.
                Collections.sort(list, ComparatorAdapter(JasoComparator, 0))
                val parent = target as AddressGroupAdapter
                parent.items = list
                val disposable = parent.subscription
                if (disposable != null) {
                    // The subscription is released after the first delivered list, so later
                    // emissions are not received.
                    disposable.dispose()
                }
            }
        }
    }

    fun onFragmentReady(fragment: ReadFragment) {
        when (kind) {
            else -> {
                val host = target as androidx.fragment.app.e1_2
                host.e(fragment)
            }
        }
    }
}
