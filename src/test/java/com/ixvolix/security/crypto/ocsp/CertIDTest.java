/*
 * Compares the DER of the library's CertID with Bouncy Castle's CertificateID for the same
 * certificate, issuer and hash algorithm. It also checks that a CertID matches only its own
 * certificate. USER and OTHER share the issuer and the EC public key, so compareTo can tell them
 * apart only by serial number.
 */
package com.ixvolix.security.crypto.ocsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.stubs.AmbProvider;

/** CertID for a certificate and its issuer, against Bouncy Castle's CertificateID. */
class CertIDTest {

    static final X509Certificate USER = TestCerts.certificate("CN=User", TestCerts.EC.getPublic(), TestCerts.CA,
            TestCerts.RSA.getPrivate());
    static final X509Certificate OTHER = TestCerts.certificate("CN=Other", TestCerts.EC.getPublic(), TestCerts.CA,
            TestCerts.RSA.getPrivate());

    @BeforeAll
    static void amb() {
        // Security.addProvider returns -1 without change when a provider of that name is already
        // installed, so several test classes can each register AmbProvider.
        Security.addProvider(new AmbProvider());
    }

    @Test
    void certIdLikeBouncyCastleAndMatched() throws Exception {
        for (String oid : new String[] {"1.3.14.3.2.26", "2.16.840.1.101.3.4.2.1"}) {
            // The first OID goes through the two-argument constructor, so the byte equality below
            // also checks which hash algorithm that constructor picks by default.
            CertID id = oid.startsWith("1.3") ? new CertID(USER, TestCerts.CA)
                    : new CertID(USER, TestCerts.CA, new AlgorithmIdentifier(oid));
            CertificateID bc = new CertificateID(new JcaDigestCalculatorProviderBuilder().build()
                    .get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                            new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid))),
                    new JcaX509CertificateHolder(TestCerts.CA), USER.getSerialNumber());
            assertArrayEquals(bc.toASN1Primitive().getEncoded(), id.getEncoded());
            assertTrue(id.compareTo(USER, TestCerts.CA));
            assertFalse(id.compareTo(OTHER, TestCerts.CA));
        }
        // A CertID built from the serial number with a null algorithm must equal one built from
        // the certificate, so null falls back to the same default algorithm.
        assertEquals(new CertID(USER, TestCerts.CA), new CertID(USER.getSerialNumber(), TestCerts.CA, null));
    }
}
