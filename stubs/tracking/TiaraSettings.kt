// Stand-in for the Tiara analytics SDK (its settings); the SDK is not served, nothing is sent.
package tracking

class TiaraSettings {
    var name: String? = null
    var cookieDomains: Array<String>? = null
}
