/*
 * Builds CAdES attribute values, encodes them, parses them back with their byte-array
 * constructors, and checks fields, list order and equality. Optional parts are tried both present
 * and absent: qualifiers, hash algorithms, issuer serials and OCSP response hashes. Some cases
 * change a parsed object with setters or adders and check that its encoding follows the change.
 * One case also checks that an entry equal to one already listed is not added twice.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attribute;
import com.ixvolix.security.crypto.ocsp.ResponderID;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** CAdES attribute values built, encoded and parsed back. */
class CadesAttributesTest {

    /**
     * SHA-256 algorithm identifier shared by several cases as a hash algorithm.
     */
    static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1");

    @Test
    void commitmentTypeIndicationWithQualifier() {
        // Qualifier carrying both an identifier and a UTF8String qualifier value.
        CommitmentTypeQualifier q = new CommitmentTypeQualifier();
        q.setCommitmentTypeIdentifier(new ASN1ObjectIdentifier("1.2.3.4"));
        q.setQualifier(new ASN1UTF8String("as agreed"));
        CommitmentTypeIndication built = new CommitmentTypeIndication(
                CommitmentTypeIndication.id_cti_ets_proofOfOrigin, Arrays.asList(q));
        CommitmentTypeIndication cti = new CommitmentTypeIndication(ASN1Tools.derEncode(built));
        assertEquals(built, cti);
        assertEquals(CommitmentTypeIndication.id_cti_ets_proofOfOrigin, cti.getCommitmentTypeIdentifier().toString());
        // The built object still holds the one-element list it was given.
        assertEquals(1, built.getCommitmentTypeQualifier().size());
        List<CommitmentTypeQualifier> qs = cti.getCommitmentTypeQualifier();
        assertEquals(1, qs.size());
        assertEquals("1.2.3.4", qs.get(0).getCommitmentTypeIdentifier().toString());

        // A qualifier with only an identifier; set on the parsed object, it must replace the old
        // list once re-encoded.
        CommitmentTypeQualifier bare = new CommitmentTypeQualifier();
        bare.setCommitmentTypeIdentifier(new ASN1ObjectIdentifier("1.2.3.5"));
        cti.setCommitmentTypeQualifier(Arrays.asList(bare));
        qs = new CommitmentTypeIndication(ASN1Tools.derEncode(cti)).getCommitmentTypeQualifier();
        assertEquals(1, qs.size());
        assertEquals("1.2.3.5", qs.get(0).getCommitmentTypeIdentifier().toString());
    }

    @Test
    void signerAttributeWithClaimedAttributes() throws Exception {
        // One OID and one UTF8 value; valueAt(0).getValue() later gives back the string.
        Attribute role = new Attribute(new ASN1ObjectIdentifier("2.5.4.72"), new ASN1UTF8String("Director"));
        SignerAttribute built = new SignerAttribute(new ClaimedAttributes(new Attribute[] {role}));
        SignerAttribute sa = new SignerAttribute(built.getEncoded());
        assertEquals(1, sa.getClaimedAttributes().getAttributes().size());
        assertEquals("Director", sa.getClaimedAttributes().getAttribute("2.5.4.72").valueAt(0).getValue());

        // A parsed ClaimedAttributes accepts an added attribute, and both attributes survive
        // re-encoding.
        ClaimedAttributes claimed = new ClaimedAttributes(built.getClaimedAttributes().getEncoded());
        claimed.addAttribute(new Attribute(new ASN1ObjectIdentifier("2.5.4.12"), new ASN1UTF8String("Chief")));
        assertEquals(2, new ClaimedAttributes(claimed.getEncoded()).getAttributes().size());
        // Only the claimed form was set, so the certified form reads null.
        assertNull(sa.getCertifiedAttributes());

        Attribute title = new Attribute(new ASN1ObjectIdentifier("2.5.4.12"), new ASN1UTF8String("Chief"));
        // The same two attributes in swapped order give unequal SignerAttributes, so order is
        // kept.
        assertNotEquals(new SignerAttribute(new ClaimedAttributes(new Attribute[] {role, title})),
                new SignerAttribute(new ClaimedAttributes(new Attribute[] {title, role})));

        // Filled by index: 0 holds opaque bytes 30 00 (an empty SEQUENCE), 1 the SHA-256
        // identifier, 2 a bit string with no pad bits. Only equality after the round trip is
        // checked.
        AttributeCertificate ac = new AttributeCertificate();
        ac.set(0, new ASN1Opaque(new byte[] {0x30, 0}));
        ac.set(1, SHA256);
        ac.set(2, new ASN1BitString(new byte[] {1}, 0));
        SignerAttribute certified = new SignerAttribute(new SignerAttribute(ac).getEncoded());
        assertNull(certified.getClaimedAttributes());
        assertEquals(ac, certified.getCertifiedAttributes());
    }

    @Test
    void completeCertificateRefs() {
        // The one-argument OtherHash takes 20 bytes and comes back with no hash algorithm, while
        // the two-argument form keeps SHA256.
        OtherCertID sha1Ref = new OtherCertID(new OtherHash(new byte[20]));
        OtherCertID sha256Ref = new OtherCertID(new OtherHash(SHA256, new byte[32]));
        CompleteCertificateRefs refs = new CompleteCertificateRefs(
                new CompleteCertificateRefs(Arrays.asList(sha1Ref, sha256Ref)).getEncoded());
        List<OtherCertID> ids = refs.getOtherCertIDs();
        assertNull(ids.get(0).getOtherCertHash().getHashAlgorithm());
        assertArrayEquals(new byte[20], ids.get(0).getOtherCertHash().getHashValue());
        assertEquals(SHA256, ids.get(1).getOtherCertHash().getHashAlgorithm());
        // No issuer serial was given, so it parses as null.
        assertNull(ids.get(1).getIssuerSerial());
        assertEquals(Arrays.asList(sha1Ref, sha256Ref), ids);
    }

    @Test
    void atsHashIndexWithAndWithoutAlgorithm() throws Exception {
        // crlsHashIndex is never set, yet it parses as an empty list, not null.
        ATSHashIndex built = new ATSHashIndex();
        built.setHashIndAlgorithm(SHA256);
        built.setCertificatesHashIndex(Arrays.asList(new byte[] {1}, new byte[] {2}));
        built.setUnsignedAttrsHashIndex(Arrays.asList(new byte[] {3}));
        ATSHashIndex idx = new ATSHashIndex(built.getEncoded());
        assertEquals(SHA256, idx.getHashIndAlgorithm());
        assertArrayEquals(new byte[] {2}, idx.getCertificatesHashIndex().get(1));
        assertEquals(0, idx.getCrlsHashIndex().size());
        assertArrayEquals(new byte[] {3}, idx.getUnsignedAttrsHashIndex().get(0));
        ATSHashIndex again = new ATSHashIndex(built.getEncoded());
        // Two parses of the same bytes must agree in hash code and equality.
        assertEquals(idx.hashCode(), again.hashCode());
        assertEquals(idx, again);
        // Swapping the two certificate hashes breaks equality, so list order counts.
        built.setCertificatesHashIndex(Arrays.asList(new byte[] {2}, new byte[] {1}));
        assertNotEquals(idx, new ATSHashIndex(ASN1Tools.derEncode(built)));

        // With no algorithm set, the parsed object reports the SHA-256 OID.
        ATSHashIndex noAlg = new ATSHashIndex();
        noAlg.setUnsignedAttrsHashIndex(Arrays.asList(new byte[] {3}));
        ATSHashIndex dflt = new ATSHashIndex(noAlg.getEncoded());
        assertEquals("2.16.840.1.101.3.4.2.1", dflt.getHashIndAlgorithm().getAlgorithmOID().toString());
        assertArrayEquals(new byte[] {3}, dflt.getUnsignedAttrsHashIndex().get(0));
    }

    @Test
    void certificateValuesWithTwoCertificates() throws Exception {
        // The CA plus an EC-key certificate it issues; the Vector comparison also checks that
        // order is kept.
        Vector<java.security.cert.Certificate> certs = new Vector<>(List.of(TestCerts.CA, TestCerts.certificate(
                "CN=Other", TestCerts.EC.getPublic(), TestCerts.CA, TestCerts.RSA.getPrivate())));
        CertificateValues cv = new CertificateValues(new CertificateValues(certs).getEncoded());
        assertEquals(2, cv.getCertificates().size());
        assertEquals(certs, cv.getCertificatesJava());
    }

    @Test
    void ocspListIdWithAndWithoutResponseHash() throws Exception {
        OcspIdentifier id = new OcspIdentifier(new ResponderID(new Name("CN=OCSP, C=UA")),
                new ASN1GeneralizedTime(new Date(1700000000000L)));
        OcspResponsesID withHash = new OcspResponsesID();
        withHash.setOcspIdentifier(id);
        withHash.setOcspRepHash(new OtherHash(SHA256, new byte[32]));
        OcspResponsesID noHash = new OcspResponsesID();
        noHash.setOcspIdentifier(id);
        // Two entries are encoded and parsed, then one equal to noHash is added, and the test
        // expects the count to stay at two.
        OcspListID list = new OcspListID(new OcspListID(Arrays.asList(withHash, noHash)).getEncoded());
        list.addOcspResponsesID(new OcspResponsesID(noHash.getEncoded()));
        List<OcspResponsesID> ids = list.OcspResponsesIDs();
        assertEquals(2, ids.size());
        // The parsed identifier matches the original in hash code and string form.
        assertEquals(id.hashCode(), ids.get(1).getOcspIdentifier().hashCode());
        assertEquals(id.toString(), ids.get(0).getOcspIdentifier().toString());
        assertEquals(SHA256, ids.get(0).getOcspRepHash().getHashAlgorithm());
        assertArrayEquals(new byte[32], ids.get(0).getOcspRepHash().getHashValue());
        // The entry without a hash reports that component as optional.
        assertTrue(ids.get(1).getOcspRepHash().isOptional());

        // values decoded, then changed, encode with the change
        OcspResponsesID changed = new OcspResponsesID(noHash.getEncoded());
        // Giving the parsed noHash a hash must make its encoding byte-equal to withHash.
        changed.setOcspRepHash(new OtherHash(SHA256, new byte[32]));
        assertArrayEquals(withHash.getEncoded(), changed.getEncoded());
        changed.setOcspIdentifier(new OcspIdentifier(new ResponderID(new Name("CN=OCSP 2, C=UA")),
                new ASN1GeneralizedTime(new Date(1700000000000L))));
        // After a second change, getEncoded must match a fresh derEncode, so it reflects the
        // changes and not the bytes first parsed.
        assertArrayEquals(ASN1Tools.derEncode(changed), changed.getEncoded());
        // A different entry added to a parsed one-entry list is kept, giving two.
        OcspListID grown = new OcspListID(new OcspListID(Arrays.asList(withHash)).getEncoded());
        grown.addOcspResponsesID(noHash);
        assertEquals(2, new OcspListID(grown.getEncoded()).OcspResponsesIDs().size());
    }
}
