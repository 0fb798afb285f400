/*
 * Builds bitmap avatars for accounts and starts the dynamic shortcut refresh on a background
 * coroutine. createAccountAvatar tries the profile image first and falls back to a letter avatar.
 * addSafely lets a list be filled while skipping items whose producer throws.
 */
package app.update

import android.util.Log
import app.ui.LogHelper
import android.content.Context
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import app.mail.util4.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import kotlinx.coroutines.launch
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import profile.extract.ProfileExtractRequestModel
import kotlinx.coroutines.Dispatchers

fun createAccountAvatar(context: Context, account: Account): Bitmap {
    val request = ProfileExtractRequestModel(
        email = account.email,
        name = account.displayName,
    )

    // 프로필 이미지를 가져오지 못하면 글자 아바타를 만든다
    val loaded: Bitmap? = try {
        val single = MailUtils.loadProfileImage(context, request)
        // blockingGet waits on the calling thread. Any error ends in the letter avatar below.
        single.blockingGet()
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }

    val file: Bitmap = loaded ?: MailUtils.createLetterAvatar(context, request)

    // Returns a new immutable bitmap in the same config as the loaded or generated one.
    return file.copy(file.config!!, false)
}

/**
 * If function throws, the error is logged and nothing is added, so the list just has one item
 * fewer.
 */
inline fun <T> MutableList<T>.addSafely(function: () -> T) {
    try {
        add(function())
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }
}

fun updateDynamicShortcuts(ctx: Context?) {
    // A null context returns without logging or scheduling anything.
    ctx ?: return

    Logger2.printLog(Log.INFO, "DynamicShortcutFactory", "dynamic shortcut set")

    val manager: ShortcutManager? = ctx.getSystemService(ShortcutManager::class.java)

    // The shortcuts (write, the default account's inbox, the other accounts) are built off the
    // main thread by DynamicShortcutUpdater. With a null manager nothing is published.
    MailApplication.appScope.launch(Dispatchers.IO) {
        // The work runs in the overload that takes the manager and the context.
        manager?.let { updateDynamicShortcuts(it, ctx) }
    }
}
