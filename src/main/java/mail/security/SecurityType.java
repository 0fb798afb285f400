/*
 * Connection security modes, each carrying the lowercase string held in value.
 */
package mail.security;

public enum SecurityType {
    SSL("ssl"),
    TLS("tls"),
    OAUTH2("oauth2"),
    NORMAL("normal");

    public final String value;

    SecurityType(String value) {
        this.value = value;
    }
}
