/*
 * Unchecked exception whose message is the cipher transformation name, also kept in a private
 * field.
 */
package app.error

class AesCipherException : RuntimeException("AES/ECB/PKCS5Padding") {
    private val algorithm: String = "AES/ECB/PKCS5Padding"
}
