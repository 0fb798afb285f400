/*
 * Describes one favicon rule; matchesDomain is true only for a non-empty domain that ends the
 * address.
 */
package app.favicon

data class FaviconModel(
    val type: String,
    val domain: String?,
    val email: String?,
    val subject: String?,
    val iconUrl: String?
) {

    fun matchesDomain(address: String?): Boolean {
        return domain != null && domain.length != 0 && address != null && address.endsWith(domain)
    }


}
