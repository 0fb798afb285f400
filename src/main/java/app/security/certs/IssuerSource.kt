package app.security.certs

import java.security.cert.X509Certificate

/**
 * Finds the trusted CA certificate that issued a certificate (its subject is the certificate's
 * issuer and its key verifies the certificate's signature), or null when none does.
 */
interface IssuerSource {
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
