/*
 * One callable whose work is chosen by the mode given at construction. Mode 0 deletes the cache
 * subdirectories that the filter accepts, then each account's stored profile file cache path, and
 * returns Unit. Any other mode returns a new ImageLoader, which is how the lazy in ImageLoader
 * builds its single instance.
 */
package app.image

import app.folder.AppUtils
import app.folder.FileUtil
import app.mail.util.MailUtils
import app.storage.SharedPreferenceStore
import app.folder.IndexedFileFilter
import unnamed.CommonUtils
import java.io.File

internal class CacheClearer(private val mode: Int) : () -> Any {

    companion object {
        val CLEAR_CACHE = CacheClearer(0)
        val IMAGE_LOADER_FACTORY = CacheClearer(1)
    }

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                // listFiles returns null when the directory is missing or unreadable, so the safe
                // call then skips this deletion.
                AppUtils.getCacheDirectory().listFiles(IndexedFileFilter(5))?.forEach {
                    FileUtil.deleteRecursively(it, true)
                }

                val accountManager = MailUtils.getAccountManager()
                for (account in accountManager.getAccounts()) {
                    val sp = SharedPreferenceStore("")
                    // The path is looked up per account, and an absent or empty value leaves that
                    // account's files untouched.
                    val cachePath = sp.get(MailUtils.getApplicationInstance().applicationContext, "default", CommonUtils.concatStrLong("profile_file_cache_", account.id), "") as String?
                    if (!cachePath.isNullOrEmpty()) {
                        val file = File(cachePath)
                        if (file.exists()) {
                            FileUtil.deleteRecursively(file, true)
                        }
                    }
                }
                return Unit
            }
            else -> return ImageLoader()
        }
    }
}
