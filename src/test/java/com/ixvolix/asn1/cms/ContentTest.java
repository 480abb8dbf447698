/*
 * Round-trips CMS content wrappers through DER and checks what each one gives back after decoding.
 * Most values are built with the library's constructors, while SignedAndEnvelopedData is assembled
 * with Bouncy Castle, encoded by it and decoded by the library. lookup resolves a content-type
 * identifier through the default PKCS registry to a value of the matching type and decodes into
 * it. Several checks also re-encode the decoded value and compare byte for byte, which shows that
 * parsing loses nothing.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs.PKCSRegistry;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import java.math.BigInteger;
import java.security.MessageDigest;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;

/** Content wrappers and the registry's content types. */
class ContentTest {

    static final byte[] CONTENT = "content".getBytes();

    /**
     * The registry supplies the value object for the identifier, and derDecode fills it in place,
     * so the returned object is that same value holding the decoded fields. The caller's cast
     * checks that the identifier maps to the expected class.
     */
    static ASN1Type lookup(String oid, byte[] der) {
        ASN1Type t = PKCSRegistry.getDefaultRegistry().getASN1Type(new ASN1ObjectIdentifier(oid));
        ASN1Tools.derDecode(der, t);
        return t;
    }

    @Test
    void encapsulatedContentAndDigestedData() throws Exception {
        EncapsulatedContentInfo built = new EncapsulatedContentInfo(SignedData.id_data, CONTENT);
        assertArrayEquals(CONTENT, new EncapsulatedContentInfo(ASN1Tools.derEncode(built)).getContent());
        // A null content builds an encapsulated info with the content left out. After a round trip
        // the content stays null while the content type survives.
        EncapsulatedContentInfo detached = new EncapsulatedContentInfo(
                ASN1Tools.derEncode(new EncapsulatedContentInfo(SignedData.id_data, null)));
        assertNull(detached.getContent());
        assertEquals(SignedData.id_data, detached.getContentType());

        AlgorithmIdentifier sha256 = new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(CONTENT);
        // The digest is computed here over CONTENT so the decoded value can be compared with a
        // known SHA-256 result.
        DigestedData dd = new DigestedData(ASN1Tools.derEncode(
                new DigestedData(new ASN1Integer(0), sha256, built, new ASN1OctetString(digest))));
        assertEquals(sha256, dd.getDigestAlgorithm());
        assertArrayEquals(CONTENT, dd.getEncapContentInfo().getContent());
        assertArrayEquals(digest, dd.getDigest().getByteArray());
    }

    @Test
    void registryContentTypes() throws Exception {
        assertArrayEquals(CONTENT, ((Data) lookup("1.2.840.113549.1.7.1", ASN1Tools.derEncode(new Data(CONTENT)))).getByteArray());

        // A SignedData with no signers and no content carries only certificates. The decoded
        // version must be 1, and the certificate must be found again by the CA's issuer name and
        // serial number.
        SignedData certsOnly = new SignedData(new EncapsulatedContentInfo(SignedData.id_data, null));
        certsOnly.addCertificate(TestCerts.CA);
        byte[] der = ASN1Tools.derEncode(certsOnly);
        SignedData sd = (SignedData) lookup("1.2.840.113549.1.7.2", der);
        assertEquals(BigInteger.ONE, sd.getVersion());
        assertNull(sd.getEncapContentInfo().getContent());
        assertEquals(TestCerts.CA, sd.getCertificates().getCertificate(TestCerts.CA.getIssuerDN(), TestCerts.CA.getSerialNumber()));
        // Re-encoding the decoded value must give exactly the bytes that were parsed.
        assertArrayEquals(der, ASN1Tools.derEncode(sd));

        org.bouncycastle.asn1.x509.AlgorithmIdentifier aes = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(new byte[16]));
        ASN1Encodable recipient = new KeyTransRecipientInfo(new RecipientIdentifier(new IssuerAndSerialNumber(
                new X500Name("CN=Recipient"), BigInteger.ONE)), new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(new byte[16]));
        ASN1Encodable eci = new EncryptedContentInfo(CMSObjectIdentifiers.data, aes, new DEROctetString(new byte[16]));
        // The SignedAndEnvelopedData body is assembled field by field: version 1, a set with one
        // key-transport recipient, a set with one digest algorithm, the encrypted content info and
        // an empty signer set.
        der = new DERSequence(new ASN1Encodable[] {new org.bouncycastle.asn1.ASN1Integer(1), new DERSet(recipient),
            new DERSet(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), eci,
            new DERSet()}).getEncoded();
        SignedAndEnvelopedData sed = (SignedAndEnvelopedData) lookup("1.2.840.113549.1.7.4", der);
        // The recipient is kept as an ASN1Opaque holding its exact encoding, and the encrypted
        // content info comes back as raw bytes, so both compare with Bouncy Castle's own
        // encodings.
        assertArrayEquals(recipient.toASN1Primitive().getEncoded(), ((ASN1Opaque) sed.getRecipientInfos().get(0)).getEncoded());
        assertArrayEquals(eci.toASN1Primitive().getEncoded(), sed.getEncryptedContentInfo());
        assertEquals(0, sed.getSignerInfos().size());
        assertArrayEquals(der, ASN1Tools.derEncode(sed));
    }
}
