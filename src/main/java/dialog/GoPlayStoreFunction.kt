package dialog

import app.base.BaseActivity
import app.update.UpdateManager
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A reference to UpdateManager.openMarketPage. Both KIND values make the same call, and a null
 * argument throws NullPointerException.
 */
class GoPlayStoreFunction(val KIND:Int) : FunctionReferenceImpl(2, UpdateManager, UpdateManager::class.java, "openMarketPage", "openMarketPage(Lapp/base/BaseActivity;Z)V", 0), Function2<BaseActivity?, Boolean?, Any?> {
    override fun invoke(callerActivity: BaseActivity?, appUpdateOnly: Boolean?): Any? = when (KIND) {
        0 -> {
            (receiver as UpdateManager).openMarketPage(callerActivity!!, appUpdateOnly!!)
            Unit
        }
        else -> {
            (receiver as UpdateManager).openMarketPage(callerActivity!!, appUpdateOnly!!)
            Unit
        }
    }
}
