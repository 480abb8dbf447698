/*
 * Tests this package's X.509 extension classes against Bouncy Castle. Each extension is built, and
 * Bouncy Castle reads its encoding to check the fields. It is then parsed back with this package's
 * own constructors or setters. The tests cover the authority key identifier, authority and subject
 * information access, certificate policies, extended and plain key usage, qualified statements,
 * general names and EDI party names. EDI party names also go through the JDK's internal DER
 * streams. Two helpers turn a URI into a GeneralName and an extension into Bouncy Castle's
 * Extension.
 */
package com.ixvolix.asn1.x509.extensions;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.qualified.BiometricData;
import com.ixvolix.asn1.x509.qualified.Iso4217CurrencyCode;
import com.ixvolix.asn1.x509.qualified.MonetaryValue;
import com.ixvolix.asn1.x509.qualified.QCStatement;
import com.ixvolix.asn1.x509.qualified.TypeOfBiometricData;

class ExtensionsTest {

    /**
     * Builds a URI GeneralName, tag 6, with Bouncy Castle. Its DER is then passed to this
     * package's GeneralName constructor.
     */
    private static GeneralName uri(String uri) {
        return new GeneralName(TestCerts.encoded(new org.bouncycastle.asn1.x509.GeneralName(6, uri)));
    }

    /**
     * Parses the full extension encoding (OID, criticality and OCTET STRING value) with Bouncy
     * Castle. Tests can then read the ID, the raw value or the parsed inner value.
     */
    private static Extension bc(com.ixvolix.asn1.x509.X509Extension e) throws Exception {
        return Extension.getInstance(e.getEncoded());
    }

    /** Authority key identifier built, read by Bouncy Castle, parsed back. */
    @Test
    void authorityKeyIdentifier() throws Exception {
        AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier();
        aki.setKeyIdentifier(new byte[] { 1, 2, 3 });
        GeneralName issuer = new GeneralName();
        issuer.setDirectoryName(new Name("CN=Test CA, C=UA"));
        aki.addCertIssuer(issuer);
        aki.setCertSerialNumber(BigInteger.TEN);
        org.bouncycastle.asn1.x509.AuthorityKeyIdentifier b =
                org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(bc(aki).getParsedValue());
        assertArrayEquals(new byte[] { 1, 2, 3 }, b.getKeyIdentifier());
        assertEquals(BigInteger.TEN, b.getAuthorityCertSerialNumber());
        // Both sides are compared as X500Principal objects built from DER, so differences in how
        // the names print do not matter.
        assertEquals(new javax.security.auth.x500.X500Principal("CN=Test CA, C=UA"), new javax.security.auth.x500.X500Principal(
                b.getAuthorityCertIssuer().getNames()[0].getName().toASN1Primitive().getEncoded()));
        AuthorityKeyIdentifier parsed = new AuthorityKeyIdentifier(aki.getEncoded());
        assertArrayEquals(new byte[] { 1, 2, 3 }, parsed.getKeyIdentifier());
        assertEquals(BigInteger.TEN, parsed.getCertSerialNumber());
        assertEquals(1, parsed.getCertIssuer().size());
        // getExtnValue().getEncoded() keeps the OCTET STRING around the value. The constructor
        // must accept this wrapped form and encode the same as the original.
        AuthorityKeyIdentifier wrapped = new AuthorityKeyIdentifier(bc(aki).getExtnValue().getEncoded());
        assertArrayEquals(aki.getEncoded(), wrapped.getEncoded());
        assertEquals(1, wrapped.getCertIssuer().size());
        // Here the constructor takes a criticality flag and the raw value bytes, a sequence
        // holding only a key identifier.
        assertTrue(new AuthorityKeyIdentifier(Boolean.FALSE, new byte[] { 0x30, 5, (byte) 0x80, 3, 1, 2, 3 }).toString()
                .contains("keyIdentifier"));
    }

    /** Authority and subject information access. */
    @Test
    void informationAccess() throws Exception {
        ASN1ObjectIdentifier ocsp = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1");
        AuthorityInfoAccess aia = new AuthorityInfoAccess();
        aia.addAccessDescription(new com.ixvolix.asn1.x509.extensions.AccessDescription(ocsp, uri("http://ocsp.test")));
        // The added description is visible through the syntax object at once, before anything is
        // encoded.
        assertEquals(1, aia.getAuthorityInfoAccessSyntax().getAccessDescription().size());
        AccessDescription b = AuthorityInformationAccess.getInstance(bc(aia).getParsedValue()).getAccessDescriptions()[0];
        assertEquals("1.3.6.1.5.5.7.48.1", b.getAccessMethod().getId());
        assertEquals("http://ocsp.test", b.getAccessLocation().getName().toString());
        AuthorityInfoAccess parsed = new AuthorityInfoAccess();
        // Like the authority key identifier case, the setter takes the value still wrapped in its
        // OCTET STRING.
        parsed.setAuthorityInfoAccessSyntax(bc(aia).getExtnValue().getEncoded());
        assertEquals("http://ocsp.test", parsed.getAuthorityInfoAccessSyntax().getAccessDescription().get(0).getURI());

        SubjectInfoAccess sia = new SubjectInfoAccess();
        sia.addAccessDescription(new com.ixvolix.asn1.x509.extensions.AccessDescription(
                new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.5"), uri("http://repo.test")));
        // The ID must be the subject information access OID. Bouncy Castle's
        // AuthorityInformationAccess parser then reads the value, since both hold a sequence of
        // access descriptions.
        assertEquals(Extension.subjectInfoAccess, bc(sia).getExtnId());
        assertEquals("http://repo.test", AuthorityInformationAccess.getInstance(bc(sia).getParsedValue())
                .getAccessDescriptions()[0].getAccessLocation().getName().toString());
        SubjectInfoAccess parsedSia = new SubjectInfoAccess();
        parsedSia.setSubjectInfoAccessSyntax(bc(sia).getExtnValue().getEncoded());
        assertArrayEquals(sia.getEncoded(), parsedSia.getEncoded());
    }

    /** Certificate policies with a CPS and a user notice. */
    @Test
    void certificatePolicies() throws Exception {
        CertificatePolicies cp = new CertificatePolicies();
        // The first policy gets a CPS URI qualifier and the second a user notice. Bouncy Castle
        // must read them back in this order.
        cp.addPolicyInformationCPS(CertificatePolicies.id_etsi_qcp_public, new ASN1IA5String("http://cps.test"));
        cp.addPolicyInformationUserNotice(CertificatePolicies.id_etsi_qcp_public_with_sscd,
                new com.ixvolix.asn1.ASN1UTF8String("notice"));
        org.bouncycastle.asn1.x509.CertificatePolicies b =
                org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(bc(cp).getParsedValue());
        // id_etsi_qcp_public must encode as the OID asserted here.
        assertEquals("0.4.0.1456.1.2", b.getPolicyInformation()[0].getPolicyIdentifier().getId());
        assertEquals("notice", org.bouncycastle.asn1.x509.UserNotice.getInstance(org.bouncycastle.asn1.x509.PolicyQualifierInfo
                .getInstance(b.getPolicyInformation()[1].getPolicyQualifiers().getObjectAt(0)).getQualifier())
                .getExplicitText().getString());
        // Parsing the encoding must give back both policies as separate entries.
        assertEquals(2, new CertificatePolicies(cp.getEncoded()).getCertificatePolicies().size());
    }

    /** Extended key usage and key usage. */
    @Test
    void keyUsages() throws Exception {
        // The list mixes a named constant and a dotted OID string. Both must come back as dotted
        // strings, in the same order.
        ExtendedKeyUsage eku = new ExtendedKeyUsage(Arrays.asList(ExtendedKeyUsage.id_kp_timeStamping, "1.3.6.1.5.5.7.3.2"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // encode writes the full extension, so Bouncy Castle's Extension can read it as a whole.
        eku.encode(out);
        Extension e = Extension.getInstance(out.toByteArray());
        assertTrue(org.bouncycastle.asn1.x509.ExtendedKeyUsage.getInstance(e.getParsedValue())
                .hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping));
        assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.8", "1.3.6.1.5.5.7.3.2"),
                new ExtendedKeyUsage(Boolean.FALSE, e.getExtnValue().getOctets()).getExtendedKeyUsage());
        assertTrue(eku.toString().contains("timeStamping"));

        KeyUsage ku = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.decipherOnly);
        // The flags are combined the same way on both sides, so equal DER shows that the bit
        // positions agree. This includes decipherOnly, which falls into the BIT STRING's second
        // byte.
        assertArrayEquals(TestCerts.encoded(new org.bouncycastle.asn1.x509.KeyUsage(
                org.bouncycastle.asn1.x509.KeyUsage.digitalSignature | org.bouncycastle.asn1.x509.KeyUsage.decipherOnly)),
                ASN1Tools.derEncode(ku));
        // getUsageString prints a header line, then one indented line for each set bit.
        assertEquals("KeyUsage:\n     digitalSignature\n     decipherOnly\n", ku.getUsageString());
    }

    /** Qualified statements with biometric data and a monetary limit. */
    @Test
    void qcStatements() throws Exception {
        QCStatements qcs = new QCStatements();
        // The amount is 5 and the exponent 3, with currency EUR, so the value is 5 × 10^3 euro.
        qcs.add(new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.2"),
                new MonetaryValue(new Iso4217CurrencyCode("EUR"), 5, 3)));
        // This statement has no info and sits between the other two. The Bouncy Castle checks read
        // only indices 0 and 2.
        qcs.add(new QCStatement(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.11.2"), null));
        // The statement info for the biometric statement is a sequence of BiometricData entries,
        // here just one with a source-data URI.
        ASN1Sequence bio = new ASN1Sequence();
        bio.add(new BiometricData(new TypeOfBiometricData(0), new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1"),
                new ASN1OctetString(new byte[32]), new ASN1IA5String("http://bio.test")));
        qcs.add(new QCStatement(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.2"), bio));
        byte[] der = ASN1Tools.derEncode(qcs);
        org.bouncycastle.asn1.ASN1Sequence b = org.bouncycastle.asn1.ASN1Sequence.getInstance(der);
        org.bouncycastle.asn1.x509.qualified.MonetaryValue mv = org.bouncycastle.asn1.x509.qualified.MonetaryValue
                .getInstance(org.bouncycastle.asn1.x509.qualified.QCStatement.getInstance(b.getObjectAt(0)).getStatementInfo());
        assertEquals("EUR", mv.getCurrency().getAlphabetic());
        assertEquals(BigInteger.valueOf(5), mv.getAmount());
        org.bouncycastle.asn1.x509.qualified.BiometricData bd = org.bouncycastle.asn1.x509.qualified.BiometricData
                .getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(org.bouncycastle.asn1.x509.qualified.QCStatement
                        .getInstance(b.getObjectAt(2)).getStatementInfo()).getObjectAt(0));
        assertEquals("http://bio.test", bd.getSourceDataUri().getString());
        QCStatements parsed = new QCStatements(der);
        // The parsed statement info is re-encoded to DER and passed to MonetaryValue's byte
        // constructor.
        MonetaryValue parsedValue = new MonetaryValue(
                ASN1Tools.derEncode(((QCStatement) parsed.get(0)).getStatementInfo()));
        assertEquals("EUR", parsedValue.getCurrency().toString());
        assertEquals(BigInteger.valueOf(3), parsedValue.getExponent());
    }

    /** GeneralNames from DER, and an EDI party name through the JDK's GeneralNames. */
    @Test
    void generalNames() throws Exception {
        // Tags 1 and 6 are rfc822Name and uniformResourceIdentifier. Both carry IA5String values.
        org.bouncycastle.asn1.x509.GeneralNames b = new org.bouncycastle.asn1.x509.GeneralNames(
                new org.bouncycastle.asn1.x509.GeneralName[] { new org.bouncycastle.asn1.x509.GeneralName(1, "a@b.test"),
                        new org.bouncycastle.asn1.x509.GeneralName(6, "http://x.test") });
        GeneralNames names = new GeneralNames(TestCerts.encoded(b));
        assertEquals(2, names.size());
        // The URI name must come back from getGeneralName as an ASN1IA5String.
        assertEquals("http://x.test", ((ASN1IA5String) ((GeneralName) names.get(1)).getGeneralName()).getString());
        // Re-encoding must give Bouncy Castle's bytes, and two parses of the same bytes must be
        // equal.
        assertArrayEquals(TestCerts.encoded(b), ASN1Tools.derEncode(names));
        assertEquals(names, new GeneralNames(TestCerts.encoded(b)));

        // The party name is Cyrillic text, which the JDK DER stream must encode and parse without
        // loss.
        EDIPartyName edi = new EDIPartyName("Assigner", "Партія");
        sun.security.util.DerOutputStream out = new sun.security.util.DerOutputStream();
        edi.encode(out);
        EDIPartyName parsed = new EDIPartyName(new sun.security.util.DerValue(out.toByteArray()));
        assertEquals(edi, parsed);
        assertEquals("Партія", parsed.getPartyName());
        // Builds an EDIPartyName by hand from a single BMPString under context tag [1], wrapped in
        // a SEQUENCE, with no name assigner.
        sun.security.util.DerOutputStream bmp = new sun.security.util.DerOutputStream();
        bmp.putBMPString("Party");
        sun.security.util.DerOutputStream party = new sun.security.util.DerOutputStream();
        party.write(sun.security.util.DerValue.createTag(sun.security.util.DerValue.TAG_CONTEXT, false, (byte) 1), bmp);
        out = new sun.security.util.DerOutputStream();
        out.write(sun.security.util.DerValue.tag_Sequence, party);
        EDIPartyName bmpParsed = new EDIPartyName(new sun.security.util.DerValue(out.toByteArray()));
        // The hand-built BMP form must hash the same as one built with the one-argument
        // constructor from the same text.
        assertEquals(new EDIPartyName("Party").hashCode(), bmpParsed.hashCode());
    }
}
