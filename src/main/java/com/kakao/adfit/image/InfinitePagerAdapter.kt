package com.kakao.adfit.image

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 광고 데이터를 무한롤링 시킨다.
 *
 * [instantiateItem] 호출시 재사용할 뷰가 없으면 [createView] 를 통해 item View 를 생성한다.
 */
internal abstract class InfinitePagerAdapter<T>(items: List<T>) : PagerAdapter() {

    /**
     * 페이징할 데이터 목록
     */
    var items: List<T> = items

    /**
     * 아이템 개수
     */
    val itemCount: Int
        get() = items.size

    /**
     * 아이템이 2개 이상일 경우에만 무한롤링을 지원한다.
     */
    val isLooping: Boolean
        get() = itemCount > 1

    private var cachedView: View? = null

    /**
     * 아이템 뷰를 생성한다.
     */
    abstract fun createView(container: ViewGroup): View

    /**
     * 지정된 위치의 아이템 뷰를 바인딩한다.
     */
    abstract fun bindView(view: View, position: Int)

    fun getItem(position: Int): T? = items.getOrNull(toRealPosition(position))

    /**
     * 무한롤링 등을 위한 지정된 위치의 실제 데이터 위치를 반환한다.
     */
    fun toRealPosition(position: Int): Int = if (isLooping) position % itemCount else position

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // Only one removed view is kept; a second removal before the next instantiateItem replaces
        // it.
        cachedView = obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = cachedView?.also { cachedView = null }
            ?: createView(container)
        bindView(view, position)
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    /**
     * POSITION_NONE makes notifyDataSetChanged recreate every page, so changed items are bound
     * again.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

    /**
     * Int.MAX_VALUE pages while looping, so swiping never reaches an end; toRealPosition maps page
     * 7 with 3 items to 7 % 3 = 1.
     */
    override fun getCount(): Int = if (isLooping) Int.MAX_VALUE else itemCount
}
