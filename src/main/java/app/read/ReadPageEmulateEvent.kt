/*
 * Replays a page event on one ReadFragment. If it is the same instance as the visible fragment it
 * gets onPageReset, otherwise onPageSelected; isCurrentPage only picks the logged name.
 */
package app.read

import androidx.fragment.app.Fragment

import app.ui.Logger2

import app.view.animation.maskString

import mail.read.ReadFragment

class ReadPageEmulateEvent(private val readFragment: ReadFragment, private val fragment: Fragment?) {
    fun emulate() {
        val emulate = if(readFragment.isCurrentPage()) "onPageSelected()" else "onPageUnSelected()"
        Logger2.info("ReadOnPageChangeCallback", "[read|pager] emulate $emulate event for ${readFragment.viewModel?.message?.getDisplaySubject()?.maskString()}")
        // This is an identity check. When the visible fragment is null, every fragment takes the
        // onPageSelected path.
        if(this.fragment === readFragment) {
            readFragment.onPageReset()
        }
        else {
            readFragment.onPageSelected()
        }
    }
}
