/*
 * Runs a list of FilterRule objects over an HTML string parsed with Jsoup and keeps the parsed
 * document between calls. processFilters parses, unwraps body and drops head. It then lets each
 * rule whose acceptsKey matches the raw input change the document. postProcess then gives
 * InlineImageFilter rules a rejects pass over that same document. applyFilters is a separate pass
 * that parses afresh and reserializes only when some rule reports a change.
 */
package app.filter2

import android.util.Log
import app.filter.FilterRule
import app.filter.InlineImageFilter
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import app.ui.Logger2

class HtmlFilterChain {

    val filters = mutableListOf<FilterRule>()

    /**
     * Set by processFilters or applyFilters; calling postProcess before either throws
     * UninitializedPropertyAccessException.
     */
    lateinit var document: Document

    fun addFilter(filter: FilterRule) {
        filters.add(filter)
    }

    fun processFilters(input: String): String {
        Jsoup.parse(input).also { doc ->
            document = doc
            // replace each body element by its children
            document.getElementsByTag("body").forEach { element ->
                checkNotNull(element.parentNode())
                if (element.childNodeSize() != 0) {
                    element.childNode(0)
                }
                (element.parentNode() as Element).insertChildren(element.siblingIndex(), element.childNodes())
                // The body's children were inserted at its own index in the parent, so removing it
                // keeps them in place.
                element.remove()
            }
            document.getElementsByTag("head").remove()
        }

        // find target filters
        val targetFilters = filters
            .filter {
                val accepted = it.acceptsKey(input)
                if (accepted) {
                    Logger2.printLog(Log.VERBOSE, it.label, "[${it.label}] process target filter=${it::class.java.simpleName}")
                }
                accepted
            }

        targetFilters.forEach {
            val markTime = System.currentTimeMillis()

            // A throwing rule is logged and counted as unmodified; the remaining rules still run.
            val modified = try {
                it.accepts(document)
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
                false
            }

            Logger2.printLog(Log.DEBUG, it.label, "[${it.label}] filter_done lap=${(System.currentTimeMillis() - markTime)} partialModified=$modified")
        }

        return document.outerHtml() ?: input
    }

    fun postProcess(input: String): String {
        val targetFilters = filters
            .filter {
                // Only rules whose class is exactly InlineImageFilter qualify; subclasses do not.
                val allowed = it.acceptsKey(input) && InlineImageFilter::class.java == it::class.java
                Logger2.printLog(Log.VERBOSE, it.label, "[${it.label}_POST_process] allowed")
                return@filter allowed
            }

        targetFilters.forEach {
            it.rejects(document)
        }

        return document.outerHtml() ?: ""
    }

    fun applyFilters(input: String): String {
        // find target filters
        val targetFilters = filters
            .filter {
                it.acceptsKey(input)
            }

        // With no matching rule the input is returned without parsing.
        if (targetFilters.isEmpty()) {
            return input
        }

        var modified = false

        document = Jsoup.parse(input)

        targetFilters.forEach {
            Logger2.printLog(Log.VERBOSE, it.label, "[${it.label}] process(2) target filter=${it::class.java.simpleName}")
            val markTime = System.currentTimeMillis()

            val partialModified = try {
                it.accepts(document)
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
                false
            }
            modified = modified or partialModified

            Logger2.printLog(Log.DEBUG, it.label, "[${it.label}] filter_done lap=${(System.currentTimeMillis() - markTime)} partialModified=$partialModified modified=$modified")
        }

        // When every rule reports false the original string comes back, not Jsoup's reserialized
        // form.
        return if (modified) {
            document.outerHtml()
        } else {
            null
        } ?: return input
    }
}
