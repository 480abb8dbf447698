package com.ixvolix.security.crypto.dh;

import java.security.spec.AlgorithmParameterSpec;

import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

/**
 * Domain parameters of elliptic curve Diffie-Hellman. It wraps the parameters of the key kind it
 * came from: an ecdsa.ECParameterSpec, an ECGostR3410ParameterSpec or a DSTU 4145
 * ParametersWithSBox. Equal when the wrapped parameters are.
 */
public class ECDHParameterSpec implements AlgorithmParameterSpec {

    private AlgorithmParameterSpec inner;

    /**
     * Wraps an ecdsa.ECParameterSpec or ECGostR3410ParameterSpec as it is; any other curve is
     * copied into an ecdsa.ECParameterSpec.
     *
     * @param spec the curve
     */
    public ECDHParameterSpec(java.security.spec.ECParameterSpec spec) {
        if (spec instanceof ECParameterSpec || spec instanceof ECGostR3410ParameterSpec) {
            inner = spec;
        } else {
            inner = new ECParameterSpec(spec);
        }
    }

    /**
     * @param spec the DSTU 4145 curve and S-box
     */
    public ECDHParameterSpec(ParametersWithSBox spec) {
        inner = spec;
    }

    /**
     * Returns the wrapped parameters: an ecdsa.ECParameterSpec, an ECGostR3410ParameterSpec or a
     * ParametersWithSBox.
     */
    public AlgorithmParameterSpec getInnerParamSpec() {
        return inner;
    }

    /**
     * Returns the curve, generator, order and cofactor.
     */
    java.security.spec.ECParameterSpec getCurveSpec() {
        if (inner instanceof ParametersWithSBox) {
            return (java.security.spec.ECParameterSpec) ((ParametersWithSBox) inner).getParams();
        }
        return (java.security.spec.ECParameterSpec) inner;
    }

    public boolean equals(Object o) {
        return o instanceof ECDHParameterSpec && inner.equals(((ECDHParameterSpec) o).inner);
    }

    public int hashCode() {
        return inner.hashCode();
    }
}
