package app.mime

import java.util.Hashtable

/**
 * A parsed MIME content type (MediaContentHelper.parseContentType): the primary type and subtype
 * in lower case and the ";"-separated parameters by lower-case attribute name. All stay null when
 * nothing was parsed.
 */
class ContentType {
    var primaryType: String? = null
    var subType: String? = null
    var parameters: Hashtable<String, String>? = null
    var extraParameters: Hashtable<String, String>? = null
}
