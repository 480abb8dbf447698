package com.ixvolix.security.crypto.dsa;

import java.security.interfaces.DSAParams;

/**
 * DSA domain parameters p, q and g, taken from any DSAParams.
 */
public class DSAParameterSpec extends java.security.spec.DSAParameterSpec {

    /**
     * @param params the parameters to copy
     */
    public DSAParameterSpec(DSAParams params) {
        super(params.getP(), params.getQ(), params.getG());
    }
}
