package com.ixvolix.security.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.dsa.BCDSAPublicKey;

/**
 * DSA public key y with its domain parameters. It is a java.security.interfaces.DSAPublicKey,
 * so JCA signatures take it.
 */
public class DSAPublicKey implements java.security.interfaces.DSAPublicKey {

    private static final long serialVersionUID = 1L;

    private BigInteger y;
    private DSAParameterSpec params;
    private byte[] encoded;

    /**
     * Reads a DER X.509 SubjectPublicKeyInfo with the algorithm id-dsa.
     *
     * @param encoded the X.509 encoding
     * @throws InvalidKeyException if the encoding is no DSA public key
     */
    public DSAPublicKey(byte[] encoded) throws InvalidKeyException {
        try {
            BCDSAPublicKey k = new BCDSAPublicKey(SubjectPublicKeyInfo.getInstance(encoded));
            y = k.getY();
            params = new DSAParameterSpec(k.getParams());
            this.encoded = k.getEncoded();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid DSA public key: " + e);
        }
    }

    public BigInteger getY() {
        return y;
    }

    public DSAParams getParams() {
        return params;
    }

    /**
     * The domain parameters, as getParams().
     */
    public DSAParams getParameters() {
        return params;
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the DER SubjectPublicKeyInfo as Bouncy Castle writes it.
     */
    public byte[] getEncoded() {
        return encoded;
    }
}
