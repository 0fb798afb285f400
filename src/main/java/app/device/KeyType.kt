package app.device

/**
 * The key seeds CipherManager tries, newest first: CURRENT is a random seed created once and kept
 * in the preferences, OLD_BRAZE a seed an older version kept there, V2 the android id, V3 and
 * DEVICE hex (MD5) seeds of the android id and of the fixed seed (stored data of these two is
 * hex, not Base64).
 */
enum class KeyType {
    CURRENT,
    OLD_BRAZE,
    V2,
    V3,
    DEVICE;

    /** The preference key a stored seed of this kind is kept under. */
    fun prefKey(): String = "key_seed_" + name.lowercase()
}
