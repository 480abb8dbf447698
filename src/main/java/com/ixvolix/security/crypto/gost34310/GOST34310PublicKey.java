package com.ixvolix.security.crypto.gost34310;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.gost.KeyFactorySpi;
import org.bouncycastle.jce.interfaces.GOST3410PublicKey;
import org.bouncycastle.jce.spec.GOST3410PublicKeyParameterSetSpec;

/**
 * GOST 34.310 (GOST R 34.10-94) public key y.
 */
public class GOST34310PublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private BigInteger y;
    private DSAParameterSpec params;
    private byte[] encoded;

    /**
     * Reads a DER X.509 SubjectPublicKeyInfo with the algorithm 1.2.643.2.2.20.
     *
     * @param encoded the X.509 encoding
     * @throws InvalidKeyException if the encoding is no GOST R 34.10-94 public key
     */
    public GOST34310PublicKey(byte[] encoded) throws InvalidKeyException {
        try {
            GOST3410PublicKey k = (GOST3410PublicKey) new KeyFactorySpi().generatePublic(
                    SubjectPublicKeyInfo.getInstance(encoded));
            GOST3410PublicKeyParameterSetSpec p = k.getParameters().getPublicKeyParameters();
            y = k.getY();
            params = new DSAParameterSpec(p.getP(), p.getQ(), p.getA());
            this.encoded = k.getEncoded();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid GOST R 34.10-94 public key: " + e);
        }
    }

    public BigInteger getY() {
        return y;
    }

    /**
     * Returns the domain parameters p, q and a as a java.security.spec.DSAParameterSpec (a in the
     * place of g).
     */
    public AlgorithmParameterSpec getParameters() {
        return params;
    }

    public String getAlgorithm() {
        return "GOST34310";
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
