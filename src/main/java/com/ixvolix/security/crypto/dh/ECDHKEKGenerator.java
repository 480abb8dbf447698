package com.ixvolix.security.crypto.dh;

import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.crypto.agreement.ECVKOAgreement;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.ParametersWithUKM;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Pack;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.digests.GOST34311Digest;

/**
 * Key-encryption key of elliptic curve key agreement, by the key-agreement algorithm OID:
 * <ul>
 * <li>1.3.133.16.840.63.0.2 / .0.3 (SHA-1), 1.3.132.1.11.0-3 / 1.3.132.1.14.0-3 (SHA-224, -256,
 * -384, -512), RFC 5753: Z is the x-coordinate of d*Q (cofactor d*h*Q for .0.3 and .14.x) as many
 * bytes as the field, stretched by the ANSI X9.63 KDF over Z, a counter and the DER
 * ECC-CMS-SharedInfo (the key-wrap algorithm, the user keying material as entityUInfo and the
 * key length in bits as suppPubInfo);</li>
 * <li>1.2.804.2.1.1.1.1.3.5 / .3.4 (DSTU 4145, standard / cofactor): the same with the
 * GOST 34.311-95 hash;</li>
 * <li>1.2.643.2.2.96 (GOST R 34.10-2001, RFC 4357) and 1.2.643.7.1.1.6.1 / .6.2 (GOST R 34.10-2012,
 * RFC 7836): VKO, the GOST R 34.11 hash of (UKM*d)*Q.</li>
 * </ul>
 * Bouncy Castle does the arithmetic and the hashing.
 */
public class ECDHKEKGenerator {

    private ECDHPrivateKey privateKey;
    private ECDHPublicKey publicKey;
    private String algorithm;
    private int keyLength;
    private byte[] ukm;
    private String keaOid;

    /**
     * @param privateKey own private key
     * @param publicKey  the other party's public key, on the same curve
     * @param algorithm  OID of the key-wrap algorithm the key is for
     * @param keyLength  key length in bits
     * @param ukm        user keying material, or null (required by VKO)
     * @param keaOid     OID of the key-agreement algorithm
     */
    public ECDHKEKGenerator(ECDHPrivateKey privateKey, ECDHPublicKey publicKey, String algorithm,
            int keyLength, byte[] ukm, String keaOid) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        this.ukm = ukm;
        this.keaOid = keaOid;
    }

    /**
     * Returns the key-encryption key, named by the key-wrap algorithm OID.
     *
     * @throws IllegalArgumentException for an unknown key-agreement algorithm
     */
    public SecretKey generateSecretKey() {
        org.bouncycastle.jce.spec.ECParameterSpec s =
                EC5Util.convertSpec(privateKey.getParameters().getCurveSpec());
        ECDomainParameters dp = new ECDomainParameters(s.getCurve(), s.getG(), s.getN(), s.getH());
        ECPrivateKeyParameters priv = new ECPrivateKeyParameters(privateKey.getS(), dp);
        ECPublicKeyParameters pub = new ECPublicKeyParameters(
                EC5Util.convertPoint(s.getCurve(), publicKey.getQ()), dp);

        byte[] kek;
        if (keaOid.startsWith("1.2.643.")) {
            ECVKOAgreement vko = new ECVKOAgreement(keaOid.equals("1.2.643.2.2.96") ? new GOST3411Digest()
                    : keaOid.equals("1.2.643.7.1.1.6.2") ? new GOST3411_2012_512Digest()
                    : (Digest) new GOST3411_2012_256Digest());
            vko.init(new ParametersWithUKM(priv, ukm));
            kek = Arrays.copyOf(vko.calculateAgreement(pub), keyLength / 8);
        } else {
            BasicAgreement agreement = keaOid.equals("1.3.133.16.840.63.0.3") || keaOid.startsWith("1.3.132.1.14.")
                    || keaOid.equals("1.2.804.2.1.1.1.1.3.4") ? new ECDHCBasicAgreement() : new ECDHBasicAgreement();
            agreement.init(priv);
            byte[] z = BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), agreement.calculateAgreement(pub));

            // ECC-CMS-SharedInfo; the key-wrap AlgorithmIdentifier carries NULL parameters for the
            // 3DES and DSTU GOST 28147 wraps and none for the others, as written in the message
            ASN1Sequence keyInfo = new ASN1Sequence(2);
            keyInfo.add(new ASN1ObjectIdentifier(algorithm));
            if (algorithm.equals("1.2.840.113549.1.9.16.3.6") || algorithm.equals("1.2.804.2.1.1.1.1.1.1.5")) {
                keyInfo.add(new ASN1Null());
            }
            ASN1Sequence sharedInfo = new ASN1Sequence(3);
            sharedInfo.add(keyInfo);
            if (ukm != null) {
                sharedInfo.add(new ASN1TaggedType(0, new ASN1OctetString(ukm), true));
            }
            sharedInfo.add(new ASN1TaggedType(2, new ASN1OctetString(Pack.intToBigEndian(keyLength)), true));

            KDF2BytesGenerator kdf = new KDF2BytesGenerator(digest());
            kdf.init(new KDFParameters(z, ASN1Tools.derEncode(sharedInfo)));
            kek = new byte[keyLength / 8];
            kdf.generateBytes(kek, 0, kek.length);
        }
        return new SecretKeySpec(kek, algorithm);
    }

    /**
     * The KDF hash of the X9.63 and DSTU 4145 schemes.
     */
    private Digest digest() {
        switch (keaOid) {
        case "1.3.133.16.840.63.0.2":
        case "1.3.133.16.840.63.0.3":
            return DigestFactory.createSHA1();
        case "1.3.132.1.11.0":
        case "1.3.132.1.14.0":
            return DigestFactory.createSHA224();
        case "1.3.132.1.11.1":
        case "1.3.132.1.14.1":
            return DigestFactory.createSHA256();
        case "1.3.132.1.11.2":
        case "1.3.132.1.14.2":
            return DigestFactory.createSHA384();
        case "1.3.132.1.11.3":
        case "1.3.132.1.14.3":
            return DigestFactory.createSHA512();
        case "1.2.804.2.1.1.1.1.3.4":
        case "1.2.804.2.1.1.1.1.3.5":
            return new GOST34311Digest();
        default:
            throw new IllegalArgumentException("Unknown key agreement algorithm: " + keaOid);
        }
    }
}
