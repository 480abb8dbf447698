package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x501.BadNameException;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.dh.DHKEKGenerator;
import com.ixvolix.security.crypto.dh.DHParameterSpec;
import com.ixvolix.security.crypto.dh.DHPrivateKey;
import com.ixvolix.security.crypto.dh.DHPublicKey;
import com.ixvolix.security.crypto.dh.ECDHKEKGenerator;
import com.ixvolix.security.crypto.dh.ECDHPrivateKey;
import com.ixvolix.security.crypto.dh.ECDHPublicKey;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrapParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * EncryptedContentInfo ::= SEQUENCE {
 *     contentType ContentType,
 *     contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *     encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 * Holds the content-encryption key once given or recovered. The algorithm is named by its OID
 * (e.g. 2.16.840.1.101.3.4.1.42 for AES-256-CBC); the cipher work is done by the "AMB"
 * provider's Cipher for that OID with the parameters of the AlgorithmIdentifier. Content left out
 * (detached) is encrypted and decrypted with crypt.
 */
public class EncryptedContentInfo extends ASN1Sequence {

    /** id-data, the type of the content. */
    private static final String DATA = "1.2.840.113549.1.7.1";
    /** rsaEncryption, the key transport algorithm. */
    private static final String RSA = "1.2.840.113549.1.1.1";

    /** Content-encryption algorithm OID to the OID of the key wrap that goes with it. */
    private static final Map KEY_WRAP = new HashMap();

    static {
        KEY_WRAP.put("2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.5");
        KEY_WRAP.put("2.16.840.1.101.3.4.1.22", "2.16.840.1.101.3.4.1.25");
        KEY_WRAP.put("2.16.840.1.101.3.4.1.42", "2.16.840.1.101.3.4.1.45");
        KEY_WRAP.put("1.2.840.113549.3.7", "1.2.840.113549.1.9.16.3.6");
        KEY_WRAP.put("1.2.643.2.2.21", "1.2.643.2.2.13.1");
        KEY_WRAP.put("1.2.804.2.1.1.1.1.1.1.3", "1.2.804.2.1.1.1.1.1.1.5");
    }

    private ASN1ObjectIdentifier contentType_;
    private AlgorithmIdentifier algorithm_;
    private ASN1OctetString encryptedContent_;
    private ASN1TaggedType encryptedContentTag_;

    private SecretKey key_ = null;
    private AlgorithmParameters params_ = null;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public EncryptedContentInfo() {
        super(3);
        contentType_ = new ASN1ObjectIdentifier();
        add(contentType_);
        algorithm_ = new AlgorithmIdentifier();
        add(algorithm_);
        encryptedContent_ = new ASN1OctetString();
        encryptedContentTag_ = new ASN1TaggedType(0, encryptedContent_, false, true);
        add(encryptedContentTag_);
    }

    /**
     * Prepares the encryption of data content.
     *
     * @param algorithm OID of the content-encryption algorithm
     * @param key       the content-encryption key
     * @param params    the algorithm parameters, or null for fresh ones (a random IV) from the
     *                  cipher
     */
    public EncryptedContentInfo(String algorithm, SecretKey key, AlgorithmParameters params)
            throws InvalidAlgorithmParameterException {
        this();
        try {
            if (params == null) {
                Cipher c = Cipher.getInstance(algorithm, "AMB");
                c.init(Cipher.ENCRYPT_MODE, key);
                params = c.getParameters();
            }
            contentType_ = new ASN1ObjectIdentifier(DATA);
            set(0, contentType_);
            algorithm_ = new AlgorithmIdentifier(algorithm, params);
            set(1, algorithm_);
        } catch (Exception e) {
            throw new InvalidAlgorithmParameterException("EncryptedContentInfo: " + e);
        }
        key_ = key;
        params_ = params;
    }

    public ASN1ObjectIdentifier getContentType() {
        return contentType_;
    }

    /**
     * Returns the OID of the content-encryption algorithm.
     */
    public String getAlgorithm() {
        return algorithm_.getAlgorithmOID().toString();
    }

    /**
     * Returns the content-encryption key.
     *
     * @throws IllegalStateException if none is given or recovered yet
     */
    public SecretKey getSecretKey() throws IllegalStateException {
        if (key_ == null) {
            throw new IllegalStateException("EncryptedContentInfo not initialized.");
        }
        return key_;
    }

    /**
     * Returns the encrypted content, or null when it is left out (detached).
     */
    public byte[] getEncryptedContent() {
        return encryptedContentTag_.isOptional() ? null : encryptedContent_.getByteArray();
    }

    /**
     * True once the content-encryption key is known.
     */
    public boolean isReady() {
        return key_ != null;
    }

    /**
     * Sets the content-encryption key.
     */
    public void init(SecretKey key) throws GeneralSecurityException {
        key_ = key;
    }

    /**
     * Recovers the content-encryption key as the recipient of ri.
     *
     * @param privKey        the recipient's private key
     * @param ri             the recipient's RecipientInfo
     * @param cert           the recipient's certificate
     * @param originatorCert the originator's certificate (static-static key agreement), or null
     */
    public void init(PrivateKey privKey, RecipientInfo ri, X509Certificate cert, X509Certificate originatorCert)
            throws GeneralSecurityException {
        SecretKey key = ri.getSecretKey(privKey, getAlgorithm(), cert, originatorCert);
        if (key == null) {
            throw new GeneralSecurityException("No content-encryption key for this kind of recipient.");
        }
        init(key);
    }

    /**
     * Encrypts all of in as the content held here.
     */
    public void setData(InputStream in) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crypt(in, out, Cipher.ENCRYPT_MODE);
        encryptedContent_.setByteArray(out.toByteArray());
        encryptedContentTag_.setOptional(false);
    }

    /**
     * Decrypts the content held here.
     *
     * @throws NoSuchElementException if the content is detached
     */
    public byte[] getData() throws GeneralSecurityException, NoSuchElementException {
        if (encryptedContentTag_.isOptional()) {
            throw new NoSuchElementException("No encrypted content (detached).");
        }
        return cipher(Cipher.DECRYPT_MODE).doFinal(encryptedContent_.getByteArray());
    }

    /**
     * Encrypts or decrypts in to out.
     *
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     */
    public void crypt(InputStream in, OutputStream out, int mode) throws IOException, GeneralSecurityException {
        Cipher c = cipher(mode);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            byte[] b = c.update(buf, 0, n);
            if (b != null) {
                out.write(b);
            }
        }
        out.write(c.doFinal());
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        if (key_ == null) {
            throw new GeneralSecurityException("EncryptedContentInfo not initialized.");
        }
        if (params_ == null) {
            params_ = algorithm_.getParameters();
        }
        Cipher c = Cipher.getInstance(getAlgorithm(), "AMB");
        c.init(mode, key_, params_);
        return c;
    }

    /**
     * Makes the RecipientInfo for a certificate: key transport for an RSA key, key agreement for
     * any other.
     */
    public RecipientInfo newRecipient(X509Certificate cert) throws GeneralSecurityException, BadNameException {
        return newRecipient(cert, cert.getPublicKey().getAlgorithm().startsWith("RSA")
                ? RecipientInfo.t_KeyTransRecipientInfo : RecipientInfo.t_KeyAgreeRecipientInfo);
    }

    /**
     * Makes the RecipientInfo of the given kind for a certificate, naming it by issuer and serial
     * number.
     * <ul>
     * <li>t_KeyTransRecipientInfo: the key encrypted with RSA PKCS#1 v1.5 under the certificate
     * key.</li>
     * <li>t_KeyAgreeRecipientInfo: an ephemeral key on the domain parameters of the certificate
     * key, and the key wrapped under the agreed key-encryption key with the key wrap that goes with
     * the content-encryption algorithm: dhSinglePass-stdDH-sha1kdf for EC keys, DSTU 4145 cofactor
     * DH with GOST 34.311 and a 64-byte ukm for DSTU 4145 keys, VKO with an 8-byte ukm for GOST R
     * 34.10 keys, ESDH (RFC 2631) for DH and DSA keys and its GOST 34.310 form for GOST 34.310
     * keys.</li>
     * </ul>
     *
     * @param type RecipientInfo.t_KeyTransRecipientInfo or t_KeyAgreeRecipientInfo
     */
    public RecipientInfo newRecipient(X509Certificate cert, int type) throws GeneralSecurityException, BadNameException {
        if (key_ == null) {
            throw new GeneralSecurityException("EncryptedContentInfo not initialized.");
        }
        Name issuer = new Name();
        ASN1Tools.derDecode(cert.getIssuerX500Principal().getEncoded(), issuer);
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber(issuer, cert.getSerialNumber());
        PublicKey key = cert.getPublicKey();

        if (type == RecipientInfo.t_KeyTransRecipientInfo) {
            Cipher c = Cipher.getInstance(RSA, "AMB");
            c.init(Cipher.WRAP_MODE, key);
            return new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(ias),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier(RSA), new ASN1Null(), false), c.wrap(key_)));
        }
        if (type != RecipientInfo.t_KeyAgreeRecipientInfo) {
            throw new GeneralSecurityException("Unsupported recipient info type: " + type);
        }

        String kw = (String) KEY_WRAP.get(getAlgorithm());
        if (kw == null) {
            throw new NoSuchAlgorithmException("No key wrap for " + getAlgorithm());
        }
        int keyLength = ((Integer) CMSEnvelopedGenerator.kekLengthMap.get(kw)).intValue();
        SecureRandom random = new SecureRandom();
        String kea;
        byte[] ukm = null;
        AlgorithmParameters aps = null;
        SecretKey kek;
        OriginatorPublicKey originator;

        if (key instanceof java.security.interfaces.ECPublicKey) {
            ECDHPublicKey recipient = new ECDHPublicKey((java.security.interfaces.ECPublicKey) key);
            AlgorithmParameterSpec params = recipient.getParams();
            // ephemeral key pair on the recipient's curve
            org.bouncycastle.jce.spec.ECParameterSpec curve =
                    EC5Util.convertSpec(((java.security.interfaces.ECPublicKey) key).getParams());
            BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE,
                    curve.getN().subtract(BigInteger.ONE), random);
            ECPoint q = EC5Util.convertPoint(curve.getG().multiply(d).normalize());
            PublicKey ephemeral;
            if (params instanceof ParametersWithSBox) {
                kea = "1.2.804.2.1.1.1.1.3.4";
                ukm = new byte[64];
                random.nextBytes(ukm);
                ephemeral = new DSTU4145PublicKey(q, (ParametersWithSBox) params);
                if (kw.equals("1.2.804.2.1.1.1.1.1.1.5")) { // the S-box for the DSTU GOST 28147 wrap
                    aps = AlgorithmParameters.getInstance(kw, "AMB");
                    aps.init(new GOST28147ParameterSpec(((ParametersWithSBox) params).getSBox(), null));
                }
            } else if (params instanceof ECGostR3410ParameterSpec) {
                kea = key.getAlgorithm().startsWith("Gost3410") ? "1.2.643.7.1.1.6.1" : "1.2.643.2.2.96";
                ukm = new byte[8];
                random.nextBytes(ukm);
                ephemeral = new ECGostR3410PublicKey(q, (ECGostR3410ParameterSpec) params);
                Gost28147KeyWrapParameterSpec spec = new Gost28147KeyWrapParameterSpec(
                        ((ECGostR3410ParameterSpec) params).getEncryptionParamSet());
                spec.setUkm(ukm);
                aps = AlgorithmParameters.getInstance(kw, "AMB");
                aps.init(spec);
            } else {
                kea = "1.3.133.16.840.63.0.2";
                ephemeral = new ECPublicKey(q, (ECParameterSpec) params);
            }
            kek = new ECDHKEKGenerator(new ECDHPrivateKey(d, recipient.getParameters()), recipient, kw,
                    keyLength, ukm, kea).generateSecretKey();
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(ephemeral);
            originator = new OriginatorPublicKey(new AlgorithmIdentifier(
                    spki.getAlgorithmIdentifier().getAlgorithmOID().toString()), spki.getRawKey());
        } else {
            DHParameterSpec params;
            BigInteger y;
            if (key instanceof DHPublicKey) {
                params = ((DHPublicKey) key).getParameters();
                y = ((DHPublicKey) key).getY();
            } else if (key instanceof GOST34310PublicKey) {
                params = new DHParameterSpec(((GOST34310PublicKey) key).getParameters());
                y = ((GOST34310PublicKey) key).getY();
            } else if (key instanceof java.security.interfaces.DSAPublicKey) {
                params = new DHParameterSpec(new DSAParameterSpec(((java.security.interfaces.DSAPublicKey) key).getParams()));
                y = ((java.security.interfaces.DSAPublicKey) key).getY();
            } else {
                throw new GeneralSecurityException("No key agreement for a " + key.getAlgorithm() + " key.");
            }
            kea = key instanceof GOST34310PublicKey ? "1.2.804.2.1.1.1.1.3.3" : "1.2.840.113549.1.9.16.3.5";
            BigInteger x = BigIntegers.createRandomInRange(BigInteger.ONE,
                    (params.getQ() != null ? params.getQ() : params.getP()).subtract(BigInteger.ONE), random);
            kek = new DHKEKGenerator(new DHPrivateKey(x, params), new DHPublicKey(y, params), kw, keyLength, ukm)
                    .generateSecretKey();
            originator = new OriginatorPublicKey(new AlgorithmIdentifier(key instanceof GOST34310PublicKey
                    ? "1.2.804.2.1.1.1.1.3.2" : "1.2.840.10046.2.1"),
                    ASN1Tools.derEncode(new ASN1Integer(params.getG().modPow(x, params.getP()))));
        }

        Cipher c = Cipher.getInstance(kw, "AMB");
        c.init(Cipher.WRAP_MODE, kek, aps);
        // the 3DES and DSTU GOST 28147 wraps carry NULL parameters, the others none
        AlgorithmIdentifier wrap = new AlgorithmIdentifier(new ASN1ObjectIdentifier(kw), new ASN1Null(),
                !kw.equals("1.2.840.113549.1.9.16.3.6") && !kw.equals("1.2.804.2.1.1.1.1.1.1.5"));
        return new RecipientInfo(new KeyAgreeRecipientInfo(new OriginatorIdentifierOrKey(originator), ukm,
                new AlgorithmIdentifier(new ASN1ObjectIdentifier(kea), wrap, false),
                new RecipientEncryptedKey(new KeyAgreeRecipientIdentifier(ias), c.wrap(key_))));
    }

    public String toString() {
        return "\nEncryptedContentInfo [\n  contentType: " + contentType_ + "\n  contentEncryptionAlgorithm: "
                + algorithm_ + "\n  encryptedContent: "
                + (encryptedContentTag_.isOptional() ? "detached" : encryptedContent_.getByteArray().length + " bytes")
                + "\n]";
    }
}
