package app.account.actions

import com.bumptech.glide.Glide

/**
 * Both branches clear Glide's disk cache for adapter.context (run off the main thread; the
 * memory cache is cleared by the caller).
 */
class GlideCacheClearTask(val adapter: SettingsAdapter, val type: Int) : Runnable {
    override fun run() {
        when(type){
            0 ->{
                Glide.get(adapter.context).clearDiskCache()
            }
            else ->{
                Glide.get(adapter.context).clearDiskCache()
            }
        }
    }

}
