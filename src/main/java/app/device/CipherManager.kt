package app.device

import android.util.Base64
import app.error.AesCipherException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import app.ui.model.NotModifiedException
import app.view.animation.nullIfBlankTrimmed
import app.ui.Logger2

class CipherManager {

    companion object {
        val charset: Charset = Charset.defaultCharset()
        val lazyInstance: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, DeviceIdProvider.Companion.cipherManagerFactory)

        fun encryptCipher(cipherManager: CipherManager): Cipher? {
            return cipherManager.createCipher(1, cipherManager.secretKey)
        }
    }

    var cipherAlgorithm: String = "AES/ECB/PKCS5Padding"
    val keyProvider = CipherManager2
    val secretKey: SecretKeySpec? = tryOrNull { keyProvider.getKeySpec(KeyType.CURRENT) }

    // Runs the block and logs any failure under the "extension" tag, yielding null instead.
    private inline fun <T> tryOrNull(block: () -> T): T? {
        return try {
            block()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
    }

    fun encrypt(raw: String?): String? {
        val trimmed = raw.nullIfBlankTrimmed() ?: return null
        val cipher = createCipher(Cipher.ENCRYPT_MODE, secretKey) ?: return null
        return try {
            val encryptedBytes = cipher.doFinal(trimmed.toByteArray(Charsets.UTF_8)) // Encrypt
            val encryptedBase64Text = Base64.encode(encryptedBytes, Base64.DEFAULT)
            String(encryptedBase64Text, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            Logger2.error("CipherManager", "[cipher] encrypt fail", e)
            null
        }
    }

    fun encryptWrapped(raw: String?): String? {
        val trimmed = raw.nullIfBlankTrimmed() ?: return null
        val cipher = createCipher(Cipher.ENCRYPT_MODE, secretKey) ?: return null
        return try {
            val step1 = Base64.encode(trimmed.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
            val stepText = String(step1, StandardCharsets.UTF_8)
            val encryptedBytes = cipher.doFinal(stepText.toByteArray(Charsets.UTF_8))
            val encryptedBase64Text = Base64.encode(encryptedBytes, Base64.DEFAULT)
            String(encryptedBase64Text, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            Logger2.error("CipherManager", "[cipher] encrypt fail", e)
            null
        }
    }

    fun decrypt(base64Encrypted: String): String? {
        var lastException: Throwable? = null
        KeyType.values().forEach {
            val key = it
            var decodedBytes: ByteArray? = null
            if (key == KeyType.V3 || key == KeyType.DEVICE) {
                // These two kinds keep their data as hex text.
                decodedBytes = tryOrNull {
                    base64Encrypted.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                }
            } else {
                val raw = base64Encrypted.toByteArray(Charsets.UTF_8)
                decodedBytes = Base64.decode(raw, Base64.DEFAULT)
            }
            val secretKeySpec: SecretKeySpec? = keyProvider.getKeySpec(key)
            val k = if (secretKeySpec != null) {
                val cipher = createCipher(Cipher.DECRYPT_MODE, secretKeySpec)
                if (cipher != null) {
                    try {
                        val decryptedBytes = cipher.doFinal(decodedBytes)
                        return String(decryptedBytes, StandardCharsets.UTF_8)
                    } catch (e: Exception) {
                        lastException = e
                        Logger2.debug("CipherManager", "[cipher] decrypt $key fail ${e.localizedMessage}")
                    }
                    true
                } else {
                    null
                }
            } else {
                null
            }
            if (k == null) Logger2.debug("CipherManager", "[cipher] decrypt $key invalid secretKey")
        }
        lastException?.let {
            Logger2.error("CipherManager", "[cipher] decrypt all fail", it)
        }
        return null
    }

    fun createCipher(mode: Int, key: SecretKeySpec?): Cipher? {
        if (key == null) return null
        return try {
            var c = tryOrNull { Cipher.getInstance(cipherAlgorithm).apply { init(mode, key) } }
            if (c == null) {
                Logger2.error("CipherManager", "[cipher] fail to get cipher $mode", AesCipherException())
                // Fall back to plain "AES".
                cipherAlgorithm = "AES"
                c = tryOrNull { Cipher.getInstance(cipherAlgorithm) }?.apply {
                    init(mode, key)
                }
            }
            c
        } catch (e: Exception) {
            Logger2.error("CipherManager", "[cipher] ${e.message} mode:$mode", e)
            null
        }
    }
}
