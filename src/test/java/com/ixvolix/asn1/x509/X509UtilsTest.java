/*
 * Issues a test certificate with a subject alternative name holding three kinds of name and a
 * subject directory attributes extension with two attributes. X509Utils is then checked against
 * it: the alternative-name text, the key identifiers against the CA and Bouncy Castle, the values
 * from getSubjectDirectoryAttributesUA and the DN fields. Loading from PEM text and from DER bytes
 * is checked too.
 */
package com.ixvolix.asn1.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;

class X509UtilsTest {

    /** Names, key identifiers, UA directory attributes, DN fields and loading. */
    @Test
    void readsCertificate() throws Exception {
        java.util.Vector<org.bouncycastle.asn1.x509.Attribute> attrs = new java.util.Vector<>();
        // Both attribute values are PrintableStrings. getSubjectDirectoryAttributesUA must return
        // them in this order.
        attrs.add(new org.bouncycastle.asn1.x509.Attribute(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.1.4.1.1"),
                new DERSet(new DERPrintableString("1234567890"))));
        attrs.add(new org.bouncycastle.asn1.x509.Attribute(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.1.4.2.1"),
                new DERSet(new DERPrintableString("12345678"))));
        GeneralNames san = new GeneralNames(new GeneralName[] { new GeneralName(GeneralName.dNSName, "a.example"),
                new GeneralName(new X500Name("CN=Alt")), new GeneralName(GeneralName.registeredID, "1.2.3.4") });
        X509Certificate cert = TestCerts.certificate("CN=User, O=Ixvolix, C=UA", TestCerts.EC.getPublic(), TestCerts.CA,
                TestCerts.RSA.getPrivate(), new Extension(Extension.subjectAlternativeName, false, TestCerts.encoded(san)),
                new Extension(Extension.subjectDirectoryAttributes, false,
                        TestCerts.encoded(new SubjectDirectoryAttributes(attrs))));

        // Each name takes one line with a prefix for its kind, ending in a newline, in the
        // extension's order. The exact spacing of each prefix is part of the expected text.
        assertEquals("DNSName: a.example\ndirectoryName:CN=Alt\nregisteredID OIDName: 1.2.3.4\n", X509Utils.getSubjectAlternativeName(cert));
        // The certificate's authority key identifier must equal the CA's subject key identifier,
        // which links the certificate to its issuer.
        assertArrayEquals(X509Utils.getSubjectKeyIdentifier(TestCerts.CA), X509Utils.getAuthorityKeyIdentifier(cert));
        // The subject key identifier must match Bouncy Castle's reading of the same extension.
        assertArrayEquals(org.bouncycastle.asn1.x509.SubjectKeyIdentifier.fromExtensions(
                new org.bouncycastle.cert.jcajce.JcaX509CertificateHolder(cert).getExtensions()).getKeyIdentifier(),
                X509Utils.getSubjectKeyIdentifier(cert));
        assertArrayEquals(new String[] { "1234567890", "12345678" }, X509Utils.getSubjectDirectoryAttributesUA(cert));
        assertEquals("User", X509Utils.getSubjectDNField(cert, "CN"));
        // The issuer DN of the certificate is the CA's subject, so the CN read from it is the CA's
        // name.
        assertEquals("Test CA", X509Utils.getIssuerDNField(cert, "CN"));
        // The MIME encoder splits the Base64 body into 76-character lines separated by CRLF. So
        // loadCertFromBase64 must accept a PEM body with line breaks.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        assertEquals(cert, X509Utils.loadCertFromBase64(pem));
        assertEquals(cert, X509Utils.loadCertFromBytes(cert.getEncoded()));
    }
}
