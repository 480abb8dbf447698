package com.ixvolix.security.crypto.dh;

import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

/**
 * Elliptic curve Diffie-Hellman public key: a wrapped EC public key (ecdsa.ECPublicKey,
 * DSTU4145PublicKey, ECGostR3410PublicKey or any other java.security.interfaces.ECPublicKey)
 * with its ECDHParameterSpec.
 */
public class ECDHPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private java.security.interfaces.ECPublicKey key;
    private ECDHParameterSpec params;

    /**
     * @param key the EC public key to wrap
     */
    public ECDHPublicKey(java.security.interfaces.ECPublicKey key) {
        this.key = key;
        if (key instanceof DSTU4145PublicKey) {
            params = new ECDHParameterSpec((ParametersWithSBox) ((DSTU4145PublicKey) key).getParameterSpec());
        } else {
            params = new ECDHParameterSpec(key.getParams());
        }
    }

    /**
     * Returns the wrapped parameters (see ECDHParameterSpec.getInnerParamSpec).
     */
    public AlgorithmParameterSpec getParams() {
        return params.getInnerParamSpec();
    }

    public ECDHParameterSpec getParameters() {
        return params;
    }

    /**
     * Returns the public point.
     */
    public ECPoint getQ() {
        return key.getW();
    }

    /**
     * Returns the algorithm of the wrapped key ("ECDSA", "EC", "DSTU4145PB", "ECGostR3410", ...),
     * by which a point is bound to the matching key class.
     */
    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
