/*
 * Wraps one untyped delegate and exposes unrelated operations that each cast it to the type they
 * need, such as a WebView provider factory, an insets builder, a signature reader, a gesture
 * detector, nested maps of float arrays or an action menu view. The constructor used decides the
 * delegate, sometimes choosing a class by Build.VERSION.SDK_INT. Only methods that match that
 * delegate work, and any other cast throws ClassCastException. A volatile companion field can hold
 * one shared instance.
 */
package app.compat

import accessibility.ViewCommand
import android.content.ClipData
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Build
import android.util.SparseArray
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import app.actionbar.FontProviderLookup
import app.actionbar.FontRequestInfo
import app.runnable.FontInfoEntry
import app.view.ContentBuilderApi31
import app.view.ContentBuilderLegacy
import app.view.InsetsBuilderApi29
import app.view.InsetsBuilderApi30
import app.view.InsetsBuilderBase
import app.view.InsetsBuilderLegacy
import app.view.ViewCompatHook
import app.view.WindowInsetsWrapper
import app.walkthrough.WalkthroughScreen
import converter.ConverterDelegate
import emoji.SignatureReader
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import popup.MenuCallback
import popup.MenuModel
import typeface.FontStyleReader
import util.UiHelper
import webview.ProviderFactory

open class CompatWrapper : MenuCallback, FontProviderLookup, FontStyleReader, ViewCompatHook, ViewCommand, ProviderFactory {

    /**
     * Left null by the no-argument constructor; it is public and mutable, so replacing it changes
     * which methods will work.
     */
    @JvmField
    var delegate: Any? = null

    final override fun getSupportedFeatures(): Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    fun getFactoryDelegate(): WindowInsetsWrapper {
        return (delegate as InsetsBuilderBase).build()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun buildFontRequest(info: ProviderInfo, manager: PackageManager): FontRequestInfo {
        val authority = info.authority
        val packageName = info.packageName
        val signatures = (delegate as SignatureReader).getSigningSignatures(manager, packageName)
        val signatureSets = ArrayList<ByteArray>()
        for (signature in signatures) {
            signatureSets.add(signature.toByteArray())
        }
        val certificates: List<List<ByteArray>> = Collections.singletonList(signatureSets)
        return FontRequestInfo(authority, packageName, "emojicompat-emoji-font", certificates)
    }

    /**
     * The index is one before the current page, so page 3 gives 2 and page 0 gives -1; c runs only
     * when s is true, and the result is true either way.
     */
    final override fun perform(view: View): Boolean {
        val pager = view as ViewPager2
        val screen = delegate as WalkthroughScreen
        val index = pager.currentItem - 1
        val target = screen.pager
        if (target.s) {
            target.c(index, true)
        }
        return true
    }

    fun getConverterDelegate(): ConverterDelegate {
        return delegate as ConverterDelegate
    }

    @Suppress("UNCHECKED_CAST")
    fun getFloatValue(key: Any?, key2: String?): Float {
        val values = delegate as HashMap<Any?, HashMap<String?, FloatArray?>?>
        if (!values.containsKey(key)) {
            return Float.NaN
        }
        val node: HashMap<String?, FloatArray?>? = values[key]
        if (node != null && node.containsKey(key2)) {
            val value = node[key2]
            return if (value == null) {
                Float.NaN
            } else if (value.size > 0) {
                value[0]
            } else {
                Float.NaN
            }
        }
        return Float.NaN
    }

    fun disableLongPress() {
        (delegate as GestureDetector).setIsLongpressEnabled(false)

    }

    final override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return UiHelper.createProxy(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface
    }

    constructor(delegate: Any?) {
        this.delegate = delegate
    }
    constructor(data: ClipData, index: Int) {
        // SDK 31 or higher selects ContentBuilderApi31 and anything lower selects
        // ContentBuilderLegacy, both with the same clip and index.
        if (Build.VERSION.SDK_INT >= 31) {
            delegate = ContentBuilderApi31(data, index)
        } else {
            delegate = ContentBuilderLegacy(data, index)
        }
    }
    constructor(scope: WindowInsetsWrapper){
        // Checks run from the newest level down: SDK 30 and above gets Api30, exactly 29 gets
        // Api29, and older levels get Legacy.
        if (Build.VERSION.SDK_INT >= 30) {
            delegate = InsetsBuilderApi30(scope)
        } else if (Build.VERSION.SDK_INT >= 29) {
            delegate = InsetsBuilderApi29(scope)
        } else {
            delegate = InsetsBuilderLegacy(scope)
        }
    }
    constructor(workDatabase: WorkDatabase) {
        delegate = workDatabase
    }
    constructor(view: View) {
        delegate = view
    }
    /**
     * kind 9 gives a SparseArray with initial capacity size; any other kind gives an AtomicInteger
     * starting at size, so (5, 2) holds 5.
     */
    constructor(size: Int, kind: Int) : this(
        if(kind==9) SparseArray<Any>(size) else AtomicInteger(
            size
        )
    )
    /**
     * Codes 1, 10, 13 and 20 select an ArrayDeque, a ConverterDelegate, a HashMap or an
     * SDK-matched insets builder; any other code, such as 5, gives a HashSet.
     */
    constructor(type: Int) {
        if (type == 1){
            delegate= ArrayDeque<Any?>()
        } else if (type == 10){
            delegate = ConverterDelegate()
        }else if (type == 13){
            delegate = HashMap<Any?, Any?>()
        } else if (type == 20){
            delegate = if(Build.VERSION.SDK_INT >= 30){
                InsetsBuilderApi30()
            } else if (Build.VERSION.SDK_INT >= 29) {
                InsetsBuilderApi29()
            } else {
                InsetsBuilderLegacy()
            }

        }else{
            delegate = HashSet<Any?>()
        }
    }
    constructor() {

    }
    final override fun onMenuModeChange(menu: MenuModel) {
        val menuPresenterCallback = (delegate as ActionMenuView).w
        menuPresenterCallback?.onMenuModeChange(menu)

    }

    /**
     * getWeight and isItalic ignore the delegate and read from the FontInfoEntry argument.
     */
    final override fun getWeight(value: Any): Int {
        return (value as FontInfoEntry).weight
    }

    /**
     * Passes the item to R of the Toolbar held by the CompatWrapper in B, and is true only when
     * that call returns true; a null B gives false.
     */
    final override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val menuView = delegate as ActionMenuView
        if (menuView.B != null) {
            val listener = menuView.B as CompatWrapper
            if ((listener.delegate as Toolbar).R.onMenuItemSelected(item)) {
                return true
            }
        }

        return false
    }

    final override fun isItalic(value: Any): Boolean {
        return (value as FontInfoEntry).italic
    }

    companion object {
        /**
         * Volatile, so a write on one thread is seen by reads on others.
         */
        @Volatile
        @JvmField
        var instance: CompatWrapper? = null
    }
}
