package about

import app.update.UpdateManager
import app.base.BaseAppCompatActivity

/**
 * Function object that forwards the activity and flag to UpdateManager.openMarketPage.
 */
internal object GoPlayStoreReference : (BaseAppCompatActivity, Boolean) -> Unit {
    override fun invoke(activity: BaseAppCompatActivity, require4Part: Boolean) {
        UpdateManager.openMarketPage(activity, require4Part)
    }
}
