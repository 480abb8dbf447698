package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Type;

import java.math.BigInteger;

/**
 * An RSA public key restricted to RSASSA-PSS (RFC 4055): the modulus, the public exponent and
 * the RSASSA-PSS-params its certificate gives, which a signature by this key carries in its
 * AlgorithmIdentifier.
 */
public class RSAPssPublicKey extends RSAPublicKey {

    /**
     * The RSASSA-PSS-params, or null for the defaults.
     */
    private ASN1Type algParams;

    /**
     * @param modulus        the modulus n
     * @param publicExponent the public exponent e
     * @param algParams      the RSASSA-PSS-params, or null for the defaults
     */
    public RSAPssPublicKey(BigInteger modulus, BigInteger publicExponent, ASN1Type algParams) {
        super(modulus, publicExponent);
        this.algParams = algParams;
    }

    /**
     * Returns the RSASSA-PSS-params for the signature AlgorithmIdentifier, or null.
     */
    public ASN1Type getAlgParams() {
        return algParams;
    }

    public String getAlgorithm() {
        return "RSASSA-PSS";
    }
}
