package com.ixvolix.security.crypto.ecgost34310;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the GOST 28147-89 key wrap (RFC 4357 section 6): the encryption parameter set
 * (S-box) and the user keying material used to diversify the key-encryption key.
 */
public class Gost28147KeyWrapParameterSpec implements AlgorithmParameterSpec {

    private String encryptionParamSet;
    private byte[] ukm;

    /**
     * @param encryptionParamSet OID of the GOST 28147-89 encryption parameter set
     */
    public Gost28147KeyWrapParameterSpec(String encryptionParamSet) {
        this.encryptionParamSet = encryptionParamSet;
    }

    public String getEncryptionParamSet() {
        return encryptionParamSet;
    }

    /**
     * Sets the user keying material (8 bytes).
     */
    public void setUkm(byte[] ukm) {
        this.ukm = ukm;
    }

    /**
     * Returns the user keying material, or null.
     */
    public byte[] getUkm() {
        return ukm;
    }
}
