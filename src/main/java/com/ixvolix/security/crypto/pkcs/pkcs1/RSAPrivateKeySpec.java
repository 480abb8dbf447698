package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.math.BigInteger;

/**
 * Key specification of a PKCS#1 RSA private key: the modulus n and the private exponent d.
 */
public class RSAPrivateKeySpec extends java.security.spec.RSAPrivateKeySpec {

    /**
     * @param modulus         the modulus n
     * @param privateExponent the private exponent d
     */
    public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent) {
        super(modulus, privateExponent);
    }
}
