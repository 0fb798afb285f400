/*
 * Acts as one callback whose work is picked by caseIndex: caching a copy of a loaded account
 * profile bitmap, finding a mail provider's incoming and outgoing server nodes in an XML source by
 * domain, turning an address list into indexed sections shown in an address fragment, collecting
 * unique addresses from cursor rows, running a click listener without letting errors escape, and
 * showing a maintenance notice dialog. invoke is the entry point for every case, and the cursor
 * cases forward to onCursorRow. target and argument are fixed at construction and read as whatever
 * type each case expects, so the caller must pair each index with matching values.
 */
package app.callbacks2

import android.util.Log
import app.ui.Logger2
import account.AccountManager2
import addressbook.adapter.ComparatorAdapter
import mail.address.AddressSource
import mail.address.AddressIndexer
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import app.base.AuthToastAction
import app.base.BaseSyncActivity
import app.ui.model.NotModifiedException
import app.ui.LogHelper
import addressbook.selection.AddressFragment
import dialog.showMaintenanceNoticeDialog
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.LocalAddressItem
import net.daum.android.mail.addressbook.view.AddressIndexView
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.legacy.model.Account
import org.w3c.dom.Node
import org.xml.sax.InputSource
import app.address.AddressPresenter
import app.ui.DisplayUtils
import java.util.Locale
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory

/**
 * One function object whose behaviour is chosen by caseIndex. The types of target and argument
 * depend on the case, and each branch casts them, so pairing an index with the wrong captured
 * values fails with ClassCastException only when the lambda is invoked. Indices not listed in
 * invoke, such as 2 and 8, take the last branch and treat the input as a Cursor (only kind 25
 * reads its rows; kind 28 and the provider-row branch, which nothing creates, are in
 * CallbackLambda2Branches).
 */
public class CallbackLambda2(public val caseIndex: Int, public val target: Any?, public val argument: Any?) : (Any?) -> Any? {

    public fun onCursorRow(cursor: Cursor) {
        when (this.caseIndex) {
            25 -> {
                val name = cursor.getString(1)
                val emailAddr: String = cursor.getString(2)
                val seenAddresses = target as MutableSet<String>
                // Addresses are compared case-insensitively so each one is listed once
                if (!seenAddresses.contains(emailAddr.lowercase(Locale.ROOT))) {
                    seenAddresses.add(emailAddr.lowercase(Locale.ROOT))
                    (argument as MutableList<Any?>).add(LocalAddressItem(name, emailAddr))
                }
            }
        }
    }

    public override fun invoke(input: Any?): Any? {
        when (this.caseIndex) {
            22 -> {
                // The input is the loaded bitmap, target owns the profile bitmap cache, and
                // argument is the account whose id is the cache key.
                val bitmap = input as Bitmap?
                val imageLoader = target as AccountManager2
                // A null or recycled bitmap is skipped, because copying a recycled bitmap fails.
                // The cache then keeps whatever it already held for that account.
                if (bitmap != null && !bitmap.isRecycled) {
                    val imageCache = imageLoader.profileBitmaps
                    val accountId = (argument as Account).id
                    // An immutable copy with the same config is cached, so the cache entry is a
                    // separate bitmap from the one passed in.
                    val copy = bitmap.copy(bitmap.config, false)
                    imageCache[accountId] = copy
                }
                return Unit
            }
            23 -> {
                val source = input as InputSource
                val path = XPathFactory.newInstance().newXPath()
                // The result is null only when no XPath object is obtained. It is an empty array
                // when the domain is null or empty, no provider matches, either child node is
                // missing, or evaluation throws. Otherwise it holds exactly the incoming node
                // followed by the outgoing node.
                val nodes: Array<Node>?
                if (path != null) {
                    val domain = argument as String?
                    val list = if (TextUtils.isEmpty(domain)) null else domain!!.split("\\.")
                    if (list != null) {
                        nodes = try {
                            // The $domain variable in the expression resolves to the first element
                            // of list, and any other variable name resolves to null.
                            path.setXPathVariableResolver { name -> if (name.localPart == "domain") list[0] else null }
                            val provider = path.evaluate("//provider[@domain=\$domain]", source, XPathConstants.NODE) as? Node
                            if (provider != null) {
                                val incoming = path.evaluate("incoming", provider, XPathConstants.NODE) as? Node
                                val outgoing = path.evaluate("outgoing", provider, XPathConstants.NODE) as? Node
                                if (incoming != null && outgoing != null) arrayOf(incoming, outgoing) else arrayOf()
                            } else {
                                arrayOf()
                            }
                        } catch (e: XPathExpressionException) {
                            Logger2.reportError("CANNOT_MAKE_ACCOUNT_BY_PROVIDER " + list + "[0]", e)
                            arrayOf()
                        }
                    } else {
                        nodes = arrayOf()
                    }
                } else {
                    nodes = null
                }
                return nodes
            }
            24 -> {
                // Groups the input items into labelled sections, removes duplicates, sorts the
                // sections, and then shows them in the fragment that target's view refers to.
                val list = input as List<AddressItem>
                val listView = (target as AddressPresenter).view
                AddressIndexer.indexerLazy.value
                val context = argument as Context
                var sections: Any = ArrayList<String>()
                var sectionMap: Any = LinkedHashMap<String, ArrayList<AddressItem>>()
                // Whether any item is a group is passed on when the index labels are fetched.
                val hasGroupItem = list.any { it.isGroup() }
                val indexLabels = AddressIndexer.getIndexLabels(context, hasGroupItem)
                val recentType = AddressSource.RECENT_ADDRESS
                for (item in list) {
                    try {
                        // Items with an empty jaso string go into no section. An exception for a
                        // single item is logged, and the loop moves on to the next item.
                        if (item.getJaso().length > 0) {
                            val initial = item.getJaso()[0]
                            val upperInitial = initial.toString().uppercase(Locale.getDefault())
                            val labelIndex = indexLabels.indexOf(upperInitial)
                            lateinit var indexString: String
                            // Recent addresses and groups get fixed section keys before any of the
                            // initial-based rules are tried.
                            if (item.getType() == recentType) {
                                indexString = "RECENT_ADDRESS"
                            } else if (item.isGroup()) {
                                indexString = "\uadf8\ub8f9"
                            } else {
                                var label = '#'
                                // An initial that is itself one of the labels becomes its own
                                // section key.
                                if (initial != '#' && labelIndex > -1) {
                                    indexString = initial.toString()
                                } else if (AddressIndexer.isInSection(indexLabels, initial)) {
                                    // Falls back to the label just before the first one past the initial
                                    var i = 0
                                    // For example, with labels A, B, D and initial 'C', the loop
                                    // stops at D and steps back to B. If no label starts after the
                                    // initial, label stays '#'.
                                    while (i < indexLabels.size) {
                                        if (indexLabels[i][0] > initial) {
                                            i--
                                            label = indexLabels[i][0]
                                            break
                                        }
                                        i++
                                    }
                                    indexString = label.toString()
                                } else if (indexLabels.indexOf("A-Z") > -1 && 'A' <= initial && initial < '{') {
                                    indexString = "A-Z"
                                } else {
                                    indexString = "#"
                                }
                            }
                            // groupByInitial returns the updated section list and map, and these
                            // replace the running values before the next item is processed.
                            val pair = AddressIndexer.groupByInitial(sections as MutableList<String>, sectionMap as MutableMap<String, ArrayList<AddressItem>>, indexString, item)
                            sections = pair.first
                            sectionMap = pair.second
                        }
                    } catch (e: Exception) {
                        Logger2.error("AddressUtil", "generateSectionMap:", e)
                    }
                }
                val sectionList = sections as MutableList<String>
                for (section in sectionList) {
                    val map = sectionMap as MutableMap<String, ArrayList<AddressItem>>
                    // Drops repeated entries with the same e-mail and name
                    val unique = map[section]?.distinctBy { it.getEmail() + it.getName() }?.toMutableList() ?: ArrayList()
                    map[section] = unique as ArrayList<AddressItem>
                }
                // Sections are put in the order given by a comparator built from the index labels.
                sectionList.sortWith(ComparatorAdapter(indexLabels, 1))
                val pair = Pair(sections, sectionMap)
                val fragment = listView as AddressFragment
                Logger2.printLog(Log.DEBUG, "AddressFragment", "showAddressList " + (pair.second as Map<*, *>).size)
                val addressAdapter = fragment.mAddressAdapter
                // The adapter receives the sections as groups and the map as children before it is
                // notified. After that, every group is expanded.
                addressAdapter.mGroups = pair.first
                addressAdapter.mChildren = pair.second as MutableMap<String, ArrayList<AddressItem>>
                addressAdapter.notifyDataSetChanged()
                fragment.updateEmptyState()
                val groupCount = fragment.mAddressAdapter.mGroups.size
                for (i in 0 until groupCount) {
                    fragment.binding!!.listView.expandGroup(i)
                }
                val hasGroupSection = (pair.first as List<*>).contains("\uadf8\ub8f9")
                // The side index is built only for non-recent address types that have more than
                // one section.
                if (fragment.presenter.addressType != recentType && (pair.second as Map<*, *>).size > 1) {
                    val fragmentContext = fragment.requireContext()
                    val expandableList = fragment.binding!!.listView
                    val indexBox = fragment.binding!!.indexBox
                    val indexView = AddressIndexView(fragmentContext)
                    // The Korean index is used only when a group section is present.
                    indexView.useKoreanIndex = hasGroupSection
                    val paint = Paint(65)
                    indexView.paint = paint
                    indexView.mListView = expandableList
                    indexView.mListView.setOnScrollListener(indexView)
                    indexView.mIndexBox = indexBox
                    // Both the index box and the index view start fully transparent. The view also
                    // acts as the list's scroll listener and as its own touch listener.
                    indexView.mIndexBox.alpha = 0.0f
                    indexView.alpha = 0.0f
                    indexView.setBackgroundResource(R.drawable.shape_index_bg)
                    // The index is 30dp wide and as tall as the screen, with 5dp margins on the
                    // top, right and bottom.
                    val width = DisplayUtils.dpToPxInt(indexView.context, 30)
                    val height = DisplayUtils.getScreenSize(indexView.context).y
                    val params = RelativeLayout.LayoutParams(width, height)
                    params.addRule(11)
                    params.setMargins(0, DisplayUtils.dpToPxInt(indexView.context, 5), DisplayUtils.dpToPxInt(indexView.context, 5),
                            DisplayUtils.dpToPxInt(indexView.context, 5))
                    indexView.layoutParams = params
                    indexView.setOnTouchListener(indexView)
                    paint.textSize = DisplayUtils.spToPx(indexView.context, 11).toFloat()
                    paint.isAntiAlias = true
                    paint.color = -1
                    paint.textAlign = Paint.Align.CENTER
                    indexView.invalidate()
                    fragment.indexView = indexView
                    // The view is kept on the fragment and added to the address list layout, so
                    // each call that reaches this point adds another index view.
                    fragment.binding!!.addressListLayout.addView(fragment.indexView)
                }
                return Unit
            }
            25 -> {
                onCursorRow(input as Cursor)
                return Unit
            }
            26 -> {
                val listener = target as View.OnClickListener
                val clicked = argument as View
                try {
                    // Any Throwable from the listener is logged and dropped, so it never reaches
                    // the code that invoked this lambda.
                    listener.onClick(clicked)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                return Unit
            }
            27 -> {
                val info = input as MaintenanceNoticeInfo
                Logger2.printLog(Log.INFO, "BaseSyncFragmentActivity", "onMaintenanceError notice:" + info)
                val activity = target as BaseSyncActivity
                val email = (argument as Account).email
                // The dialog is kept on the activity so it can be reached after this callback
                // returns; closing it clears that reference again.
                activity.tempDialog = showMaintenanceNoticeDialog(activity, email, info, AuthToastAction(activity, 3))
                return Unit
            }
            else -> {
                // Indices not listed above reach this branch and require a Cursor input. Any other
                // input throws at the cast.
                onCursorRow(input as Cursor)
                return Unit
            }
        }
    }

}
