/*
 * Handles a pick in the Cinnamon base URL dialogs, chosen by type, then rebuilds the adapter's API
 * clients and redraws its list. Types 0 and 1 store the picked Kakao URL index through EnvManager,
 * and type 1 also reruns the app info update before redrawing. Any other type stores or removes
 * the Daum index under the "cinnamonBaseUrlDev" preference. SettingItemClickListener opens these
 * dialogs with type 0 for Kakao and type 2 for Daum.
 */
package app.account.actions

import android.content.DialogInterface
import app.folder.AppExecutor
import net.daum.android.mail.command.cinnamon.api.ApiWrapper
import app.preference.PreferenceUtils
import app.mail.util2.MailUtils
import app.update.EnvManager
import cinnamon.api.CinnamonClient
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo

class ChoiceClickListener(val adapter: SettingsAdapter, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                // the "with phase" entry is stored as -1 instead of its index
                if(CinnamonClient.kakaoUrls[which] == "with phase") EnvManager.getInstance().setKakaoCinnamonBaseUrlDevCode(-1)
                else EnvManager.getInstance().setKakaoCinnamonBaseUrlDevCode(which)
                adapter.resetApiClients()
                adapter.notifyDataSetChanged()
            }
            1 -> {
                if(CinnamonClient.kakaoUrls[which] == "with phase") EnvManager.getInstance().setKakaoCinnamonBaseUrlDevCode(-1)
                else EnvManager.getInstance().setKakaoCinnamonBaseUrlDevCode(which)
                // The stored last-modified value is blanked before AppInfo.updateAppInfo is
                // created. Types 0 and 1 both look up the picked entry in kakaoUrls.
                ApiWrapper.putPreference("appInfoLastModified", "")
                var appInfoUpdate = AppInfo.updateAppInfo()
                // After the update completes or fails, the API clients are made again and the list
                // redrawn on the main thread, as the other two choices do at once.
                var completable = appInfoUpdate.doAfterTerminate {
                    AppExecutor.runOnMain {
                        adapter.resetApiClients()
                        adapter.notifyDataSetChanged()
                    }
                }
                MailUtils.subscribeCompletableWithLog(completable, "")
            }
            else -> {
                // Removing the key, rather than storing an index, makes SettingItemClickListener
                // preselect entry 5 the next time the Daum dialog opens, since it checks
                // containsKey first.
                if(CinnamonClient.daumUrls[which] == "with phase") {
                    PreferenceUtils.remove(EnvManager.getInstance().application!!, "default", "cinnamonBaseUrlDev")
                } else {
                    val application = EnvManager.getInstance().application!!
                    if(which == -1) PreferenceUtils.remove(application, "default", "cinnamonBaseUrlDev")
                    else PreferenceUtils.putInt(application, which, "default", "cinnamonBaseUrlDev")
                }
                adapter.resetApiClients()
                adapter.notifyDataSetChanged()
            }
        }
    }

}
