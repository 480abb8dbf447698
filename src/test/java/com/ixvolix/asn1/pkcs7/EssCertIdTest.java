/*
 * Tests both versions of the ESS certificate ID. Each is built from a certificate and read by
 * Bouncy Castle to check the hash and issuer serial. Each is then parsed back from its encoding
 * and matched against the original certificate and against a different one. A stub provider is
 * added to the JCA provider list once, before any test runs. A second test checks that reading
 * from a stream takes exactly one DER value.
 */
package com.ixvolix.asn1.pkcs7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.stubs.AmbProvider;

class EssCertIdTest {

    @BeforeAll
    static void amb() {
        Security.addProvider(new AmbProvider());
    }

    /** ESS certificate IDs built from a certificate, read by Bouncy Castle, parsed and matched. */
    @Test
    void certIds() throws Exception {
        X509Certificate cert = TestCerts.CA;
        // This certificate is issued by the same CA certificate but carries a different key. It
        // gives compareTo a certificate that must not match.
        X509Certificate other = TestCerts.certificate("CN=Other", TestCerts.EC.getPublic(), cert, TestCerts.RSA.getPrivate());

        ESSCertID v1 = new ESSCertID(cert);
        org.bouncycastle.asn1.ess.ESSCertID b1 = org.bouncycastle.asn1.ess.ESSCertID.getInstance(v1.getEncoded());
        // The version 1 constructor takes no hash algorithm. The test expects a SHA-1 hash of the
        // certificate's full DER, computed here on its own.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()), b1.getCertHash());
        assertEquals(cert.getSerialNumber(), b1.getIssuerSerial().getSerial().getValue());
        ESSCertID parsed1 = new ESSCertID(new ByteArrayInputStream(v1.getEncoded()));
        assertArrayEquals(v1.getEncoded(), parsed1.getEncoded());
        assertTrue(parsed1.compareTo(cert));
        assertFalse(parsed1.compareTo(other));

        // Asked for SHA384, the version 2 ID must carry the hash OID asserted below. Its hash must
        // equal SHA-384 of the certificate's DER.
        ESSCertIDv2 b2 = ESSCertIDv2.getInstance(new com.ixvolix.asn1.pkcs7.ESSCertIDv2(cert, "SHA384").getEncoded());
        assertEquals("2.16.840.1.101.3.4.2.2", b2.getHashAlgorithm().getAlgorithm().getId());
        assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(cert.getEncoded()), b2.getCertHash());
        com.ixvolix.asn1.pkcs7.ESSCertIDv2 parsed2 = new com.ixvolix.asn1.pkcs7.ESSCertIDv2(b2.getEncoded());
        // Re-encoding the parsed ID with the generic DER encoder must give exactly Bouncy Castle's
        // bytes.
        assertArrayEquals(b2.getEncoded(), com.ixvolix.asn1.ASN1Tools.derEncode(parsed2));
        assertTrue(parsed2.compareTo(cert));
        assertFalse(parsed2.compareTo(other));

        // The hash algorithm can also be given as a dotted OID. The ID must then name it GOST34311
        // and hold a 32-byte hash, and parsing its encoding must still match the certificate.
        com.ixvolix.asn1.pkcs7.ESSCertIDv2 gost = new com.ixvolix.asn1.pkcs7.ESSCertIDv2(cert, "1.2.804.2.1.1.1.1.2.1");
        assertEquals("GOST34311", gost.getHashAlgorithm().getAlgorithmName());
        assertEquals(32, gost.getCertHash().length);
        assertTrue(new com.ixvolix.asn1.pkcs7.ESSCertIDv2(gost.getEncoded()).compareTo(cert));
    }

    /** An ESSCertIDv2 read from a stream that holds a further value after it. */
    @Test
    void certIdV2FromAStreamReadsOneValue() throws Exception {
        byte[] der = new com.ixvolix.asn1.pkcs7.ESSCertIDv2(TestCerts.CA).getEncoded();
        // Two bytes are appended after the ID: a NULL tag, plus a zero length that comes from the
        // array's default value.
        byte[] two = new byte[der.length + 2];
        System.arraycopy(der, 0, two, 0, der.length);
        two[der.length] = 5; // NULL
        ByteArrayInputStream in = new ByteArrayInputStream(two);
        assertArrayEquals(der, new com.ixvolix.asn1.pkcs7.ESSCertIDv2(in).getEncoded());
        // Two bytes left unread show that the constructor stopped at the end of the first value
        // and did not drain the stream.
        assertEquals(2, in.available());
    }
}
