package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * PKCS#1 RSA public key: the modulus n and the public exponent e.
 * It is a java.security.interfaces.RSAPublicKey, so any JCA signature or cipher takes it.
 */
public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

    /**
     * The modulus n.
     */
    private BigInteger modulus;
    /**
     * The public exponent e.
     */
    private BigInteger publicExponent;

    /**
     * Creates the key from its modulus and public exponent.
     *
     * @param modulus        the modulus n
     * @param publicExponent the public exponent e
     */
    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the DER SubjectPublicKeyInfo (rsaEncryption, NULL parameters), or null if it
     * cannot be encoded.
     */
    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }
}
