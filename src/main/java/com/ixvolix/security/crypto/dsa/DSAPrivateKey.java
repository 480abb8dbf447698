package com.ixvolix.security.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.dsa.BCDSAPrivateKey;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Type;

/**
 * DSA private key x with its domain parameters. It is a java.security.interfaces.DSAPrivateKey,
 * so JCA signatures take it.
 */
public class DSAPrivateKey implements java.security.interfaces.DSAPrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger x;
    private DSAParameterSpec params;
    private byte[] encoded;

    /**
     * Reads a DER PKCS#8 PrivateKeyInfo with the algorithm id-dsa.
     *
     * @param encoded the PKCS#8 encoding
     * @throws InvalidKeyException if the encoding is no DSA private key
     */
    public DSAPrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            BCDSAPrivateKey k = new BCDSAPrivateKey(PrivateKeyInfo.getInstance(encoded));
            x = k.getX();
            params = new DSAParameterSpec(k.getParams());
            this.encoded = k.getEncoded();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid DSA private key: " + e);
        }
    }

    public BigInteger getX() {
        return x;
    }

    public DSAParams getParams() {
        return params;
    }

    /**
     * Returns the domain parameters as they go into an AlgorithmIdentifier: the DER Dss-Parms
     * SEQUENCE { p, q, g }, held as an ASN1Opaque.
     */
    public ASN1Type getAlgParams() throws java.io.IOException {
        return new ASN1Opaque(PrivateKeyInfo.getInstance(encoded).getPrivateKeyAlgorithm()
                .getParameters().toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the DER PKCS#8 PrivateKeyInfo as Bouncy Castle writes it.
     */
    public byte[] getEncoded() {
        return encoded;
    }
}
