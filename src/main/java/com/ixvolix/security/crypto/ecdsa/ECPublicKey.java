package com.ixvolix.security.crypto.ecdsa;

import java.security.InvalidKeyException;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * ECDSA public key: the point W on an elliptic curve. It is a
 * java.security.interfaces.ECPublicKey, so JCA signatures take it.
 */
public class ECPublicKey implements java.security.interfaces.ECPublicKey {

    private static final long serialVersionUID = 1L;

    private ECPoint w;
    private ECParameterSpec params;

    /**
     * Reads the point from its X9.62 encoding (04 || X || Y, or compressed), the contents of the
     * subjectPublicKey BIT STRING.
     *
     * @param encoded the encoded point
     * @param params  the curve
     * @throws InvalidKeyException if the bytes are no point of the curve
     */
    public ECPublicKey(byte[] encoded, ECParameterSpec params) throws InvalidKeyException {
        try {
            this.w = EC5Util.convertPoint(EC5Util.convertCurve(params.getCurve()).decodePoint(encoded));
        } catch (RuntimeException e) {
            throw new InvalidKeyException("Invalid EC point: " + e.getMessage());
        }
        this.params = params;
    }

    /**
     * @param w      the public point
     * @param params the curve
     */
    public ECPublicKey(ECPoint w, ECParameterSpec params) {
        this.w = w;
        this.params = params;
    }

    public ECPoint getW() {
        return w;
    }

    public ECParameterSpec getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "ECDSA";
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the DER SubjectPublicKeyInfo as Bouncy Castle writes it.
     */
    public byte[] getEncoded() {
        return new BCECPublicKey("EC", new ECPublicKeySpec(w, params.toNamedSpec()),
                BouncyCastleProvider.CONFIGURATION).getEncoded();
    }
}
