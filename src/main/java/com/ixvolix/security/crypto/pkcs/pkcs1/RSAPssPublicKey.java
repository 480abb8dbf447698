package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.math.BigInteger;

import com.ixvolix.asn1.ASN1Type;

/**
 * RSA public key to be used with RSASSA-PSS, carrying the RSASSA-PSS-params (RFC 4055) that go
 * into the signature AlgorithmIdentifier.
 */
public class RSAPssPublicKey extends RSAPublicKey {

    /**
     * The RSASSA-PSS-params.
     */
    private ASN1Type algParams;

    /**
     * @param modulus        the modulus n
     * @param publicExponent the public exponent e
     * @param algParams      the RSASSA-PSS-params
     */
    public RSAPssPublicKey(BigInteger modulus, BigInteger publicExponent, ASN1Type algParams) {
        super(modulus, publicExponent);
        this.algParams = algParams;
    }

    /**
     * Returns the RSASSA-PSS-params of the key.
     */
    public ASN1Type getAlgParams() {
        return algParams;
    }
}
