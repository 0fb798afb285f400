/*
 * Suggests completions for a text field and hands them to the adapter given at construction.
 * performFiltering builds the results on the filter's worker thread: domain pairs when mode is 1,
 * or address items from AddressManager otherwise. publishResults then writes those results into
 * the same adapter and refreshes it. convertResultToString turns a picked result back into the
 * text placed in the field. mode and source are set once in the constructor and read by every
 * override.
 */
package app.suggest

import app.ui.LogHelper
import unnamed.CommonUtils
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.BaseAdapter
import android.widget.Filter
import app.address.AddressManager
import app.address.suggestAddressesJob
import app.ui.model.NotModifiedException
import app.list.DomainSuggestAdapter
import app.ui.Logger2
import app.util.MailUtils
import app.write.callbacks.AddressSuggestAdapter
import net.daum.android.mail.addressbook.model.AddressItem

/**
 * mode selects the behaviour. 1 filters domain completions, and any other value filters address
 * items (mode 0, the search view's cursor suggestions, nothing creates: it is in
 * SuggestionFilterInternals). source must be the adapter type that mode expects, or the casts
 * fail.
 */
public class SuggestionFilter : Filter {
    @JvmField val mode: Int
    /**
     * It is read while filtering (the domain list, or the query) and written when publishing, so
     * both passes work on one adapter.
     */
    @JvmField val source: Any

    override fun convertResultToString(resultValue: Any?): CharSequence {
        return when(mode) {
            1 -> (resultValue as? Pair<String, String>)?.let { it.first + "@" + it.second }.orEmpty()
            else -> {
                // For name "Kim" and email "k@x" the result is "Kim" in quote marks followed by
                // "<k@x>". With an empty name it is just "<k@x>", with an empty email it is the
                // quoted name, and with both empty it is "".
                var address = ""
                val personal = (resultValue as AddressItem).getName()
                val addressAttachJa = resultValue.getEmail()
                if (personal.isNotEmpty()) {
                    address = CommonUtils.concatThree("\"", personal, "\"")
                }
                // The list only ever holds one entry, so joining with "," adds no comma.
                val addressList = mutableListOf<String>()
                if (addressAttachJa.isNotEmpty()) {
                    addressList.run { add("" + address + "<" + addressAttachJa + ">") }
                    address = TextUtils.join(",", addressList)
                }
                address
            }
        }
    }

    /**
     * Android's Filter runs this off the UI thread, which is why the blocking address search below
     * is allowed here.
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults? {
        when (mode) {
            1 ->  return (source as DomainSuggestAdapter).let { daa ->
                        if (constraint == null) {
                            // Its values stay null, so publishResults leaves the domain list as it
                            // was.
                            FilterResults()
                        }
                        else {
                            // "kim@ex" gives defaultAddress "kim" and query "ex". "kim" alone
                            // leaves query empty, and "a@b@c" uses only "a" and "b".
                            var defaultAddress = ""
                            var query = ""
                            constraint.toString().let {
                                val splitAddress = it.split("@")

                                if (splitAddress.size >= 2) {
                                    query = try {
                                        splitAddress[1]
                                    } catch (e: Throwable) {
                                        if (e is NotModifiedException) {
                                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                                        } else {
                                            Logger2.error("extension", "tryOrNull", e)
                                        }
                                        null
                                    } ?: ""
                                    defaultAddress = try {
                                        splitAddress[0]
                                    } catch (e: Throwable) {
                                        if (e is NotModifiedException) {
                                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                                        } else {
                                            Logger2.error("extension", "tryOrNull", e)
                                        }
                                        null
                                    } ?: ""
                                } else {
                                    defaultAddress = try {
                                        splitAddress[0]
                                    } catch (e: Throwable) {
                                        if (e is NotModifiedException) {
                                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                                        } else {
                                            Logger2.error("extension", "tryOrNull", e)
                                        }
                                        null
                                    } ?: ""
                                }
                                // An empty query, including "kim@", returns no domains. A match starts with the query and
                                // holds no "*"; each match
                                // is paired with the text before "@".
                                val data = if (query.isNotEmpty()) {
                                    (daa.domainList as List<String>)
                                        .filter {
                                            it.startsWith(query) && !it.contains("*")
                                        }
                                        .map {
                                            defaultAddress to it
                                        }
                                } else emptyList()
                                // An empty non-null list still reaches publishResults, which then
                                // clears the old domain suggestions.
                                FilterResults().apply {
                                    values = data
                                    count = data.size
                                }
                            }
                        }
                    }

            else -> {
                // A null or empty constraint leaves values null, so publishResults keeps the
                // current resultList.
                return FilterResults()
                    .apply {
                        val adapter = source as AddressSuggestAdapter
                        if (constraint != null && constraint.isNotEmpty()) {
                            val query = constraint.toString()
                            // The query is stored on the adapter first, and the search then reads
                            // it back from there.
                            adapter.query = query
                            val sourceCb = AddressManager.instance
                            // runBlocking holds the worker thread until suggestAddressesJob
                            // finishes on the Default dispatcher, with 30 passed as its last
                            // argument.
                            values = kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.Default) {
                                suggestAddressesJob(sourceCb, adapter.query, 30)
                            }
                            // The search result is taken to be a List here; publishResults later
                            // casts it to ArrayList<AddressItem>.
                            count = (values as List<*>).size
                        }
                    }
            }
        }
    }

    /**
     * Filter calls this on the UI thread, so changing the adapter's data here is done on that
     * thread.
     */
    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        when (mode) {
            1 -> if (results != null && results.values != null) (source as DomainSuggestAdapter).also { daa ->
                daa.dataSet.clear()
                // The list is cleared and refilled in place, so the adapter keeps the same dataSet
                // object.
                daa.dataSet.addAll(results.values as List<Pair<String, String>>)
                daa.notifyDataSetChanged()
            }

            else ->
                if (results!!.values != null) {
                    (source as AddressSuggestAdapter)
                        .apply {
                            // This assigns the result list straight to the adapter's field rather
                            // than adding to the old list.
                            this.resultList = results.values as ArrayList<AddressItem>
                            this.notifyDataSetChanged()
                        }
                }
        }
    }

    /**
     * The adapter is stored as it is, with no type check, so a mismatch with mode only shows up as
     * a ClassCastException on the first filter pass.
     */
    constructor(adapter: BaseAdapter, mode: Int) : super() {
        this.mode = mode
        source = adapter
    }

}
