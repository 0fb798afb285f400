/*
 * Shows sticker packs as a row of icon tabs with a page area, building a sticker pager for each
 * pack. applyPacks takes a loaded pack list, has setItems add a tab button and a cached pager per
 * pack, then opens a first tab. loadPacks fetches the list off the main thread and hands the
 * result to result consumers on the main thread. A tab click reaches onClick, which reads the
 * button's view id as the pack index and has selectTab put a new pager into pagerContainer.
 * initViews must run first, since it creates the containers that setItems and selectTab fill.
 */
package net.daum.android.mail.sticker.view

import app.settings.ThemeResolver
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import app.folder.ActionCallback
import app.folder.AppUtils
import app.folder.RxHelper
import app.account.command.MailDataTask
import app.mail.ui2.ActionRunnable
import app.search.ui.ServiceLocator
import app.sticker.StickerConfig
import app.sticker.StickerManager
import app.sticker3.StickerClickListener
import app.sticker3.StickerTabResultConsumer
import app.util.MailUtils
import app.sticker.UiHelper
import com.bumptech.glide.Glide
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import java.util.concurrent.TimeUnit
import io.reactivex.Single

class NewStickerTabLayout : LinearLayout, View.OnClickListener {
    companion object {
        @JvmField
        val DEFAULT_TAB_INDEX: Int = 0;

        /**
         * Opens tab 0 when pack 0 has stickers and tab 1 otherwise, for example when the recent
         * pack is empty. An empty list builds nothing and selects nothing.
         */
        @JvmStatic
        fun applyPacks(layout: NewStickerTabLayout, list: MutableList<StickerPackageItem>?) {
            try {
                layout.setItems(list)
                if (list != null && list.isNotEmpty()) {
                    val pacth = layout.stickerPackages?.get(DEFAULT_TAB_INDEX)
                    if (pacth?.stickerList?.size!! > 0) {
                        layout.selectTab(DEFAULT_TAB_INDEX)
                    } else {
                        layout.selectTab(1)
                    }
                }
            } catch (e: Exception) {
                // Any exception from building or selecting tabs ends here, including a null list
                // or a null sticker list at index 0. It shows the error view, if the config
                // supplied one, and a long toast with the config's error message.
                layout.emptyView?.setVisibility(View.VISIBLE)
                MailHelper.createToast(
                    layout.getContext(),
                    Toast.LENGTH_LONG,
                    0,
                    (StickerManager.getInstance().target as StickerConfig).errorMessage
                ).show()
            }
        }

    }

    /**
     * Packs in tab order: index i matches the tab button with view id i and the pagerCache key i.
     */
    @JvmField
    var stickerPackages: MutableList<StickerPackageItem>? = null
    lateinit var tabBar: LinearLayout
    lateinit var tabScrollView: HorizontalScrollView
    lateinit var pagerContainer: LinearLayout
    lateinit var tabContainer: LinearLayout
    /**
     * Replaced by every createPager call, so it holds the pager built most recently.
     */
    @JvmField
    var currentPager: StickerPagerLayout? = null
    /**
     * Filled by setItems under each tab index; selectTab builds its own pager rather than reading
     * from here.
     */
    @JvmField
    val pagerCache: SparseArray<StickerPagerLayout> = SparseArray()
    @JvmField
    var itemClickListener: StickerClickListener? = null
    var emptyView: View? = null

    /**
     * Square size for URL-loaded tab icons: 60% of the 45 dp tab height, converted to pixels and
     * truncated.
     */
    @JvmField
    val tabIconSize: Int =
        ((AppUtils.dpToPixelsFloat(45.0f) * 0.6).toInt())
    @JvmField
    val context: Context
    /**
     * Lets initViews build the child views once, even though every constructor calls it.
     */
    @JvmField
    var initialized: Boolean = false

    constructor(context: Context) : super(context) {
        this.context = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.context = context
        initViews()
    }

    private fun getCurrentPage(): Int {
        val pager = currentPager
        if (pager != null) {
            return pager.getCurrentPage()
        }
        return 1
    }

    /**
     * Requires initViews to have run, so that tabContainer exists. New buttons are appended after
     * whatever tabContainer already holds.
     */
    private fun setItems(items: MutableList<StickerPackageItem>?) {
        stickerPackages = items
        val isDarkMode =
            ThemeResolver.isDarkMode(context)
        var size = stickerPackages!!.size
        // In dark mode the last pack gets no tab
        if (isDarkMode) {
            size -= 1
        }
        for (i in 0 until size) {
            val item = stickerPackages!![i]
            MailUtils.saveStickerPackage(getContext(), item)
            val imageView = ImageButton(getContext())
            imageView.setAdjustViewBounds(true)
            // The loop index becomes the view id, which onClick later reads back as the tab to
            // select.
            imageView.setId(i)
            imageView.setOnClickListener(this)
            imageView.scaleType = ImageView.ScaleType.CENTER
            imageView.setBackgroundColor(Color.TRANSPARENT)
            val params = LinearLayout.LayoutParams(
                AppUtils.dpToPixelsFloat(56.0f)
                    .toInt(),
                AppUtils.dpToPixelsFloat(45.0f).toInt()
            )
            params.gravity = Gravity.CENTER_VERTICAL
            imageView.layoutParams = params
            imageView.setTag(R.id.sticker_group_name, item.pack)
            if (item.icon.startsWith("drawable://")) {
                imageView.setImageResource(
                    ServiceLocator.getInstance()
                        .resolveDrawableRes(context, R.drawable.sticker_menuicon00)
                )
            } else if (item.icon.contains("kakao_face_new_icon")) {
                if (!ThemeResolver.isDarkMode(context)) {
                    Glide.with(getContext()).asDrawable().load(item.icon)
                        .override(tabIconSize, tabIconSize)
                        .into(imageView)
                } else {
                    imageView.setImageResource(
                        ServiceLocator.getInstance()
                            .resolveDrawableRes(context, R.drawable.sticker_menuicon_01_dark)
                    )
                }
            } else {
                Glide.with(getContext()).asDrawable().load(item.icon)
                    .override(tabIconSize, tabIconSize)
                    .into(imageView)
            }
            tabContainer.addView(imageView)
            // Stored under the same index as the tab's view id; creating it also replaces
            // currentPager.
            val pagerLayout = createPager(stickerPackages!![i])
            pagerCache.put(i, pagerLayout)
        }
    }

    /**
     * Builds a single-page pager for one pack, showing page numbers only for face or object packs.
     * Fields are set before initViews. The listener attached is itemClickListener as it is at this
     * call, so setting a listener later does not reach pagers already built.
     */
    fun createPager(pack: StickerPackageItem): StickerPagerLayout {
        val isFaceAndObj =
            UiHelper.isFaceOrObjectType(pack.pack)
        val pagerLayout = StickerPagerLayout(getContext(), 0)
        pagerLayout.showTitle = true
        pagerLayout.pageCount = 1
        pagerLayout.context = getContext()
        pagerLayout.stickerPackage = pack
        pagerLayout.showPageNumber = isFaceAndObj
        pagerLayout.initViews()
        currentPager = pagerLayout
        pagerLayout.setOnItemClickListener(itemClickListener)
        return pagerLayout
    }

    /**
     * tab must index both stickerPackages and the children of tabContainer.
     */
    fun selectTab(tab: Int) {
        val item = stickerPackages!![tab]
        pagerContainer.removeAllViews()
        val page = createPager(item)
        pagerContainer.addView(page)
        // Resets every button to the deselected color first, so only the chosen tab keeps the
        // selected color.
        val count = tabContainer.childCount
        for (i in 0 until count) {
            tabContainer.getChildAt(i).setBackgroundColor(
                ServiceLocator.getInstance().getColor(
                    context,
                    R.color.sticker_view_deselect_bg
                )
            )
        }
        tabContainer.getChildAt(tab).setBackgroundColor(
            ServiceLocator.getInstance().getColor(
                context, R.color.sticker_tab_bg
            )
        )
    }

    /**
     * All config values come from StickerManager's target cast to StickerConfig, so that target
     * must be one.
     */
    fun initViews() {
        if (!initialized) {
            val layoutRes =
                (StickerManager.getInstance().target as StickerConfig).errorLayout
            val errorButtonId =
                (StickerManager.getInstance().target as StickerConfig).refreshButtonId
            var view: View? = null
            // A layout id of 0 or less means no error view: emptyView stays null and the calls on
            // it are skipped.
            if (layoutRes > 0) {
                view = View.inflate(getContext(), layoutRes, null)
                view.setLayoutParams(
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
                if (errorButtonId > 0) {
                    view.findViewById<View>(errorButtonId).setOnClickListener(this)
                }
            }
            emptyView = view
            if (view != null) {
                addView(view)
            }
            emptyView?.setVisibility(View.GONE)
            orientation = VERTICAL
            tabScrollView = HorizontalScrollView(getContext())
            tabScrollView.setVerticalScrollBarEnabled(false)
            tabScrollView.setHorizontalScrollBarEnabled(false)
            // Inside tabBar the scroll view takes the full width through weight 1. tabContainer
            // wraps its buttons, so a long row scrolls sideways.
            tabScrollView.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            (tabScrollView.getLayoutParams() as LayoutParams).weight = 1.0f
            tabContainer = LinearLayout(getContext())
            tabContainer.setLayoutParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            tabContainer.orientation = HORIZONTAL
            tabScrollView.addView(tabContainer)
            tabBar = LinearLayout(getContext())
            tabBar.orientation = HORIZONTAL
            val tabheight: Int =
                (AppUtils.dpToPixelsFloat(45.0f)
                    .toInt())
            val params = LayoutParams(LayoutParams.MATCH_PARENT, tabheight)
            tabBar.layoutParams = params
            tabBar.addView(tabScrollView)
            pagerContainer = LinearLayout(getContext())
            // Height 0 with weight 1 lets the page area take all the vertical space left after the
            // 45 dp tab bar and the 1 px divider.
            pagerContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
            (pagerContainer.layoutParams as LayoutParams).weight = 1.0f
            val layerlineView = View(getContext())
            layerlineView.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, 1))
            layerlineView.setBackgroundColor(
                ServiceLocator.getInstance().getColor(
                    context, R.color.sticker_divider
                )
            )
            // displayMode 1 puts the tabs on top, then the divider and pages; any other value puts
            // the pages first and the tabs at the bottom. The error view, when present, stays the
            // first child in both cases.
            if ((StickerManager.getInstance().target as StickerConfig).displayMode == 1) {
                addView(tabBar)
                addView(layerlineView)
                addView(pagerContainer)
            } else {
                addView(pagerContainer)
                addView(layerlineView)
                addView(tabBar)
            }
            initialized = true
        }
    }

    /**
     * Through doFinally, value wrapped in ActionCallback runs after success, error or timeout;
     * value may be null.
     */
    fun loadPacks(value: ActionRunnable?) {
        // Fails when the packs are not loaded within 30 seconds
        val single = Single.create(MailDataTask(context, 1))
            .timeout(30000L, TimeUnit.MILLISECONDS)
            .compose(RxHelper.fromMailPoolScheduler())
            // The tabs and pages are built from the result: on the main thread.
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        RxHelper.subscribeSingle(
            single.doFinally(ActionCallback(value, 21)),
            StickerTabResultConsumer(this, 0),
            StickerTabResultConsumer(this, 1)
        )
    }

    /**
     * Both the error view's refresh button and the tab buttons route here. Requiring a refresh id
     * above 0 keeps tab 0, whose view id is 0, from matching the refresh check.
     */
    override fun onClick(v: View) {
        if ((StickerManager.getInstance().target as StickerConfig).refreshButtonId > 0 && v.id == (StickerManager.getInstance().target as StickerConfig).refreshButtonId) {
            emptyView?.visibility = View.GONE
            loadPacks(null)
        } else {
            // Reload the recent stickers before showing the first tab
            if (v.id == DEFAULT_TAB_INDEX) {
                if (pagerCache != null) {
                    if (stickerPackages != null) {
                        val recent = MailUtils.createRecentStickerPack(getContext())
                        stickerPackages!![DEFAULT_TAB_INDEX] = recent
                    }
                }
            }
            selectTab(v.id)
        }
    }

    fun setOnStickerItemClickListener(listener: StickerClickListener?) {
        itemClickListener = listener
    }


}
