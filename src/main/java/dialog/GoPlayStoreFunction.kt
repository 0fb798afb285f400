package dialog

import app.base.BaseAppCompatActivity
import app.update.UpdateManager
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A reference to UpdateManager.goPlayStore. Both KIND values make the same call, and a null
 * argument throws NullPointerException.
 */
class GoPlayStoreFunction(val KIND:Int) : FunctionReferenceImpl(2, UpdateManager, UpdateManager::class.java, "goPlayStore", "goPlayStore(Lnet/daum/android/mail/common/base/activity/BaseAppCompatActivity;Z)V", 0), Function2<BaseAppCompatActivity?, Boolean?, Unit?> {
    override fun invoke(pa: BaseAppCompatActivity?, p1: Boolean?): Unit? = when (KIND) {
        0 -> {
            (receiver as UpdateManager).goPlayStore(pa!!, p1!!)
            Unit
        }
        else -> {
            (receiver as UpdateManager).goPlayStore(pa!!, p1!!)
            Unit
        }
    }
}
