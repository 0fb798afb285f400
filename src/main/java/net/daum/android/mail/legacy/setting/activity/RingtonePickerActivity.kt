/*
 * Shows the notification sound choices for one account in a RingtoneSettingAdapter and returns the
 * pick to the caller. The account comes from the accountId extra. Preview players kept in players
 * are stopped whenever the screen stops, and the shared NotificationSoundPlayer is released on
 * destroy. On back press, the adapter's selectedUri becomes an OK result, or the result is
 * cancelled when nothing is selected.
 */
package net.daum.android.mail.legacy.setting.activity

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle

import account.AccountManager2
import app.errors.SettingListAdapter
import app.folder.AppExecutor
import app.settings2.SettingBaseActivity

import dh.RingtoneItem
import dh.RingtonePickerCallback
import dh.RingtoneSettingAdapter

import java.util.concurrent.CopyOnWriteArrayList

import net.daum.android.mail.R

import qh.NotificationSoundPlayer

/**
 * 알림음 선택을 위한 Activity
 */
open class RingtonePickerActivity : SettingBaseActivity() {

    /**
     * A CopyOnWriteArrayList lets stopAllPlayers iterate over a snapshot while other threads add
     * entries.
     */
    val players = CopyOnWriteArrayList<RingtoneItem>()

    override fun getScreenTitle() = getString(R.string.setting_push_select_sound)

    override fun createAdapter(): SettingListAdapter? {
        val db = AccountManager2.instance
        // A missing extra reads as 0, and an unknown id leaves the screen with no adapter.
        val id = intent.getLongExtra("accountId", 0)
        val account = db.getAccountById(id) ?: return null

        return RingtoneSettingAdapter(this, this, account)
    }
    
    fun stopAllPlayers() {
        players.forEach {
            if (it.player.isPlaying) {
                it.player.stop()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {   // RingtonePicker를 ringtone과 volume 조절이 가능하도록 하기 위함
        super.onCreate(savedInstanceState)
        volumeControlStream = AudioManager.STREAM_NOTIFICATION
        AppExecutor.execute(RingtonePickerCallback(this, 0))
    }

    override fun onStop() {
        super.onStop()
        stopAllPlayers()
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationSoundPlayer.release()
    }

    /**
     * The cast relies on createAdapter having built a RingtoneSettingAdapter. The result is set
     * before the base back handling runs.
     */
    override fun handleOnBackPress() {
        val adapter: RingtoneSettingAdapter = settingAdapter as RingtoneSettingAdapter
        if (adapter.selectedUri != null) {
            val intent = Intent()
            intent.data = adapter.selectedUri
            setResult(Activity.RESULT_OK, intent)
        }
        else {
            setResult(Activity.RESULT_CANCELED)
        }
        super.handleOnBackPress()
    }
}
