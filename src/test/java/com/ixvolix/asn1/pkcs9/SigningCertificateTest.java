/*
 * Builds version 1 and version 2 signing-certificate attributes from the CA certificate and adds a
 * policy with either a CPS URI or a user notice. Bouncy Castle's parser checks the certificate
 * hash and the policy fields. Each attribute is then parsed back from Bouncy Castle's re-encoding
 * and matched against the certificate. It is then changed again, and the new policy must appear in
 * the first policy slot. A stub provider is added once, before any test runs.
 */
package com.ixvolix.asn1.pkcs9;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.UserNotice;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.stubs.AmbProvider;

class SigningCertificateTest {

    @BeforeAll
    static void amb() {
        Security.addProvider(new AmbProvider());
    }

    /** Signing-certificate attributes with a policy, read by Bouncy Castle and parsed back. */
    @Test
    void signingCertificates() throws Exception {
        SigningCertificate sc = new SigningCertificate(TestCerts.CA);
        sc.setPolicyInformationCPSuri("1.2.3.4", "http://cps.test");
        org.bouncycastle.asn1.ess.SigningCertificate b = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(sc.getEncoded());
        // The version 1 hash must equal a SHA-1 digest of the CA certificate's full DER, computed
        // here on its own.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(TestCerts.CA.getEncoded()), b.getCerts()[0].getCertHash());
        assertEquals("1.2.3.4", b.getPolicies()[0].getPolicyIdentifier().getId());
        // Parsing Bouncy Castle's re-encoding, not this class's own bytes, shows that the
        // constructor reads the other library's output.
        SigningCertificate parsed = new SigningCertificate(b.getEncoded());
        assertTrue(parsed.getESSCertID().compareTo(TestCerts.CA));
        assertTrue(parsed.toString().contains("1.2.3.4"));
        // A policy set on a parsed object must appear as the first policy in its next encoding.
        parsed.setPolicyInformationCPSuri("1.2.3.6", "http://cps.test");
        assertEquals("1.2.3.6", org.bouncycastle.asn1.ess.SigningCertificate.getInstance(parsed.getEncoded())
                .getPolicies()[0].getPolicyIdentifier().getId());

        SigningCertificateV2 v2 = new SigningCertificateV2(TestCerts.CA);
        v2.setPolicyInformationUserNotice("1.2.3.5", "notice");
        // Bouncy Castle's getInstance is given a sequence parsed from the bytes, not the raw
        // bytes.
        org.bouncycastle.asn1.ess.SigningCertificateV2 b2 =
                org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(v2.getEncoded()));
        PolicyInformation policy = b2.getPolicies()[0];
        assertEquals("1.2.3.5", policy.getPolicyIdentifier().getId());
        // The notice sits inside the first policy qualifier. That qualifier's value is a
        // UserNotice that holds the explicit text.
        assertEquals("notice", UserNotice.getInstance(org.bouncycastle.asn1.x509.PolicyQualifierInfo
                .getInstance(policy.getPolicyQualifiers().getObjectAt(0)).getQualifier()).getExplicitText().getString());
        SigningCertificateV2 parsed2 = new SigningCertificateV2(b2.getEncoded());
        assertTrue(parsed2.getESSCertIDv2().compareTo(TestCerts.CA));
        assertTrue(parsed2.toString().contains("1.2.3.5"));
        // Equal bytes after the round trip show that the parsed V2 kept every field, including the
        // policy qualifier.
        assertArrayEquals(b2.getEncoded(), parsed2.getEncoded());

        // This overload takes a notice reference: an organisation and one notice number, with the
        // explicit text set to null. The encoding must then carry no explicit text.
        v2.setPolicyInformationUserNotice(new com.ixvolix.asn1.ASN1ObjectIdentifier("1.2.3.7"), null,
                new com.ixvolix.asn1.ASN1IA5String("Org"), new com.ixvolix.asn1.ASN1Integer(1));
        b2 = org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(v2.getEncoded()));
        UserNotice notice = UserNotice.getInstance(org.bouncycastle.asn1.x509.PolicyQualifierInfo
                .getInstance(b2.getPolicies()[0].getPolicyQualifiers().getObjectAt(0)).getQualifier());
        assertEquals("Org", notice.getNoticeRef().getOrganization().getString());
        assertNull(notice.getExplicitText());
    }
}
