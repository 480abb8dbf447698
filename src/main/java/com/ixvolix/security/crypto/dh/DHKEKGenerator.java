package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.agreement.DHBasicAgreement;
import org.bouncycastle.crypto.agreement.kdf.DHKDFParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * Key-encryption key of Diffie-Hellman key agreement (RFC 2631): the shared secret
 * ZZ = y^x mod p, as many bytes as p, is stretched with SHA-1 over ZZ and the DER OtherInfo
 * (the key-wrap algorithm OID with a counter, the user keying material as partyAInfo and the key
 * length in bits as suppPubInfo). Bouncy Castle does the arithmetic and the derivation.
 */
public class DHKEKGenerator {

    private DHPrivateKey privateKey;
    private DHPublicKey publicKey;
    private String algorithm;
    private int keyLength;
    private byte[] ukm;

    /**
     * @param privateKey own private key
     * @param publicKey  the other party's public key, on the same domain parameters
     * @param algorithm  OID of the key-wrap algorithm the key is for
     * @param keyLength  key length in bits
     * @param ukm        user keying material, or null
     */
    public DHKEKGenerator(DHPrivateKey privateKey, DHPublicKey publicKey, String algorithm,
            int keyLength, byte[] ukm) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        this.ukm = ukm;
    }

    /**
     * Returns the key-encryption key, named by the key-wrap algorithm OID.
     */
    public SecretKey generateSecretKey() {
        DHParameterSpec s = privateKey.getParameters();
        DHParameters dp = new DHParameters(s.getP(), s.getG(), s.getQ());
        DHBasicAgreement agreement = new DHBasicAgreement();
        agreement.init(new DHPrivateKeyParameters(privateKey.getX(), dp));
        BigInteger z = agreement.calculateAgreement(new DHPublicKeyParameters(publicKey.getY(), dp));

        org.bouncycastle.crypto.agreement.kdf.DHKEKGenerator kdf =
                new org.bouncycastle.crypto.agreement.kdf.DHKEKGenerator(new SHA1Digest());
        kdf.init(new DHKDFParameters(new ASN1ObjectIdentifier(algorithm), keyLength,
                BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), z), ukm));
        byte[] kek = new byte[keyLength / 8];
        kdf.generateBytes(kek, 0, kek.length);
        return new SecretKeySpec(kek, algorithm);
    }
}
