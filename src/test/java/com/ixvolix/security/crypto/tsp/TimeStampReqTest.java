/*
 * Encodes time-stamp requests with the library's TimeStampReq and parses them back with both the
 * library and Bouncy Castle. An empty TimeStampReq is used as a TSA-side checker whose verify
 * returns a TimeStampResp failure code or -1. withExtension builds the full request both tests
 * reuse: a named hash, a policy, a nonce, a certificate request and one critical extension.
 */
package com.ixvolix.security.crypto.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Security;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.stubs.AmbProvider;

/** Time-stamp requests built, encoded, parsed back and checked on the TSA side. */
class TimeStampReqTest {

    static final byte[] HASH = new byte[32];

    @BeforeAll
    static void setUp() {
        Security.addProvider(new AmbProvider());
        // HASH is 32 bytes, the length of a SHA-256 digest.
        HASH[0] = 1;
    }

    static byte[] withExtension() throws Exception {
        // The extension value is an OCTET STRING holding byte 5, so its DER is 04 01 05: tag 4,
        // length 1, content 5.
        X509Extension ext = new X509Extension(new ASN1ObjectIdentifier("1.2.3.9"), true, new ASN1OctetString(new byte[] {5}));
        return new TimeStampReq("SHA-256", HASH, "1.2.3.4", BigInteger.TEN, true, new X509Extension[] {ext}).getEncoded();
    }

    @Test
    void requestsBuiltByNameAndOidAreParsedBack() throws Exception {
        byte[] der = withExtension();
        TimeStampReq back = new TimeStampReq(der);
        // The hash algorithm given by name comes back as its OID.
        assertEquals("2.16.840.1.101.3.4.2.1", back.getHashAlgorithm());
        assertArrayEquals(HASH, back.getHashedMessage());
        assertEquals("1.2.3.4", back.getReqPolicy());
        assertEquals(BigInteger.TEN, back.getNonce());
        X509Extension ext = back.getExtensions()[0];
        assertEquals("1.2.3.9", ext.getOID().toString());
        // getByteArray gives the DER of the value, tag and length included.
        assertArrayEquals(new byte[] {4, 1, 5}, ((ASN1OctetString) ext.getValue()).getByteArray());
        // Bouncy Castle reads the same request
        TimeStampRequest bc = new TimeStampRequest(der);
        assertEquals(BigInteger.TEN, bc.getNonce());
        // Bouncy Castle's extnValue octets are the same three bytes, the encoded inner OCTET
        // STRING.
        assertArrayEquals(new byte[] {4, 1, 5}, bc.getExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.9")).getExtnValue().getOctets());

        // Built from an OID with a 20-byte hash and no optional fields; the absent fields parse
        // back as null, and certReq as false.
        TimeStampReq byOid = new TimeStampReq(new TimeStampReq("1.3.14.3.2.26", new byte[20], null, null, false).getEncoded());
        assertEquals("1.3.14.3.2.26", byOid.getHashAlgorithm());
        assertNull(byOid.getReqPolicy());
        assertNull(byOid.getNonce());
        assertNull(byOid.getExtensions());
        assertFalse(byOid.getCertReq());

        assertEquals(TimeStampReq.ua_PKI_TSP_policy_SHA256withRSA, TimeStampReq.getUAPolicyId("SHA-256"));
        assertEquals(TimeStampReq.ua_PKI_TSP_policy_SHA1withRSA, TimeStampReq.getUAPolicyId("1.3.14.3.2.26"));
        assertEquals(TimeStampReq.ua_PKI_TSP_policy_GOST, TimeStampReq.getUAPolicyId("1.2.804.2.1.1.1.1.2.1"));
    }

    @Test
    void verifyGivesFailureCodes() throws Exception {
        TimeStampReq tsa = new TimeStampReq();
        // A SHA-256 imprint of only 20 bytes does not match the algorithm's digest length, which
        // verify reports as BAD_ALG.
        byte[] shortImprint = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, new byte[20]).getEncoded();
        assertEquals(TimeStampResp.BAD_ALG, tsa.verify(shortImprint));
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (Object o : ASN1Sequence.getInstance(withExtension())) {
            v.add((org.bouncycastle.asn1.ASN1Encodable) o);
        }
        // A DER NULL appended after the extensions leaves an otherwise valid request with an
        // unknown trailing field; verify reports it as ADD_INFO_NOT_AVAILABLE, while the parsing
        // constructor throws.
        v.add(DERNull.INSTANCE);
        byte[] trailing = new DERSequence(v).getEncoded();
        assertEquals(TimeStampResp.ADD_INFO_NOT_AVAILABLE, tsa.verify(trailing));
        assertThrows(IOException.class, () -> new TimeStampReq(trailing));
        // -1 means the request passed every check.
        assertEquals(-1, tsa.verify(withExtension()));
    }
}
