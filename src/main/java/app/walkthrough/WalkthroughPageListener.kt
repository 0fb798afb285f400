/*
 * Drives walkthrough pager visuals from ViewPager2 callbacks, in one of two modes fixed by the
 * constructor. In mode 0 it recolors each laid-out page during scrolling by blending neighbouring
 * colours from a ColorPageTransformer held in owner. In mode 1 it fades the skip and next buttons
 * and slides the start button as the last page nears. On selection it also updates the fragment's
 * dots and page description.
 */
package app.walkthrough

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import net.daum.android.mail.walkthrough.WalkthroughFragment

import transform.ColorPageTransformer

import walkthrough.WalkthroughAdapter

class WalkthroughPageListener
    : ViewPager2.OnPageChangeCallback {

    // 0: page transformer over a layout manager, otherwise: walkthrough page callback
    val kind: Int
    val target: Any
    // The layout-manager constructor leaves this null, so mode 0 does nothing until a
    // ColorPageTransformer is assigned; in mode 1 it holds the fragment.
    var owner: Any? = null



    constructor(manager: LinearLayoutManager) : super() {
        this.kind = 0
        this.target = manager
    }

    constructor(adapter: WalkthroughAdapter, walkthroughFragment: WalkthroughFragment) : super() {
        this.kind = 1
        this.target = adapter
        this.owner = walkthroughFragment
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (kind) {
            0 -> {
                if (owner == null) return

                val manager = target as LinearLayoutManager
                for (i in 0 until manager.childCount) {
                    val child = manager.getChildAt(i) ?: throw IllegalStateException("LayoutManager returned a null child at pos $i/${manager.childCount} while transforming pages")
                    val rawPos = manager.getPosition(child)
                    // This is the child's distance from the scroll position in pages: with
                    // position 2 and offset 0.25, the child at 3 gets 0.75 and the child at 2 gets
                    // -0.25.
                    val pageTranslation = rawPos - position + (-positionOffset)
                    val w = owner as ColorPageTransformer
                    val recyclerView = child.getParent() as RecyclerView
                    val viewHolder = recyclerView.getChildViewHolder(child)
                    val absPos = viewHolder?.absoluteAdapterPosition ?: RecyclerView.NO_POSITION

                    // More than a page away, a child shows its own colour; above 0 it blends with
                    // the previous page's colour, below 0 with the next page's.
                    if (pageTranslation > 1 || pageTranslation < -1) {
                        child.setBackgroundColor(w.colors[absPos])
                    } else if (pageTranslation > 0) {
                        child.setBackgroundColor(
                            ColorPageTransformer.blendColor(
                                pageTranslation,
                                w.colors[absPos - 1],
                                w.colors[absPos]
                            )
                        )
                    } else if (pageTranslation < 0) {
                        child.setBackgroundColor(
                            ColorPageTransformer.blendColor(
                                1 - Math.abs(pageTranslation),
                                w.colors[absPos],
                                w.colors[absPos + 1]
                            )
                        )
                    } else {
                        child.setBackgroundColor(w.colors[absPos])
                    }
                }
            }

            else -> {
                val numPages: Int = (target as WalkthroughAdapter).items.size
                val walkthroughFragment = owner as WalkthroughFragment
                // An empty adapter leaves the buttons untouched.
                if (numPages <= 0) return
                if (position == numPages - 1) {
                    walkthroughFragment.viewBinding.buttonSkip.alpha = 0f
                    walkthroughFragment.viewBinding.buttonNext.alpha = 0f
                    walkthroughFragment.viewBinding.buttonStart.translationY = 0f
                } else if (position == numPages - 2) {
                    // While leaving the second-to-last page the fraction falls from 1 to 0; at
                    // offset 0.25 the buttons have alpha 0.75 and the start button is shifted by
                    // 0.75 of startButtonRange.
                    val fraction = 1 - positionOffset
                    walkthroughFragment.viewBinding.buttonSkip.alpha = fraction
                    walkthroughFragment.viewBinding.buttonNext.alpha = fraction
                    walkthroughFragment.viewBinding.buttonStart.translationY = fraction * walkthroughFragment.startButtonRange
                } else {
                    walkthroughFragment.viewBinding.buttonSkip.alpha = 1f
                    walkthroughFragment.viewBinding.buttonNext.alpha = 1f
                    walkthroughFragment.viewBinding.buttonStart.translationY = walkthroughFragment.startButtonRange
                }
            }

        }
    }

    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> {}

            else -> {
                val walkthroughFragment = owner as WalkthroughFragment
                // This walks six fixed dot slots and skips null ones; only the dot at the selected
                // position is enabled.
                for (i in 0 until 6) {
                    val v = walkthroughFragment.dots[i] ?: continue
                    v.setEnabled(i == position)
                    v.requestLayout()
                }

                walkthroughFragment.updatePageDescription(position, target as WalkthroughAdapter)
            }

        }
    }

    // Scroll state changes are ignored in both modes.
    override fun onPageScrollStateChanged(state: Int) {}
}
