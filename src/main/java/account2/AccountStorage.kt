/*
 * Keeps the last login account as one Gson JSON string in the SDK preferences, and every read and
 * write runs under one mutex. On first use, a background coroutine takes that lock and copies any
 * legacy account into the key. Reads that get the lock after it finishes see the migrated account.
 */
package account2

import androidx.core.content.edit
import kotlinx.coroutines.launch
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AccountStorage {
    private const val KEY_LAST_LOGIN_ACCOUNT = "last_login_account"

    private val preferences by lazy(LoginPrefsProvider.sdkPrefs)
    private val mutex = Mutex()

    init { // 기존 계정이 있다면 마이그레이션을 실행하여 최초 읽기시에 바로 읽을 수 있도록 처리.
        CoroutineScope(Dispatchers.IO).launch {
            mutex.withLock {
                LegacyAccountStore.loadLegacyAccount()?.let {
                    preferences.edit {
                        // If serialization fails, null is written, which loadAccount treats as no
                        // account.
                        putString(KEY_LAST_LOGIN_ACCOUNT, runCatching { Gson().toJson(it) }.getOrNull())
                    }
                }
            }
        }
    }

    suspend fun clearAccount() {
        mutex.withLock {
            preferences
                .edit {
                    remove(KEY_LAST_LOGIN_ACCOUNT)
                }
        }
    }

    suspend fun loadAccount(): CinnamonApi? {
        return mutex.withLock {
            // Blank or unparsable JSON yields null instead of throwing.
            return@withLock preferences.getString(KEY_LAST_LOGIN_ACCOUNT, null)
                .takeIf { it.isNullOrBlank().not() }
                ?.let { runCatching { Gson().fromJson(it, CinnamonApi::class.java) }.getOrNull() }
        }

    }

    suspend fun saveAccount(storage: CinnamonApi) {
        mutex.withLock {
            preferences.edit {
                putString(KEY_LAST_LOGIN_ACCOUNT, runCatching { Gson().toJson(storage) }.getOrNull())
            }
        }
    }
}
