/*
 * Indexes CA certificates by their subject name. findIssuer looks up candidates by a certificate's
 * issuer name, then confirms one by checking the certificate's signature with its public key.
 */
package app.security.certs

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

/**
 * Certificate issuer index class.
 * 인증서 발행 기관에 대한 인덱스를 제공한다.
 */

class IssuerIndex(vararg caCerts: X509Certificate) : IssuerSource {
    /**
     * Insertion-ordered, so candidates are tried in the order they were passed. Each name maps to
     * a set, so an equal certificate passed twice is stored once.
     */
    private val issuersByPrincipal = LinkedHashMap<X500Principal, MutableCollection<X509Certificate>>()
    init {
        // Map the cert subject to a cert
        for (cert in caCerts) {
            val p = cert.subjectX500Principal
            var valueInMap = issuersByPrincipal[p]
            if (valueInMap == null) {
                valueInMap = LinkedHashSet()
                issuersByPrincipal[p] = valueInMap
            }
            valueInMap.add(cert)
        }
    }

    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val issuerSubjectPrincipal = cert.issuerX500Principal
        val issuerCandidates = issuersByPrincipal[issuerSubjectPrincipal]
        // Returns the first candidate whose public key verifies the signature, so two CAs that
        // share a subject name are told apart here. Any exception from verify counts as no match,
        // and the result is null when no name matches or no candidate verifies.
        return issuerCandidates?.firstOrNull {
            try {
                cert.verify(it.publicKey)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is IssuerIndex && other.issuersByPrincipal == this.issuersByPrincipal
    }

    override fun hashCode(): Int = issuersByPrincipal.hashCode()

}
