package app.mail.sync5

/**
 * The address database's third DAO (SENT_ADDRESS), as the generated database wires it: the
 * database it queries, the adapter that inserts its rows and its two shared statements. kind is
 * the variant the database built (0).
 */
class SentAddressDao(val kind: Int) {
    @JvmField
    var database: Any? = null

    @JvmField
    var insertAdapter: Any? = null

    @JvmField
    var firstStatement: Any? = null

    @JvmField
    var secondStatement: Any? = null
}
