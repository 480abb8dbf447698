/*
 * Checks that a CSCA master list encodes in a shape Bouncy Castle can read and decodes back with
 * its version and certificates. It also checks that equality compares content and not just hash
 * codes.
 */
package com.ixvolix.asn1.icao;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.Certificate;

class CscaMasterListTest {

    /** A master list built from two certificates, encoded, decoded and read back. */
    @Test
    void roundTrip() throws Exception {
        X509Certificate user = TestCerts.certificate("CN=CSCA 2, C=UA", TestCerts.EC.getPublic(), TestCerts.CA,
                TestCerts.RSA.getPrivate());
        CscaMasterList list = new CscaMasterList(BigInteger.ZERO,
                Arrays.asList(new Certificate(TestCerts.CA.getEncoded()), new Certificate(user.getEncoded())));
        byte[] der = list.getEncoded();
        // Bouncy Castle's own parser finding two certificates shows the encoding has the structure
        // it expects.
        assertEquals(2, org.bouncycastle.asn1.icao.CscaMasterList.getInstance(der).getCertStructs().length);

        CscaMasterList parsed = new CscaMasterList();
        ASN1Tools.derDecode(der, parsed);
        assertEquals(BigInteger.ZERO, parsed.getVersion());
        assertEquals(2, parsed.getCertificates().size());
        byte[] userDer = user.getEncoded();
        // The user certificate is accepted in either position, so the check does not depend on
        // element order after decoding.
        assertTrue(Arrays.equals(parsed.getCertificates().get(0).getEncoded(), userDer)
                || Arrays.equals(parsed.getCertificates().get(1).getEncoded(), userDer));
        assertEquals(list, parsed);
    }

    /** Lists whose element hashes sum alike but whose contents differ are not equal. */
    @Test
    void equalsComparesContent() throws Exception {
        CscaMasterList empty = new CscaMasterList(BigInteger.ZERO, Arrays.asList());
        CscaMasterList one = new CscaMasterList(BigInteger.ZERO, Arrays.asList(new Certificate(TestCerts.CA.getEncoded())));
        // The version is the difference of the two hash codes, chosen so that sameSum hashes like
        // empty, as the next line asserts. The two lists still differ in content, so equals has to
        // look past the hash.
        CscaMasterList sameSum = new CscaMasterList(BigInteger.valueOf(empty.hashCode() - one.hashCode()),
                Arrays.asList(new Certificate(TestCerts.CA.getEncoded())));
        assertEquals(empty.hashCode(), sameSum.hashCode());
        assertNotEquals(empty, sameSum);
    }
}
