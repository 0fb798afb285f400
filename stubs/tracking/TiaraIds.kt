// Stand-in for the Tiara analytics SDK (session ids); the SDK is not served, nothing is sent.
package tracking

class TiaraIds(val tsid: String, val suid: String, val isuid: String)
