package com.ixvolix.security.crypto.dstu4145;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.dstu.BCDSTU4145PrivateKey;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;

import com.ixvolix.security.crypto.params.ParametersWithSBox;

/**
 * DSTU 4145 private key d on a named curve in polynomial basis, with its S-box. It is a
 * java.security.interfaces.ECPrivateKey (the curve as ECFieldF2m), so Bouncy Castle's DSTU 4145
 * signatures take it.
 */
public class DSTU4145PrivateKey implements java.security.interfaces.ECPrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger key;
    private ParametersWithSBox parameters;

    /**
     * @param key        the private key d
     * @param parameters the named curve and S-box
     */
    public DSTU4145PrivateKey(BigInteger key, ParametersWithSBox parameters) {
        this.key = key;
        this.parameters = parameters;
    }

    /**
     * Returns the private key d.
     */
    public BigInteger getKey() {
        return key;
    }

    public BigInteger getS() {
        return key;
    }

    public ParametersWithSBox getParameters() {
        return parameters;
    }

    public ECParameterSpec getParams() {
        return (ECParameterSpec) parameters.getParams();
    }

    /**
     * Returns the OID of DSTU 4145 in polynomial basis, 1.2.804.2.1.1.1.1.3.1.1.
     */
    public String getAlgorithmID() {
        return "1.2.804.2.1.1.1.1.3.1.1";
    }

    /**
     * Returns "DSTU4145PB", DSTU 4145 in polynomial basis.
     */
    public String getAlgorithm() {
        return "DSTU4145PB";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the DER PKCS#8 PrivateKeyInfo as Bouncy Castle writes it (the curve by its OID; the
     * S-box is not part of it).
     */
    public byte[] getEncoded() {
        com.ixvolix.security.crypto.ecdsa.ECParameterSpec s =
                (com.ixvolix.security.crypto.ecdsa.ECParameterSpec) parameters.getParams();
        ECNamedCurveSpec named = new ECNamedCurveSpec(s.getNamedCurve().toString(), s.getCurve(),
                s.getGenerator(), s.getOrder(), BigInteger.valueOf(s.getCofactor()));
        return new BCDSTU4145PrivateKey(new ECPrivateKeySpec(key, named)).getEncoded();
    }
}
