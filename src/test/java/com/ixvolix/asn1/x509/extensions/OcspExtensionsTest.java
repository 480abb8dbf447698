/*
 * Builds each OCSP extension class of the library (nonce, CRL reference, acceptable responses,
 * archive cutoff, no-check and service locator) and reads its DER with Bouncy Castle's matching
 * ASN.1 classes. It then parses the same bytes back through the library's byte-array constructor.
 * Each case therefore checks the encoding against an independent reader and the parser against the
 * library's own writer. The bc helper is the shared step that turns a library extension into a
 * Bouncy Castle Extension.
 */
package com.ixvolix.asn1.x509.extensions;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ocsp.CrlID;
import org.bouncycastle.asn1.ocsp.ServiceLocator;
import org.bouncycastle.asn1.x509.Extension;
import org.junit.jupiter.api.Test;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;

class OcspExtensionsTest {

    /**
     * Round-trips through DER, so each call also checks that the outer extension structure the
     * library writes is well formed enough for Extension.getInstance to accept it.
     */
    private static Extension bc(X509Extension e) throws Exception {
        return Extension.getInstance(e.getEncoded());
    }

    /** The OCSP extensions, read by Bouncy Castle and parsed back. */
    @Test
    void ocspExtensions() throws Exception {
        byte[] nonce = { 9, 8, 7 };
        OCSPNonce n = new OCSPNonce(nonce, false);
        assertArrayEquals(nonce, ASN1OctetString.getInstance(bc(n).getParsedValue()).getOctets());
        assertArrayEquals(nonce, new OCSPNonce(n.getEncoded()).getNonce());

        // The millisecond part of this value is zero, and both the CRL time and the archive cutoff
        // are compared for exact equality after a round trip.
        Date time = new Date(1700000000000L);
        OCSPCRLReference crl = new OCSPCRLReference("http://crl.test");
        crl.setCrlNum(BigInteger.TEN);
        crl.setCrlTime(time);
        CrlID id = CrlID.getInstance(bc(crl).getParsedValue());
        assertEquals("http://crl.test", id.getCrlUrl().getString());
        assertEquals(BigInteger.TEN, id.getCrlNum().getValue());
        OCSPCRLReference parsedCrl = new OCSPCRLReference(crl.getEncoded());
        assertEquals("http://crl.test", parsedCrl.getCrlUrl());
        assertEquals(BigInteger.TEN, parsedCrl.getCrlNum());
        assertEquals(time, parsedCrl.getCrlTime());

        OCSPAcceptableResponses ar = new OCSPAcceptableResponses();
        ar.addAcceptableResponse(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"));
        assertEquals("[1.3.6.1.5.5.7.48.1.1]", bc(ar).getParsedValue().toString());
        assertTrue(new OCSPAcceptableResponses(ar.getEncoded()).toString().endsWith("\n  1.3.6.1.5.5.7.48.1.1\n]"));
        com.ixvolix.asn1.ASN1Sequence other = new com.ixvolix.asn1.ASN1Sequence();
        other.add(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2"));
        // setValue replaces the whole list, so the earlier .1 entry is gone, and
        // addAcceptableResponse then appends to the new sequence, giving .2 followed by .3.
        ar.setValue(other);
        ar.addAcceptableResponse(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.3"));
        assertEquals("[1.3.6.1.5.5.7.48.1.2, 1.3.6.1.5.5.7.48.1.3]", bc(ar).getParsedValue().toString());

        OCSPArchiveCutoff ac = new OCSPArchiveCutoff(time);
        assertEquals(time, ASN1GeneralizedTime.getInstance(bc(ac).getParsedValue()).getDate());
        assertEquals(time, new OCSPArchiveCutoff(ac.getEncoded()).getArchiveCutoffDate());

        OCSPNoCheck nc = new OCSPNoCheck();
        assertEquals(DERNull.INSTANCE, bc(nc).getParsedValue());
        // Re-encoding the parsed extension must give exactly a non-critical extension carrying DER
        // NULL, so parsing keeps both the critical flag and the value.
        assertEquals(Extension.create(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5"), false,
                DERNull.INSTANCE), Extension.getInstance(new OCSPNoCheck(nc.getEncoded()).getEncoded()));

        // Tag 6 in the GeneralName choice is the URI form, which getURI reads back from the parsed
        // locator below.
        AuthorityInfoAccessSyntax locator = new AuthorityInfoAccessSyntax(new AccessDescription(
                new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1"), new GeneralName(com.ixvolix.TestCerts.encoded(
                        new org.bouncycastle.asn1.x509.GeneralName(6, "http://ocsp.test")))));
        OCSPServiceLocator sl = new OCSPServiceLocator(new Name("CN=Test CA, C=UA"), locator);
        ServiceLocator bsl = ServiceLocator.getInstance(bc(sl).getParsedValue());
        // Bouncy Castle prints RDNs in the order they are encoded, with no space after commas, so
        // C comes first here, while getName on the parsed Name returns the string form the Name
        // was built from.
        assertEquals("C=UA,CN=Test CA", bsl.getIssuer().toString());
        OCSPServiceLocator parsedSl = new OCSPServiceLocator(sl.getEncoded());
        assertEquals("CN=Test CA, C=UA", parsedSl.getIssuerName().getName());
        assertEquals("http://ocsp.test", parsedSl.getLocator().getAccessDescription().get(0).getURI());
    }
}
