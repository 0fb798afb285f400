/*
 * Ties a view's model binding to a lifecycle: activity views bind at every start and unbind at
 * stop, while fragment views bind once at create and unbind at destroy. The init block posts
 * registration to the main thread, adding the view as a lifecycle observer and, for fragment
 * views, as fragment callbacks on the activity's fragment manager. Binding calls bindViewModel and
 * then onEvent with one shared CompositeDisposable. Unbinding calls onRelease and clears that bag
 * so it can be reused, and onDestroy disposes it for good.
 */
package net.daum.android.mail.common.base.arch.mvvm

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.LifecycleHook
import app.lifecycle.RunTiming
import io.reactivex.disposables.CompositeDisposable
import app.folder.AppExecutor
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import app.base.BaseAppThemeScreenActivity
import mail.read.ReadFragment
import app.fragment.BaseFragment

/**
 * Being private, this constructor is reached only through the two constructors below, which fix
 * the lifecycle and bind timing together.
 */
abstract class BaseView private constructor(
    val baseActivity: BaseAppThemeScreenActivity,
    open val fragment: BaseFragment?,
    val lifecycle: Lifecycle,
    val bindTiming: RunTiming
) : FragmentManager.FragmentLifecycleCallbacks(), LifecycleHook, DefaultLifecycleObserver {
    constructor(
        activity: BaseAppThemeScreenActivity
    ) : this(activity, null, activity.lifecycle, RunTiming.WHEN_ON_START)

    /**
     * The cast throws if the fragment's activity is null or not a BaseAppThemeScreenActivity, so
     * the fragment must be attached when the view is built.
     */
    constructor(
        fragment: BaseFragment
    ) : this(fragment.activity as BaseAppThemeScreenActivity, fragment, fragment.lifecycle, RunTiming.WHEN_ON_ACTIVITY_CREATED)

    /** The context the view works in: its activity. */
    val viewContext: Context
        get() = baseActivity

    private val disposables = CompositeDisposable()

    /** The view's subscription bag: cleared when the view unbinds, disposed when it is destroyed. */
    val viewDisposables: CompositeDisposable
        get() = disposables

    /**
     * Set in onCreate, and reset in both onStop and onDestroy.
     */
    var created = false
        private set

    init {
        // Observers are registered on the main thread once construction has finished.
        AppExecutor.runMainPosted {
            // Because registration is posted, a lifecycle already past CREATED replays the missed
            // events to this observer when it is added.
            lifecycle.addObserver(this)
            fragment?.let {
                // The false flag makes the callbacks non-recursive, so only fragments held
                // directly by the activity's manager are reported.
                baseActivity.supportFragmentManager.registerFragmentLifecycleCallbacks(this, false)
            }
        }
    }

    abstract fun bindViewModel()

    /**
     * Subscribes the view to its view model; every subscription goes into disposables, which are
     * cleared when the view unbinds.
     */
    override fun onEvent(disposables: CompositeDisposable) {
    }

    /** The plain step of the hook; views that need it override it. */
    override fun run() {
    }

    /** Runs once the view's lifecycle is created, before it is bound. */
    open fun onViewCreated() {
    }

    /** Releases what bindViewModel set up. */
    open fun onRelease() {
    }

    /**
     * bindViewModel runs first, then onEvent adds its subscriptions to the shared bag.
     */
    private fun bind() {
        bindViewModel()
        onEvent(disposables)
    }

    /**
     * Only calls onRelease; the callers in this class clear the disposables themselves right
     * after.
     */
    fun unbindViewModel() {
        onRelease()
    }

    private fun getLogTag(): String {
        // Only a ReadFragment host adds a prefix; every other view repeats the fixed tag.
        return (fragment as? ReadFragment)?.logPrefix ?: "[baseview]"
    }

    private fun getViewContextLogPrefix(): String {
        return "[baseview]${getLogTag()} ${this::class.simpleName}"
    }

    open fun onRestart() {
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onRestart")
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onCreate")
        created = true
        onViewCreated()
        runIfActive {
            // Only fragment views bind here; activity views wait for onStart.
            if (bindTiming == RunTiming.WHEN_ON_ACTIVITY_CREATED) {
                bind()
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onPause")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Fragment views unbind here, matching their bind in onCreate.
        if (bindTiming == RunTiming.WHEN_ON_ACTIVITY_CREATED) {
            Logger2.verbose("BaseView", "${getViewContextLogPrefix()} unbindViewModel at onDestory")
            unbindViewModel()
            disposables.clear()
        }
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onDestroy")
        fragment?.let {
            baseActivity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
        }
        baseActivity.lifecycle.removeObserver(this)
        baseActivity.views.remove(this)
        // After dispose, anything later added to the bag is disposed at once.
        disposables.dispose()
        created = false
    }

    override fun onStart(owner: LifecycleOwner) {
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onStart")
        runIfActive {
            if (bindTiming == RunTiming.WHEN_ON_START) {
                bind()
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onStop")
        // Activity views unbind at every stop and bind again at the next start, so the bag is
        // cleared rather than disposed.
        if (bindTiming == RunTiming.WHEN_ON_START) {
            Logger2.verbose("BaseView", "${getLogTag()} ${this::class.simpleName} unbindViewModel at onStop")
            unbindViewModel()
            disposables.clear()
        }
        created = false
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, childFragment: Fragment) {
        Logger2.verbose("BaseView", "${getViewContextLogPrefix()} onFragmentViewDestroyed")
        // Callbacks arrive for every fragment on the manager, so only this view's own fragment
        // detaches it.
        if (childFragment == fragment) {
            baseActivity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
            fragment?.baseViews?.remove(this)
        }
    }

    // Runs the action only while the fragment and the activity are still alive.
    fun runIfActive(action: () -> Unit) {
        // For activity views the fragment is null, so both fragment checks pass and only the
        // activity state decides.
        if (fragment?.isDetached == true) {
            return
        }
        if (fragment?.isRemoving == true) {
            return
        }
        if (baseActivity.isDestroyed) return
        if (baseActivity.isFinishing) return

        action.invoke()
    }

    val appContext: Context
        get() = baseActivity.applicationContext ?: MailApplication.getInstance().applicationContext

    fun getStringById(resId: Int): String = baseActivity.getString(resId)
}
