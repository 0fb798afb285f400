package app.update

import app.ui.LogHelper
import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import app.coroutines.BlockingSubscriber
import app.mail.util4.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import net.daum.android.mail.BuildConfig
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import profile.extract.ProfileExtractRequestModel
import kotlinx.coroutines.Dispatchers

/**
 * Returns the profile image, or a letter avatar built from the same email and name when loading
 * throws or gives null.
 */
fun createAccountAvatar(context: Context, account: Account): Bitmap {
    val request = ProfileExtractRequestModel(
        email = account.email,
        name = account.displayName,
    )

    // 프로필 이미지를 가져오지 못하면 글자 아바타를 만든다
    val loaded: Bitmap? = try {
        val single = MailUtils.loadProfileImage(context, request)
        // Blocks the calling thread until the profile image single delivers its one result.
        val subscriber = BlockingSubscriber(1)
        single.subscribe(subscriber)
        subscriber.blockingGet() as Bitmap?
    } catch (e: Throwable) {
        // NotModifiedException is only logged as a message and every other throwable as an error;
        // both fall back to the letter avatar.
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }

    val file: Bitmap = loaded ?: MailUtils.createLetterAvatar(context, request)

    // The returned bitmap is an immutable copy with the same config, whichever source produced it.
    return file.copy(file.config!!, false)
}

/**
 * A block that throws is logged and adds nothing, so one failing shortcut does not stop the ones
 * after it.
 */
inline fun <T> MutableList<T>.addSafely(function: () -> T) {
    try {
        add(function())
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }
}

fun updateDynamicShortcuts(ctx: Context?) {
    // A null context does nothing, not even the log line.
    ctx ?: return

    Logger2.printLog(4, "DynamicShortcutFactory", "dynamic shortcut set")

    val manager: ShortcutManager? = ctx.getSystemService(ShortcutManager::class.java)

    MailApplication.appScope.launch(Dispatchers.IO) {
        // prepare assets
        val lw: Int =
            ctx.resources.getDimension(R.dimen.shortcut_drawable_size).roundToInt()

        val profileInfos: MutableList<ProfileInfo> = mutableListOf()

        // Contact profiles load only while the password lock is off; a failure leaves the list
        // empty, so no contact shortcut is added.
        runCatching {
            if (EnvManager.getInstance().isPasswordEnabled.not()) {
                profileInfos.addAll(loadShortcutProfile())
            }
        }.apply {
            onSuccess {
                Logger2.printLog(Logger2.DEB, "dynamic shortcut loaded", "${profileInfos.size} count")
            }
            onFailure {
                if (BuildConfig.DEBUG) {
                    it.printStackTrace()
                }
            }
        }

        val shortcuts: ArrayList<Any?> =
            arrayListOf<Any?>(HomeShortcutFactory.open(ctx)).also {
                if (!AccountUtils.isLockOn()) it.addSafely {
                    DynamicShortcutFactory(ctx, manager).getComposeShortcut(
                        lw
                    )
                }

                it.addSafely {
                    DynamicShortcutFactory(ctx, manager).getWriteShortcutInfo(
                        IntentFactory.CinnamonTab.INBOX,
                        lw,
                        "search",
                        R.string.viewType_badged
                    )
                }
                if (!AccountUtils.isLockOn()) {
                    it.addSafely {
                        DynamicShortcutFactory(ctx, manager).getWriteShortcutInfo(
                            IntentFactory.CinnamonTab.TODO,
                            lw,
                            "shortcut",
                            R.drawable.shortcut_new_todo_tablet
                        )
                    }

                    it.addSafely {
                        DynamicShortcutFactory(ctx, manager).getWriteShortcutInfo(
                            IntentFactory.CinnamonTab.NOTE,
                            lw,
                            "shortcut",
                            R.drawable.shortcut_new_note_tablet
                        )
                    }
                }
            }

        shortcuts.apply {
            if (profileInfos.isEmpty().not()) {
                runCatching {
                    shortcuts.add(createContactShortcutInfo(ctx, profileInfos))
                }.onFailure {
                    if (BuildConfig.DEBUG) {
                        Logger2.error("ContactShortcut", "ContactFactory error", it)
                    }
                }
            }
        }

        // Elements may be built infos or builders; a null or any other type fails the cast inside
        // the coroutine. With a null manager nothing is published.
        manager?.dynamicShortcuts = mutableListOf<ShortcutInfo>().also {
            shortcuts.forEach { ob ->
                it += when (ob) {
                    is ShortcutInfo -> ob
                    is ShortcutInfo.Builder -> ob.build()
                    else -> ob as ShortcutInfo
                }
            }
        }
    }
}
