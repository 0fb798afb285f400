package app.account.actions

import com.bumptech.glide.Glide

/**
 * Both branches make the same call on Glide for adapter.context.
 */
class GlideCacheClearTask(val adapter: SettingsAdapter, val type: Int) : Runnable {
    override fun run() {
        when(type){
            0 ->{
                Glide.get(adapter.context).a()
            }
            else ->{
                Glide.get(adapter.context).a()
            }
        }
    }

}
