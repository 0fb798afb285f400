/*
 * Relays ViewPager2 page events from the read pager to its ReadFragment pages.
 * onPageScrollStateChanged stores the new state, and onPageScrolled reads it to count scroll
 * events while a drag is in progress. When the pager goes idle after a drag with at most one such
 * event, and the current page is the first or last, a delayed jump to page 0 and then an animated
 * move are scheduled. Each state change is also forwarded to the visible fragment if it implements
 * PageScrollListener. onPageSelected gets every attached ReadFragment from the adapter and runs a
 * ReadPageEmulateEvent on each, comparing it with the visible fragment.
 */
package app.read

import android.util.Log

import androidx.viewpager2.widget.ViewPager2

import app.folder.AppExecutor

import app.fragment.PageScrollListener

import app.ui.Logger2

import mail.read.ReadFragment

import read.pager.ReadPagerFragment

import unnamed.CommonUtils

/** [ReadPagerFragment] 의 페이지 변경 콜백. 보이는 자식 프래그먼트가 [PageScrollListener] 이면 스크롤 상태를 전달한다. */
class ReadOnPageChangeCallback(
    val pager: ViewPager2,
    private val fragment: ReadPagerFragment,
    private val adapter: ReadPagerAdapter,
) : ViewPager2.OnPageChangeCallback() {

    /**
     * Last state received in onPageScrollStateChanged. It starts idle, so scroll events that
     * arrive before any state change are not counted.
     */
    private var scrollState = ViewPager2.SCROLL_STATE_IDLE

    /**
     * Number of onPageScrolled calls during the current drag. It is reset to 0 when a drag starts
     * and checked when the pager becomes idle.
     */
    private var swipeDragCount = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
            // Only drag-phase events are counted, so the settling scroll after release does not
            // raise the count.
            swipeDragCount += 1
        }
        Logger2.printLog(Log.VERBOSE, TAG, "[read|pager] onPageScrolled pos:$position offset:$positionOffset positionOffsetPixels:$positionOffsetPixels swipeDragEventCount:$swipeDragCount")
    }

    override fun onPageSelected(position: Int) {
        val visibleFragment = adapter.getVisibleFragment()
        val count = adapter.fragmentCache.size()
        Logger2.printLog(Log.DEBUG, TAG, "[read|pager] onPageSelected pos:$position visibleFragment:$visibleFragment count:$count")
        // The visible fragment is reset and every other attached fragment gets onPageSelected. A
        // detached fragment gets nothing.
        adapter.forEachFragment { callback: ReadFragment ->
            ReadPageEmulateEvent(callback, visibleFragment).emulate()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        CommonUtils.logWithIds("[read|pager] onPageScrollStateChanged state:", state, Log.VERBOSE, TAG)
        // Stored before the branch below so that later onPageScrolled calls see the new state.
        scrollState = state
        val ad: ReadPagerAdapter = adapter
        when(state) {
            ViewPager2.SCROLL_STATE_IDLE -> {
                // 드래그 중 onPageScrolled 가 1회 이하로 발생했으면 스와이프 드래그가 아닌 것으로 본다
                if(swipeDragCount <= 1) {
                    // With 3 items this gives 2, so the branch runs on page 2 or page 0. With an
                    // empty list it is -1, and only the page-0 test can match.
                    val lastPagePos = ad.items.size - 1
                    if(lastPagePos == pager.currentItem || pager.currentItem == 0) {
                        // Runs on the main thread after 500 ms. The second call reads currentItem
                        // after the first one has moved the pager to 0, so it normally animates to
                        // page 1.
                        AppExecutor.runMainDelayed(500L)
                        {
                            pager.setCurrentItem(0, false)
                            pager.setCurrentItem(if(pager.currentItem == 0) 1 else 0)
                        }
                    }
                }
            }
            ViewPager2.SCROLL_STATE_DRAGGING -> {
                // A new drag starts counting from zero.
                swipeDragCount = 0
            }
        }
        // Looked up after the idle handling. The delayed jump has not run yet at this point, so
        // this is still the page the drag ended on.
        val fragment = ad.getVisibleFragment()
        if(fragment is PageScrollListener) {
            fragment.onPageScrollStateChanged(state)
        }
    }

    companion object {
        private const val TAG = "ReadOnPageChangeCallback"
    }
}
