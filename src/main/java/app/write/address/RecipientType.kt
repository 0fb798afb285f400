package app.write.address

/**
 * The recipient field an address belongs to.
 */
enum class RecipientType {
    TO,
    CC,
    BCC
}
