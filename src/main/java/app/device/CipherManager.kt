/*
 * Encrypts and decrypts strings with AES, using keys derived from the seed kinds listed in
 * KeyType. Each instance builds its encryption key once, from the CURRENT seed. That seed is read
 * from preferences or, when absent, created as a random UUID and saved. encrypt and encryptWrapped
 * both use that key and emit Base64 text. decrypt instead tries KeyType values in declaration
 * order, decoding the input as Base64 or hex depending on the type, and returns the first text
 * that decrypts without error; createCipher is the shared step that turns a mode and key into an
 * initialized Cipher.
 */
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
import app.ui.LogHelper
import android.os.Build
import android.util.Log
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import java.security.MessageDigest
import java.util.UUID
import net.daum.android.mail.MailApplication

class CipherManager {

    companion object {
        val charset: Charset = Charset.defaultCharset()
        /**
         * Built at most once, under a lock, by the factory on the first read of value.
         */
        val lazyInstance: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, DeviceIdProvider.Companion.cipherManagerFactory)

        /**
         * Mode 1 is Cipher.ENCRYPT_MODE, so this gives an encrypting cipher for the instance's
         * CURRENT key, or null when that key could not be built.
         */
        fun encryptCipher(cipherManager: CipherManager): Cipher? {
            return cipherManager.createCipher(1, cipherManager.secretKey)
        }

        private const val TAG = "CipherManager"

        @JvmField
        val deviceKey: String = "xxxx" + Build.PRODUCT + "SECRET_PLACEHOLDER"

        /**
         * Each lazy is resolved on its first read of value and then reused: androidId by the V2
         * and V3 keys, fixedSeed by the DEVICE key.
         */
        @JvmField
        val androidId = lazy(DeviceIdProvider.androidIdProvider::resolveId)

        @JvmField
        val fixedSeed = lazy(DeviceIdProvider.macAddressProvider::resolveId)

        /**
         * Each digest byte is formatted as two lowercase hex digits, so a 16-byte MD5 digest
         * always gives a 32-character string; any failure is logged and yields null.
         */
        @JvmStatic
        fun md5Hex(input: String): String? {
            return try {
                val messageDigest = MessageDigest.getInstance("MD5")
                val md5Bytes = messageDigest.digest(input.toByteArray(Charsets.UTF_8))
                md5Bytes.joinToString("") { "%02x".format(it) }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
        }

        @JvmStatic
        fun getKeySpec(type: KeyType): SecretKeySpec? {
            val seed = when (type) {
                KeyType.CURRENT -> {
                    var key = PreferenceUtils.getString(MailUtils.getApplicationInstance(), type.prefKey(), "")
                    // An empty stored seed means none was saved yet; the new UUID is written back
                    // so later instances derive the same key.
                    if (key.isEmpty()) {
                        Logger2.printLog(Log.VERBOSE, TAG, "[cipher] $type generate new key-seed")
                        key = UUID.randomUUID().toString()
                        val currentKeySeed = PreferenceUtils.getString(MailUtils.getApplicationInstance(), KeyType.CURRENT.prefKey(), "")
                        if (key != currentKeySeed) {
                            if (MailApplication.debugForceLog) {
                                Logger2.printLog(Log.VERBOSE, TAG, "[cipher] save current key-seed")
                            }
                            PreferenceUtils.putString(MailUtils.getApplicationInstance(), KeyType.CURRENT.prefKey(), key)
                        }
                    }
                    key
                }
                // If nothing is stored this is an empty seed, for which deriveKeyBytes returns
                // null, so decrypt skips this type.
                KeyType.OLD_BRAZE -> PreferenceUtils.getString(MailUtils.getApplicationInstance(), type.prefKey(), "")
                KeyType.V2 -> androidId.value
                KeyType.V3 -> {
                    // The 32 hex characters become 32 bytes, so V3 and DEVICE yield 256-bit AES
                    // keys, unlike the 16-byte keys from deriveKeyBytes.
                    val seedBytes = md5Hex(androidId.value)?.toByteArray(Charsets.UTF_8)
                    return seedBytes?.let { SecretKeySpec(it, "AES") }
                }
                KeyType.DEVICE -> {
                    val fixedSeedBytes = md5Hex(fixedSeed.value)?.toByteArray(Charsets.UTF_8)
                    return fixedSeedBytes?.let { SecretKeySpec(it, "AES") }
                }
            }

            return deriveKeyBytes(seed)?.let { SecretKeySpec(it, "AES") }
        }

        // base64(seed) + seed 의 2..18 구간을 마스크와 XOR 하여 16바이트 키를 만든다.
        @JvmStatic
        fun deriveKeyBytes(seed: String): ByteArray? {
            // URL_SAFE without NO_WRAP also appends a newline to the encoded text.
            val encodedSeed = String(Base64.encode(seed.toByteArray(Charsets.UTF_8), Base64.URL_SAFE), Charsets.UTF_8)
            val merged = encodedSeed + seed
            // Short seeds are rejected: "abc" encodes to "YWJj" plus a newline, and merged is then
            // 8 characters, so the result is null.
            if (merged.isEmpty() || merged.length <= 20) return null
            // For a 36-character UUID seed, the encoding is 48 characters plus a newline, so
            // characters 2 to 17 are all Base64 letters and give exactly 16 key bytes.
            val substring = merged.substring(2, 18)
            val seedBytes = substring.toByteArray(Charsets.UTF_8)
            val mask = "MASK_PLACEHOLDER".toByteArray(Charsets.UTF_8)
            val keyBytes = ByteArray(16)
            for (index in seedBytes.indices) {
                keyBytes[index] = (seedBytes[index].toInt() xor mask[index].toInt()).toByte()
            }
            return keyBytes
        }
    }

    var cipherAlgorithm: String = "AES/ECB/PKCS5Padding"
    /**
     * Computed once per instance; if it is null, encrypt and encryptWrapped always return null.
     */
    val secretKey: SecretKeySpec? = tryOrNull { getKeySpec(KeyType.CURRENT) }

    // Runs the block and logs any failure under the "extension" tag, yielding null instead.
    private inline fun <T> tryOrNull(block: () -> T): T? {
        return try {
            block()
        } catch (e: Throwable) {
            // NotModifiedException is logged with its message only, at debug level; anything else
            // is logged as an error with its stack trace.
            if (e is NotModifiedException) {
                Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
    }

    fun encrypt(raw: String?): String? {
        // Input for which nullIfBlankTrimmed yields null is never encrypted.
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
            // The plaintext is Base64-encoded before encryption, so decrypt returns that Base64
            // text and the caller must decode it once more.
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
        // Because forEach is inline, the return inside the loop ends decrypt at the first key that
        // decrypts without throwing.
        KeyType.values().forEach {
            val key = it
            var decodedBytes: ByteArray? = null
            if (key == KeyType.V3 || key == KeyType.DEVICE) {
                // These two kinds keep their data as hex text.
                decodedBytes = tryOrNull {
                    // For example, "0aff" becomes the bytes 10 and -1; malformed hex leaves
                    // decodedBytes null, and doFinal then fails and is recorded like any other
                    // failure.
                    base64Encrypted.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                }
            } else {
                val raw = base64Encrypted.toByteArray(Charsets.UTF_8)
                decodedBytes = Base64.decode(raw, Base64.DEFAULT)
            }
            // For CURRENT this may create and save a new seed if none is stored yet.
            val secretKeySpec: SecretKeySpec? = getKeySpec(key)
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
                    // true only marks that a cipher was tried; a null result means the key or
                    // cipher could not be built.
                    true
                } else {
                    null
                }
            } else {
                null
            }
            if (k == null) Logger2.debug("CipherManager", "[cipher] decrypt $key invalid secretKey")
        }
        // Only the last failure is logged as an error, after every key type has been tried.
        lastException?.let {
            Logger2.error("CipherManager", "[cipher] decrypt all fail", it)
        }
        return null
    }

    fun createCipher(mode: Int, key: SecretKeySpec?): Cipher? {
        if (key == null) return null
        return try {
            // Both getInstance and init run inside tryOrNull, so a bad algorithm or a key of the
            // wrong size gives null here instead of throwing.
            var c = tryOrNull { Cipher.getInstance(cipherAlgorithm).apply { init(mode, key) } }
            if (c == null) {
                Logger2.error("CipherManager", "[cipher] fail to get cipher $mode", AesCipherException())
                // Fall back to plain "AES".
                cipherAlgorithm = "AES"
                // Here init runs outside tryOrNull, so its failure reaches the outer catch and the
                // result is null.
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
