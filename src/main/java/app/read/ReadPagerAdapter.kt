/*
 * Supplies ReadFragment pages to a ViewPager2 from the ReadInfo item list. Each message is loaded
 * lazily and handed to its fragment through the fragment's arguments. Each created fragment is
 * remembered by position, as a weak reference, in fragmentCache. getVisibleFragment and
 * forEachFragment read this cache and fall back to, or merge with, the pager fragment's child
 * fragment manager. clear removes every fragment found this way in one transaction, then empties
 * the items and notifies the pager. If creation fails, the error is reported, the pager fragment
 * shows a failure, and an EmptyReadFragment fills the page.
 */
package app.read

import android.os.Bundle

import android.util.Log

import androidx.fragment.app.Fragment

import androidx.viewpager2.adapter.FragmentStateAdapter

import androidx.viewpager2.widget.ViewPager2

import app.dao.MessageDao

import app.mail.util.MailUtils

import app.read2.ReadInfo

import app.ui.Logger2

import mail.read.EmptyReadFragment

import mail.read.ReadFragment

import net.daum.android.mail.legacy.model.SMessage

import read.pager.ReadPagerFragment

import java.lang.ref.WeakReference

import android.util.LongSparseArray
import net.daum.android.mail.read.model.ReadMailItemInfo
import net.daum.android.mail.MailApplication

import unnamed.CommonUtils

class ReadPagerAdapter(
    val pagerFragment: ReadPagerFragment,
    private val pager: ViewPager2,
    val data: ReadInfo) : FragmentStateAdapter(pagerFragment.childFragmentManager, pagerFragment.lifecycle) {

    /**
     * The cast is unchecked, so a wrong element type only fails when an item is read.
     */
    @Suppress("UNCHECKED_CAST")
    var items: List<ReadMailItemInfo> = data.getItems() as List<ReadMailItemInfo>

    /**
     * Keyed by page position as a Long. Because the references are weak, a lookup can yield null
     * once a fragment has been collected.
     */
    val fragmentCache = LongSparseArray<WeakReference<ReadFragment>>()

    /**
     * Follows items, so the count drops to 0 after clear.
     */
    override fun getItemCount() = items.size

    override fun createFragment(position: Int): Fragment {
        CommonUtils.logWithIds("[read|pager] createFragment pos:", position, Log.VERBOSE, "ReadPagerAdapter")
        try {
            // Throws if the message cannot be loaded. The catch below turns that into an empty
            // page.
            val message = fetchMessage(position)
            val fragment = ReadFragment()
            fragment.readListener = pagerFragment
            // Keeps any arguments already present, otherwise starts a new Bundle. Both keys end up
            // in this same Bundle.
            val arguments = fragment.arguments ?: Bundle()
            arguments.putSerializable("f_arg_message", message)
            fragment.arguments = arguments
            fragment.arguments?.putInt("f_arg_position", position)
            // Replaces any earlier reference stored for the same position.
            fragmentCache.put(position.toLong(), WeakReference(fragment))
            return fragment
        }
        catch (e: Exception) {
            Logger2.reportError("fail to createFragment ${items[position].messageId}", e)
            pagerFragment.showReadFailure()
            return EmptyReadFragment()
        }
    }

    fun clear() {
        Logger2.info("ReadPagerAdapter", "[pager] clear")
        // The child fragment manager is only used while the pager fragment is added. Otherwise
        // only the item list is reset.
        if(pagerFragment.isAdded) {
            val transaction = pagerFragment.childFragmentManager.beginTransaction()
            forEachFragment { f ->
                transaction.remove(f)
            }
            // Allowing state loss lets the removal commit even after the host's state has been
            // saved.
            transaction.commitAllowingStateLoss()
        }
        items = ArrayList()
        notifyDataSetChanged()
    }

    fun forEachFragment(callback: (ReadFragment) -> Unit) {
        // A set, so a fragment found both in the cache and in the manager is visited once. Cache
        // entries come first in iteration order.
        val fragments = mutableSetOf<ReadFragment>()
        // fragmentCache
        (0 until fragmentCache.size()).forEach { index: Int ->
            fragmentCache.get(fragmentCache.keyAt(index), null)?.let { r: WeakReference<ReadFragment> ->
                try {
                    // A cleared reference yields null and is skipped.
                    r.get()?.let { f ->
                        fragments.add(f)
                    }
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
        }
        // childFragmentManager
        if (pagerFragment.isAdded) {
            // The filter adds each manager fragment to the set and keeps only those that were not
            // there yet. The log therefore fires once per newly found fragment, and the outer
            // addAll changes nothing.
            fragments.addAll(pagerFragment.childFragmentManager.fragments.filterIsInstance<ReadFragment>().filter { fragments.add(it) }.onEach {
                Logger2.printLog(Log.VERBOSE, "ReadPagerAdapter", "[pager] from childFragmentManager add")
            })
        }
        // Only fragments that are still added receive the callback; detached ones are only logged.
        fragments.forEach { f ->
            if (f.isAdded) {
                Logger2.printLog(Log.VERBOSE, "ReadPagerAdapter", "[pager] each id=${f.id} ${f.logPrefix}")
                callback.invoke(f)
            } else {
                Logger2.printLog(Log.VERBOSE, "ReadPagerAdapter", "[pager] each id=${f.id} ${f.logPrefix} was detached (${f.isDetached})")
            }
        }
    }

    fun getVisibleFragment(): ReadFragment? {
        val key = pager.currentItem.toLong()
        var f = fragmentCache.get(key, null)?.get()
        // The cache can miss when a reference was collected or the fragment was created before
        // this adapter instance existed.
        if(f == null && pagerFragment.isAdded) {
            // fragmentCache 에 없으면 childFragmentManager 에서 찾아 캐시를 복구한다
            f = pagerFragment.childFragmentManager.findFragmentByTag("f${key}") as? ReadFragment
            if(f != null) {
                Logger2.printLog(Log.VERBOSE, "ReadPagerAdapter", "[pager] recover fragmentCache from childFragmentManager")
                fragmentCache.put(key, WeakReference(f))
            }
        }
        // A cached fragment that is no longer added is returned as null.
        return f?.let {
            if(it.isAdded) {
                it
            }
            else {
                null
            }
        }
    }

    private fun fetchMessage(position: Int): SMessage {
        val item = items[position]
        // The loaded message is kept on the item, so re-creating this page skips the DAO. If the
        // DAO finds nothing, the non-null assertion throws inside createFragment's try.
        return item.message ?: MessageDao.instance.getMessageById(MailApplication.getInstance().applicationContext, item.messageId)!!.also {
            item.message = it
        }
    }
}
