/*
 * Reads and rebuilds time-stamp attribute values and evidence-record structures around one token
 * fetched from the local TSA before any test runs. Token wrappers must re-encode to the same bytes
 * and verify against the TSA certificate. LongTermValidation, ArchiveTimeStampChain and
 * EncryptionInfo are built, encoded, parsed back and compared, and one encoding is also read by
 * Bouncy Castle. decoded fills a given template from the shared token, so the template's type
 * decides how the bytes are read.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.tsp.TimeStampToken;
import com.ixvolix.stubs.AmbProvider;
import java.security.Security;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Time-stamp attribute values and evidence-record parts, with a token from the TSA stand-in. */
class TimeStampEvidenceTest {

    static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1");
    /**
     * The token is set once by the BeforeAll method. Tsa.cert is also set only by that call, so
     * the verify checks depend on it running first.
     */
    static byte[] tok;

    @BeforeAll
    static void token() throws Exception {
        Security.addProvider(new AmbProvider());
        tok = Tsa.token("archived data".getBytes());
    }

    static <T extends ASN1Type> T decoded(T template) {
        ASN1Tools.derDecode(tok, template);
        return template;
    }

    @Test
    void timeStampTokenAttributes() throws Exception {
        // The token is read as a ContentInfo whose type is the signed-data identifier. Its TSTInfo
        // must be present, and it must verify against the TSA certificate.
        ESCTimeStampToken esc = new ESCTimeStampToken(tok);
        assertEquals("1.2.840.113549.1.7.2", esc.getContentType().toString());
        assertNotNull(esc.getTSTInfo());
        assertNotNull(esc.verify(Tsa.cert));
        assertArrayEquals(tok, ASN1Tools.derEncode(esc));
        // Both archive token versions must keep the token's bytes unchanged on re-encoding.
        assertArrayEquals(tok, ASN1Tools.derEncode(new ArchiveTimeStampTokenV2(tok)));
        assertArrayEquals(tok, ASN1Tools.derEncode(new ArchiveTimeStampTokenV3(tok)));
    }

    @Test
    void longTermValidationWithTimeStamp() throws Exception {
        LongTermValidation built = new LongTermValidation();
        ((ASN1GeneralizedTime) built.get(0)).setDate(new Date(1700000000000L));
        built.setTimeStamp(new TimeStampToken(tok));
        LongTermValidation ltv = new LongTermValidation(built.getEncoded());
        // Only the time stamp was set, so the evidence record is absent after parsing.
        assertNull(ltv.getEvidenceRecord());
        assertArrayEquals(tok, ltv.getTimeStamp().getEncoded());
        assertNotNull(ltv.getTimeStamp().verify(Tsa.cert));
        // Equality holds both ways between the built value and a parsed one.
        assertEquals(built, ltv);
        assertEquals(ltv, new LongTermValidation(built.getEncoded()));
        // Bouncy Castle validates the token inside the encoding
        new org.bouncycastle.tsp.TimeStampToken(org.bouncycastle.asn1.cms.ContentInfo.getInstance(
                ((ASN1TaggedObject) ASN1Sequence.getInstance(built.getEncoded()).getObjectAt(1)).getExplicitBaseObject()))
                .validate(new JcaSimpleSignerInfoVerifierBuilder().build(Tsa.cert));

        // encoded once, then given its time stamp, it encodes with it
        LongTermValidation later = new LongTermValidation();
        ((ASN1GeneralizedTime) later.get(0)).setDate(new Date(1700000000000L));
        // The bytes of this first encoding are discarded; the call only puts later through an
        // encoding before its time stamp is set.
        later.getEncoded();
        later.setTimeStamp(new TimeStampToken(tok));
        assertArrayEquals(built.getEncoded(), later.getEncoded());
    }

    @Test
    void archiveTimeStampChainOfTwo() throws Exception {
        ArchiveTimeStamp first = new ArchiveTimeStamp();
        // Each time stamp is a ContentInfo decoded from the shared token.
        first.setTimeStamp(decoded(new ContentInfo()));
        PartialHashtree node = new PartialHashtree();
        node.add(new ASN1OctetString(new byte[] {1}));
        node.add(new ASN1OctetString(new byte[] {2}));
        ArchiveTimeStamp second = new ArchiveTimeStamp();
        second.setDigestAlgorithm(SHA256);
        second.setReducedHashtree(List.of(node));
        second.setTimeStamp(decoded(new ContentInfo()));
        // The chain is encoded and parsed again before its elements are compared.
        List<ArchiveTimeStamp> chain = new ArchiveTimeStampChain(
                new ArchiveTimeStampChain(List.of(first, second)).getEncoded()).getArchiveTimeStamps();
        assertEquals(List.of(first, second), chain);
        // The first element never had a reduced hashtree set, and it reads back as an empty list
        // rather than null.
        assertTrue(chain.get(0).getReducedHashtree().isEmpty());
        assertArrayEquals(tok, ASN1Tools.derEncode(chain.get(0).getTimeStamp()));
        assertEquals(SHA256, chain.get(1).getDigestAlgorithm());
        assertEquals(node, chain.get(1).getReducedHashtree().get(0));

        PartialHashtree other = new PartialHashtree();
        other.add(new ASN1OctetString(new byte[] {3}));
        ArchiveTimeStamp ab = new ArchiveTimeStamp(), ba = new ArchiveTimeStamp();
        ab.setReducedHashtree(List.of(node, other));
        ab.setTimeStamp(first.getTimeStamp());
        ba.setReducedHashtree(List.of(other, node));
        ba.setTimeStamp(first.getTimeStamp());
        // The same hashtrees in reverse order give unequal values, so equals depends on the order
        // of the reduced hashtree.
        assertNotEquals(ab, ba);
    }

    @Test
    void encryptionInfo() throws Exception {
        // The open type takes the encoded AlgorithmIdentifier as its value without knowing its
        // type.
        ASN1OpenType value = new ASN1OpenType();
        ASN1Tools.derDecode(ASN1Tools.derEncode(SHA256), value);
        // Built, encoded and parsed again; the type and the value must both survive.
        EncryptionInfo ei = new EncryptionInfo(new EncryptionInfo(
                new ASN1ObjectIdentifier(EncryptionInfo.id_aa_er_internal), value).getEncoded());
        assertEquals(EncryptionInfo.id_aa_er_internal, ei.getEncryptionInfoType().toString());
        assertArrayEquals(ASN1Tools.derEncode(SHA256), ASN1Tools.derEncode(ei.getEncryptionInfoValue()));
    }
}
