package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * PKCS#1 RSA private key given by the modulus n and the private exponent d only (no CRT values).
 * It is a java.security.interfaces.RSAPrivateKey, so any JCA signature or cipher takes it.
 */
public class RSAPrivateKey implements java.security.interfaces.RSAPrivateKey {

    /**
     * The modulus n.
     */
    private BigInteger modulus;
    /**
     * The private exponent d.
     */
    private BigInteger privateExponent;

    /**
     * Creates the key from its modulus and private exponent.
     *
     * @param modulus         the modulus n
     * @param privateExponent the private exponent d
     */
    public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent) {
        this.modulus = modulus;
        this.privateExponent = privateExponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the DER PKCS#8 PrivateKeyInfo, or null if it cannot be encoded. The key has no CRT
     * values, so the PKCS#1 structure carries zeros in their places.
     */
    public byte[] getEncoded() {
        BigInteger zero = BigInteger.ZERO;
        try {
            return new PrivateKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPrivateKey(modulus, zero, privateExponent,
                            zero, zero, zero, zero, zero)).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }
}
