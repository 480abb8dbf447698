/*
 * Exercises the library's EnvelopedData and EncryptedData against themselves and against Bouncy
 * Castle, in both directions. An envelope is built from a content key and a content-encryption
 * algorithm identifier, given recipients by certificate, filled with data and encoded. open parses
 * the bare EnvelopedData encoding, initialises it with a certificate and private key, and
 * decrypts. Bouncy Castle needs a ContentInfo, so bc wraps the same bytes, and generator output is
 * unwrapped the other way before the library reads it. Recipients cover RSA key transport and key
 * agreement over EC, DSTU 4145, GOST R 34.10 and DSA keys.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEncryptedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.GOST3410ParameterSpec;
import org.bouncycastle.operator.jcajce.JceInputDecryptorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.stubs.AmbProvider;

/** EnvelopedData for key transport and key agreement recipients, EncryptedData. */
class EnvelopedDataTest {

    /**
     * Bouncy Castle is handed explicitly to its CMS builders rather than installed, so only the
     * AMB provider is added to the JCA provider list.
     */
    static final Provider BC = new BouncyCastleProvider();
    static final String AES256_CBC = "2.16.840.1.101.3.4.1.42";
    static final byte[] TEXT = "enveloped content".getBytes(StandardCharsets.UTF_8);
    static final SecretKey CEK = new SecretKeySpec(new byte[32], "AES");
    static final KeyPair RSA2 = TestCerts.keyPair("RSA", 2048);
    /**
     * The recipient certificates are created at class load, each signed with the test CA's RSA
     * private key.
     */
    static final X509Certificate CA = TestCerts.CA, RSA2_CERT = issue("R2", RSA2), EC_CERT = issue("E", TestCerts.EC);

    @BeforeAll
    static void amb() {
        Security.addProvider(new AmbProvider());
    }

    /** A certificate issued by the test CA, as the JDK's X.509 parser gives it. */
    static X509Certificate issue(String cn, KeyPair kp) {
        return TestCerts.certificate("CN=" + cn + ", O=Test, C=UA", kp.getPublic(), TestCerts.CA, TestCerts.RSA.getPrivate());
    }

    /**
     * init is called with the recipient's certificate and private key before getData, so the same
     * parsed value serves whichever recipient opens it.
     */
    static byte[] open(byte[] der, X509Certificate cert, PrivateKey key) throws Exception {
        EnvelopedData ed = new EnvelopedData(der);
        ed.init(cert, key);
        return ed.getData();
    }

    static CMSEnvelopedData bc(byte[] der) throws Exception {
        // The library's getEncoded gives the EnvelopedData without a ContentInfo around it, so the
        // bytes are wrapped under the enveloped-data type before Bouncy Castle reads them.
        return new CMSEnvelopedData(new ContentInfo(CMSObjectIdentifiers.envelopedData, ASN1Primitive.fromByteArray(der)));
    }

    @Test
    void rsaTwoRecipientsOpenedByEachAndByBouncyCastle() throws Exception {
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(CA);
        // the second recipient info is taken over from its encoding
        EnvelopedData other = new EnvelopedData(CEK, AES256_CBC, null);
        other.addRecipient(RSA2_CERT);
        // Both envelopes are built with the same CEK, so the recipient info taken from other wraps
        // the very key that ed encrypts with. Rebuilding it from its encoding checks that a
        // RecipientInfo read from bytes is accepted.
        ed.addRecipient(new RecipientInfo(other.getRecipientInfo(RSA2_CERT).getEncoded()));
        // The forced version 0 must survive encoding, as Bouncy Castle's parse of the structure
        // checks below.
        ed.setVersion(0);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertArrayEquals(TEXT, open(der, CA, TestCerts.RSA.getPrivate()));
        assertArrayEquals(TEXT, open(der, RSA2_CERT, RSA2.getPrivate()));
        CMSEnvelopedData bc = bc(der);
        assertEquals(0, org.bouncycastle.asn1.cms.EnvelopedData.getInstance(bc.toASN1Structure().getContent())
                .getVersion().intValueExact());
        // Bouncy Castle finds the second recipient by its certificate and decrypts with the RSA2
        // private key.
        assertArrayEquals(TEXT, bc.getRecipientInfos().get(new JceKeyTransRecipientId(RSA2_CERT))
                .getContent(new JceKeyTransEnvelopedRecipient(RSA2.getPrivate()).setProvider(BC)));
    }

    @Test
    void bouncyCastleRsaAndEcdhOpenedByLibrary() throws Exception {
        KeyPair sender = TestCerts.keyPair("EC", 256);
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(CA).setProvider(BC));
        // One key-transport recipient for CA and one ECDH key-agreement recipient for EC_CERT. The
        // agreement uses the sender's EC key pair and AES-128 key wrap.
        gen.addRecipientInfoGenerator(new JceKeyAgreeRecipientInfoGenerator(CMSAlgorithm.ECDH_SHA256KDF,
                sender.getPrivate(), sender.getPublic(), CMSAlgorithm.AES128_WRAP).addRecipient(EC_CERT).setProvider(BC));
        // The generator returns a ContentInfo; its content is taken out and DER-encoded because
        // the library's constructor reads the bare EnvelopedData.
        byte[] der = gen.generate(new CMSProcessableByteArray(TEXT),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build())
                .toASN1Structure().getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);

        assertArrayEquals(TEXT, open(der, CA, TestCerts.RSA.getPrivate()));
        assertArrayEquals(TEXT, open(der, EC_CERT, TestCerts.EC.getPrivate()));
    }

    @Test
    void ecdhEntryWithKeysForTwoRecipientsOpenedBySecond() throws Exception {
        KeyPair sender = TestCerts.keyPair("EC", 256);
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        // A single key-agreement recipient info holds encrypted keys for a newly issued E2
        // certificate first and EC_CERT second. Opening with EC_CERT therefore needs the library
        // to look past the first entry.
        gen.addRecipientInfoGenerator(new JceKeyAgreeRecipientInfoGenerator(CMSAlgorithm.ECDH_SHA256KDF,
                sender.getPrivate(), sender.getPublic(), CMSAlgorithm.AES128_WRAP)
                .addRecipient(issue("E2", TestCerts.keyPair("EC", 256))).addRecipient(EC_CERT).setProvider(BC));
        byte[] der = gen.generate(new CMSProcessableByteArray(TEXT),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build())
                .toASN1Structure().getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);

        assertArrayEquals(TEXT, open(der, EC_CERT, TestCerts.EC.getPrivate()));
    }

    @Test
    void libraryEcdhOpenedByBouncyCastle() throws Exception {
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(EC_CERT);
        // An empty OriginatorInfo must still be written, because both the library and Bouncy
        // Castle report it present after parsing.
        ed.setOriginatorInfo(new OriginatorInfo());
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertNotNull(new EnvelopedData(der).getOriginatorInfo());
        CMSEnvelopedData bc = bc(der);
        assertNotNull(bc.getOriginatorInfo());
        assertArrayEquals(TEXT, bc.getRecipientInfos().get(new JceKeyAgreeRecipientId(EC_CERT))
                .getContent(new JceKeyAgreeEnvelopedRecipient(TestCerts.EC.getPrivate()).setProvider(BC)));
        assertArrayEquals(TEXT, open(der, EC_CERT, TestCerts.EC.getPrivate()));
    }

    @Test
    void dstu4145KeyAgreementAndAWrongKeyRefused() throws Exception {
        KeyPair kp = TestCerts.keyPair("DSTU4145", new ECGenParameterSpec("1.2.804.2.1.1.1.1.3.1.1.2.3"));
        X509Certificate cert = issue("D", kp);
        // The parameters carrying the S-box come from the public key as the JDK's certificate
        // parser returns it. The private scalar d is then rebuilt with them into the library's own
        // key class.
        ParametersWithSBox params = (ParametersWithSBox) ((DSTU4145PublicKey) cert.getPublicKey()).getParameterSpec();
        BigInteger d = ((ECPrivateKey) kp.getPrivate()).getS();
        // GOST 28147-89 CFB content, DSTU GOST 28147 key wrap
        EnvelopedData ed = new EnvelopedData(new SecretKeySpec(new byte[32], "GOST28147"), "1.2.804.2.1.1.1.1.1.1.3", null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertArrayEquals(TEXT, open(der, cert, new DSTU4145PrivateKey(d, params)));
        // Adding one to d gives a different private key, and opening with it must throw a
        // GeneralSecurityException instead of returning wrong plaintext.
        assertThrows(GeneralSecurityException.class, () -> open(der, cert, new DSTU4145PrivateKey(d.add(BigInteger.ONE), params)));
        // AES-256-CBC content, AES key wrap
        ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));
        assertArrayEquals(TEXT, open(ed.getEncoded(), cert, new DSTU4145PrivateKey(d, params)));
    }

    @Test
    void gostR3410VkoKeyAgreement() throws Exception {
        KeyPair kp = TestCerts.keyPair("ECGOST3410", new ECGenParameterSpec("GostR3410-2001-CryptoPro-A"));
        X509Certificate cert = issue("G", kp);
        // GOST 28147-89 CFB content, CryptoPro key wrap
        EnvelopedData ed = new EnvelopedData(new SecretKeySpec(new byte[32], "GOST28147"), "1.2.643.2.2.21", null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));

        // The generated private key's encoding is read into the library's ECGostR3410PrivateKey
        // before it is used to open the envelope.
        assertArrayEquals(TEXT, open(ed.getEncoded(), cert, new ECGostR3410PrivateKey(kp.getPrivate().getEncoded())));
    }

    @Test
    void gostR3410_94KeyAgreementAndAWrongKeyRefused() throws Exception {
        GOST3410ParameterSpec cryptoProA = new GOST3410ParameterSpec("1.2.643.2.2.32.2");
        KeyPair kp = TestCerts.keyPair("GOST3410", cryptoProA);
        X509Certificate cert = issue("G94", kp);
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertArrayEquals(TEXT, open(der, cert, new GOST34310PrivateKey(kp.getPrivate().getEncoded())));
        // A second key pair on the same parameters gives a well-formed but unrelated key, which
        // must be refused.
        PrivateKey wrong = new GOST34310PrivateKey(TestCerts.keyPair("GOST3410", cryptoProA).getPrivate().getEncoded());
        assertThrows(GeneralSecurityException.class, () -> open(der, cert, wrong));
    }

    @Test
    void dhKeyAgreementForADsaCertificate() throws Exception {
        KeyPair kp = TestCerts.keyPair("DSA", 2048);
        X509Certificate cert = issue("DSA", kp);
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));

        // The recipient certificate holds a DSA public key, and the matching DSA private key opens
        // the envelope.
        assertArrayEquals(TEXT, open(ed.getEncoded(), cert, kp.getPrivate()));
    }

    @Test
    void detachedContent() throws Exception {
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(CA);
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        // encryptData writes only the ciphertext to enc. The parsed copy therefore reports itself
        // detached, and decryptData needs that ciphertext stream handed back.
        ed.encryptData(new ByteArrayInputStream(TEXT), enc);

        EnvelopedData back = new EnvelopedData(ed.getEncoded());
        assertTrue(back.isDetached());
        back.init(CA, TestCerts.RSA.getPrivate());
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        back.decryptData(new ByteArrayInputStream(enc.toByteArray()), dec);
        assertArrayEquals(TEXT, dec.toByteArray());
    }

    @Test
    void encryptedDataRoundTripAndReadByBouncyCastle() throws Exception {
        // EncryptedData has no recipients: the same CEK encrypts here and, through init, decrypts
        // below.
        EncryptedData ed = new EncryptedData(AES256_CBC, CEK, null);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        EncryptedData back = new EncryptedData(der);
        back.init(CEK);
        assertArrayEquals(TEXT, back.getData());
        // Bouncy Castle reads the same bytes wrapped under the encrypted-data type, given the raw
        // key bytes.
        assertArrayEquals(TEXT, new CMSEncryptedData(new ContentInfo(CMSObjectIdentifiers.encryptedData,
                ASN1Primitive.fromByteArray(der))).getContent(new JceInputDecryptorProviderBuilder().setProvider(BC)
                .build(CEK.getEncoded())));

        // 3DES over 80 bytes: the outermost DER length is 128 (81 80)
        SecretKey des = new SecretKeySpec(new byte[24], "DESede");
        EncryptedData ede = new EncryptedData("1.2.840.113549.3.7", des, null);
        ede.setData(new ByteArrayInputStream(new byte[80]));
        // Index 0 holds the SEQUENCE tag and index 1 the 0x81 long-form marker, so index 2 is the
        // single length byte.
        assertEquals((byte) 0x80, ede.getEncoded()[2]);
        back = new EncryptedData(ede.getEncoded());
        back.init(des);
        assertArrayEquals(new byte[80], back.getData());

        // each value keeps its own version: one decoded with version 2, then another one
        der[der[1] < 0 ? 4 + (der[1] & 0x7f) : 4] = 2;
        EncryptedData v2 = new EncryptedData(der);
        // This decode sits between parsing v2 and reading its version, so the check fails if
        // decoding one value changes another value's version.
        new EncryptedData(ede.getEncoded());
        assertEquals(2, v2.getVersion_());
    }
}
