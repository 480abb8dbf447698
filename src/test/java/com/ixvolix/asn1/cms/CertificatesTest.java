/*
 * Tests two certificate containers using the test CA and two certificates it issues on the EC key,
 * differing only in key usage. Certificates is filled, encoded and parsed, then looked up by
 * issuer and serial and iterated by issuer with a key-usage filter. CertificateSet is checked for
 * duplicate rejection, equality, and decoding by constructor and in place.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.Certificate;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;

/** Certificate containers. */
class CertificatesTest {

    static final X509Certificate CA = TestCerts.CA;
    /**
     * SIGNER has digitalSignature and nonRepudiation, AGREE has keyAgreement, so each
     * CertificateSource filter picks out one certificate.
     */
    static final X509Certificate SIGNER = issue("CN=Signer", KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
    static final X509Certificate AGREE = issue("CN=Agree", KeyUsage.keyAgreement);

    static X509Certificate issue(String subject, int keyUsage) {
        return TestCerts.certificate(subject, TestCerts.EC.getPublic(), CA, TestCerts.RSA.getPrivate(),
                new Extension(Extension.keyUsage, true, TestCerts.encoded(new KeyUsage(keyUsage))));
    }

    /**
     * Drains the iterator into a list so results compare with List.of.
     */
    static List<Object> list(Iterator it) {
        List<Object> l = new ArrayList<>();
        it.forEachRemaining(l::add);
        return l;
    }

    @Test
    void certificatesAddLookUpAndIterate() throws Exception {
        Certificates built = new Certificates();
        assertTrue(built.addCertificate(CA));
        assertTrue(built.addCertificate(SIGNER));
        // Adding the same certificate again returns false, so three remain.
        assertFalse(built.addCertificate(SIGNER));
        assertTrue(built.addCertificate(AGREE));
        Certificates certs = new Certificates(built.getEncoded());
        assertEquals(3, certs.size());
        assertEquals(AGREE, certs.getCertificate(AGREE.getIssuerDN(), AGREE.getSerialNumber()));

        Principal ca = CA.getSubjectDN();
        // The CA is self-issued, so all three share its subject as issuer; KEY_CERT_SIGN selects
        // the CA through its keyCertSign bit.
        assertEquals(3, list(certs.getCertificates(ca)).size());
        assertEquals(List.of(AGREE), list(certs.getCertificates(ca, CertificateSource.KEY_AGREEMENT)));
        assertEquals(List.of(CA), list(certs.getCertificates(ca, CertificateSource.KEY_CERT_SIGN)));
        assertEquals(List.of(SIGNER), list(certs.getCertificates(ca, CertificateSource.NON_REPUDIATION)));
        // SIGNER issued nothing, so none are found.
        assertEquals(0, list(certs.getCertificates(SIGNER.getSubjectDN())).size());
    }

    @Test
    void certificateSetKeepsEachChoiceOnce() throws Exception {
        CertificateSet built = new CertificateSet();
        assertTrue(built.addCertificateChoices(new CertificateChoices(new Certificate(CA.getEncoded()))));
        // A second choice made from the same bytes counts as a duplicate.
        assertFalse(built.addCertificateChoices(new CertificateChoices(new Certificate(CA.getEncoded()))));
        assertTrue(built.addCertificateChoices(new CertificateChoices(new Certificate(SIGNER.getEncoded()))));
        CertificateSet set = new CertificateSet(built.getEncoded());
        assertEquals(2, set.getCertificateChoicesList().size());
        assertEquals(built, set);
        CertificateSet inPlace = new CertificateSet();
        // Decoding in place into an empty set gives the same list as the constructor.
        ASN1Tools.derDecode(built.getEncoded(), inPlace);
        assertEquals(set.getCertificateChoicesList(), inPlace.getCertificateChoicesList());
        CertificateChoices first = set.getCertificateChoicesList().get(0);
        assertTrue(first.getCertificate() != null && built.getCertificateChoicesList().contains(first));
        // An empty set, encoded and parsed, still accepts an addition, and re-encoding keeps it.
        CertificateSet grown = new CertificateSet(new CertificateSet().getEncoded());
        grown.addCertificateChoices(first);
        assertEquals(1, new CertificateSet(grown.getEncoded()).size());
    }
}
