/*
 * Arranges the list pane and the read pane of the mail list screen for tablet or phone and for the
 * screen's orientation. The init block takes the fragment manager and the three containers from
 * the activity binding once. arrangeFragment then sets their widths and visibility and uses
 * findReadFragment, resetReadFragment and expandReadFragment to decide whether the read pane keeps
 * its ReadPagerFragment, gets an EmptyReadFragment or is hidden. onStart arranges with the
 * orientation from currentOrientation, and a configuration change schedules a DispatchLambda on
 * the main thread 300 ms later. After a layout change the list fragment, if there is one, is asked
 * to update its FAB.
 */
package net.daum.android.mail.list.activity.tablet

import android.util.Log
import app.ui.LogHelper
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import app.mail.util.MailUtils
import app.folder.AppExecutor
import app.folder.AppUtils
import app.dispatch2.DispatchLambda
import mail.read.EmptyReadFragment
import app.ui.model.NotModifiedException
import app.fragment.ConfigurationListener
import app.ui.Logger2
import app.read.ReadPagerAdapter
import read.pager.ReadPagerFragment
import unnamed.CommonUtils
import io.reactivex.disposables.CompositeDisposable
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListActivity

/**
 * 태블릿 모드에서 메일 목록과 본문 영역의 레이아웃 배치를 조절하는 관리자 클래스입니다.
 */
class TableViewManager(activity: MailListActivity) : BaseView(activity), ConfigurationListener {

    val mailListActivity: MailListActivity
    /**
     * findReadFragment returns this first when it is non-null, and resetReadFragment sets it back
     * to null. Nothing in this class assigns it a fragment.
     */
    var cachedReadFragment: ReadPagerFragment? = null
    val fragmentManager: FragmentManager
    val listContainer: RelativeLayout
    val readContainer: LinearLayout
    /**
     * Its measured width is the container width for the landscape split; it stays 0 until the
     * first layout pass.
     */
    val floatingWrap: CoordinatorLayout

    /**
     * The views are read from the binding only once, so the manager must be built after the
     * activity binding exists and keeps these same views for its whole lifetime.
     */
    init {
        this.mailListActivity = activity
        this.fragmentManager = activity.getSupportFragmentManager()
        val activityBinding = activity.binding
        this.listContainer = activityBinding.content.listFragmentContainer
        val content = activityBinding.content
        this.readContainer = content.readFragmentContainer
        this.floatingWrap = content.floatingMailWrap
    }

    companion object {
        /**
         * 현재 화면의 방향(가로/세로)을 안전하게 확인하여 반환합니다.
         */
        @JvmStatic
        fun currentOrientation(): Int {
            // Catches any Throwable, including one thrown by getApplicationInstance itself.
            val orientation: Int? = try {
                MailUtils.getApplicationInstance().getResources()
                    .getConfiguration().orientation
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix(
                        "tryOrNull ",
                        e.localizedMessage,
                        "extension"
                    )
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            // Any failure while reading the configuration falls back to
            // Configuration.ORIENTATION_PORTRAIT. NotModifiedException is logged only as debug,
            // and other errors are logged as errors.
            return if (orientation != null) orientation else Configuration.ORIENTATION_PORTRAIT
        }
    }

    override fun bindViewModel() {
    }

    /**
     * 현재 상태(태블릿 여부와 방향)에 맞춰 메일 목록과 본문의 비율을 재조정합니다.
     */
    fun arrangeFragment(orientation: Int) {
        val activity: MailListActivity = mailListActivity
        val isTablet: Boolean = activity.isTabletMode
        val listView: View = listContainer
        val readView: View = readContainer
        // This gives four layouts: tablet landscape shows both panes. On a tablet in any other
        // orientation, the read pane fills the row if a read fragment exists; otherwise only the
        // list shows. A phone always hides the read pane.
        if (isTablet) {
            // Only landscape shows both panes. Portrait and ORIENTATION_UNDEFINED fall through
            // to the single-pane branches.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger2.printLog(
                    Log.VERBOSE,
                    "BaseAppCompatActivity",
                    "[arrangeFragment] open all"
                )
                val dimensionPixelSize: Int =
                    activity.getResources().getDimensionPixelSize(R.dimen.maillist_width)
                val floatingView: View = floatingWrap
                // Before the first layout floatingWrap reports width 0, so the safe screen width
                // is used instead.
                val containerWidth: Int =
                    if (floatingView.width > 0) floatingView.width else AppUtils.getSafeScreenWidth(activity)
                // The list gets the fixed dimen width; -0x1 is LayoutParams.MATCH_PARENT, here for
                // the height.
                listView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        dimensionPixelSize,
                        -0x1
                    )
                )
                // Example: a list width of 400 px in a 1280 px container gives the read pane 880
                // px. In a 600 px container, 600 − 400 = 200, so max picks 400 and the two panes
                // together are 800 px wide.
                readView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        Math.max(
                            dimensionPixelSize,
                            containerWidth - dimensionPixelSize
                        ), -0x1
                    )
                )
                listView.setVisibility(View.VISIBLE)
                readView.setVisibility(View.VISIBLE)
                // A read fragment with children is kept. One with no children, or whose child
                // manager could not be read, is replaced by an EmptyReadFragment, and so is an
                // empty frame.
                if (findReadFragment() != null) {
                    // getChildFragmentManager throws when the fragment is not attached; the catch
                    // turns that into null, which counts as having no children.
                    val childFragmentManager: FragmentManager? = try {
                        findReadFragment()?.getChildFragmentManager()
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix(
                                "tryOrNull ",
                                e.localizedMessage,
                                "extension"
                            )
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    }
                    val fragments: List<Fragment>? = if (childFragmentManager != null) {
                        childFragmentManager.getFragments()
                    } else {
                        null
                    }
                    if (fragments == null || fragments.isEmpty()) {
                        resetReadFragment()
                    }
                } else {
                    resetReadFragment()
                }
                val listFragment: BaseMessageListFragment? = activity.listFragment
                if (listFragment != null) {
                    listFragment.updateFab()
                }
            } else if (findReadFragment() != null) {
                Logger2.printLog(
                    Log.VERBOSE,
                    "BaseAppCompatActivity",
                    "[arrangeFragment] open read"
                )
                // The list is first collapsed to width 0 and hidden, and then the read pane is
                // given the full row.
                expandReadFragment()
                readView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        -0x1,
                        -0x1
                    )
                )
                Logger2.printLog(
                    Log.INFO,
                    "BaseAppCompatActivity",
                    "[arrangeFragment] ready"
                )
                // A null child manager skips the block below and leaves the read pane expanded.
                val childFragmentManager: FragmentManager? = try {
                    findReadFragment()?.getChildFragmentManager()
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix(
                            "tryOrNull ",
                            e.localizedMessage,
                            "extension"
                        )
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                if (childFragmentManager != null) {
                    // isNotEmpty is needed because all() is true on an empty list; with it, a read
                    // fragment without children stays expanded.
                    val fragments: List<Fragment> = childFragmentManager.getFragments()
                    // 모든 프래그먼트가 보이지 않을 때만 모두 제거한다
                    if (fragments.isNotEmpty() && fragments.all { !it.isVisible() }) {
                        val transaction = childFragmentManager.beginTransaction()
                        // The fragments are fetched again, but the removals are only queued in the
                        // transaction, so the loop sees the same set that was checked.
                        for (fragment in childFragmentManager.getFragments()) {
                            Logger2.printLog(
                                Log.INFO,
                                "BaseAppCompatActivity",
                                "[arrangeFragment] inVisible fragment remove"
                            )
                            transaction.remove(fragment)
                        }
                        // Removes every child and then collapses the read pane.
                        // commitAllowingStateLoss also commits after the state has been saved, so
                        // this change can be lost on restore.
                        transaction.commitAllowingStateLoss()
                        Logger2.printLog(
                            Log.INFO,
                            "BaseAppCompatActivity",
                            "[arrangeFragment] all invisible fragment close"
                        )
                        // The list returns to full width, because expandReadFragment had set it to
                        // 0.
                        listView.setLayoutParams(
                            LinearLayout.LayoutParams(
                                -0x1,
                                -0x1
                            )
                        )
                        listView.setVisibility(View.VISIBLE)
                        readView.setVisibility(View.GONE)
                        val listFragment: BaseMessageListFragment? = activity.listFragment
                        if (listFragment != null) {
                            listFragment.updateFab()
                        }
                    }
                }
            } else {
                Logger2.printLog(
                    Log.VERBOSE,
                    "BaseAppCompatActivity",
                    "[arrangeFragment] hide read"
                )
                listView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        -0x1,
                        -0x1
                    )
                )
                listView.setVisibility(View.VISIBLE)
                readView.setVisibility(View.GONE)
                val listFragment: BaseMessageListFragment? = activity.listFragment
                if (listFragment != null) {
                    listFragment.updateFab()
                }
                // The read pane's params are reset to full size, so a later expandReadFragment
                // starts from a full-width read pane.
                readView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        -0x1,
                        -0x1
                    )
                )
            }
        } else {
            Logger2.printLog(
                Log.VERBOSE,
                "BaseAppCompatActivity",
                "[arrangeFragment] hide read not tablet"
            )
            // On a phone the list takes the full row and the read pane is hidden in any
            // orientation.
            readView.setVisibility(View.GONE)
            listView.setLayoutParams(
                LinearLayout.LayoutParams(
                    -0x1,
                    -0x1
                )
            )
            // Only an existing ReadPagerFragment causes a reset, so an EmptyReadFragment that is
            // already in place is not replaced again.
            if (findReadFragment() != null) {
                resetReadFragment()
            }
        }
    }

    /**
     * 상세 보기 영역(ReadFragment)을 기본 상태로 초기화합니다.
     */
    fun resetReadFragment() {
        // When the debug flag is on, the caller is logged so that each reset can be traced.
        if (MailApplication.debugForceLog) {
            Logger2.logCaller()
        }
        val readFragment: ReadPagerFragment? = findReadFragment()
        if (readFragment != null) {
            Logger2.printLog(
                Log.VERBOSE,
                "BaseView",
                "[read|pager] resetFragment"
            )
            // The current pager adapter is cleared before the fragment is replaced; a fragment
            // without an adapter skips this step.
            val adapter: ReadPagerAdapter? = readFragment.getCurrentAdapter()
            if (adapter != null) {
                adapter.clear()
            }
        }
        cachedReadFragment = null
        val emptyFragment = EmptyReadFragment()
        val transaction = fragmentManager.beginTransaction()
        // replace removes whatever is in read_frame and adds the new EmptyReadFragment with no
        // tag. commitAllowingStateLoss only schedules this, so until it runs findFragmentById can
        // still return the old fragment. Afterwards findReadFragment returns null.
        transaction.replace(R.id.read_frame, emptyFragment, null)
        transaction.commitAllowingStateLoss()
    }

    /**
     * 현재 활성화된 ReadPagerFragment를 찾아서 반환합니다.
     */
    fun findReadFragment(): ReadPagerFragment? {
        var readFragment = cachedReadFragment
        if (readFragment == null) {
            // as? gives null both for an empty frame and for any other fragment type, such as
            // EmptyReadFragment.
            val fragment: Fragment? = fragmentManager.findFragmentById(R.id.read_frame)
            readFragment = fragment as? ReadPagerFragment
        }
        return readFragment
    }

    /**
     * 메일 본문을 표시하기 위해 목록 뷰의 너비를 0으로 축소하고 상세 보기를 확장합니다.
     */
    fun expandReadFragment() {
        val listView: View = listContainer
        (listView.getLayoutParams() as LinearLayout.LayoutParams).width = 0x0
        listView.setVisibility(View.GONE)
        readContainer.setVisibility(View.VISIBLE)
        val listFragment: BaseMessageListFragment? = mailListActivity.listFragment
        if (listFragment != null) {
            listFragment.updateFab()
        }
    }

    override fun onEvent(disposables: CompositeDisposable) {
    }

    override fun run() {
    }

    /**
     * 환경 설정 변경 시 300ms 후 처리를 예약합니다.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        // Nothing happens inside this callback itself; the DispatchLambda gets this manager and
        // the new configuration and runs on the main thread after 300 ms.
        AppExecutor.runMainDelayed(300L, DispatchLambda(22, this, configuration))
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Each start applies the layout again from the application's current configuration rather
        // than from a stored orientation.
        arrangeFragment(TableViewManager.currentOrientation())
    }
}
