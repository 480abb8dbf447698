package com.ixvolix.security.crypto.ecgost34310;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

/**
 * GOST R 34.10-2001 parameters: the named curve (publicKeyParamSet) with the GOST R 34.11
 * digest and GOST 28147 encryption parameter sets that go with the key.
 */
public class ECGostR3410ParameterSpec extends java.security.spec.ECParameterSpec {

    String publicKeyParamSet;
    String digestParamSet;
    String encryptionParamSet;

    /**
     * @param publicKeyParamSet  OID of the curve, one Bouncy Castle knows (e.g. 1.2.643.2.2.35.1)
     * @param digestParamSet     OID of the digest parameter set, or null
     * @param encryptionParamSet OID of the encryption parameter set, or null
     */
    public ECGostR3410ParameterSpec(String publicKeyParamSet, String digestParamSet,
            String encryptionParamSet) {
        this(EC5Util.convertToSpec(ECGOST3410NamedCurves.getByOIDX9(
                new ASN1ObjectIdentifier(publicKeyParamSet))));
        this.publicKeyParamSet = publicKeyParamSet;
        this.digestParamSet = digestParamSet;
        this.encryptionParamSet = encryptionParamSet;
    }

    private ECGostR3410ParameterSpec(java.security.spec.ECParameterSpec s) {
        super(s.getCurve(), s.getGenerator(), s.getOrder(), s.getCofactor());
    }

    /**
     * Returns the OID of the GOST 28147 encryption parameter set, or null.
     */
    public String getEncryptionParamSet() {
        return encryptionParamSet;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ECGostR3410ParameterSpec)) {
            return false;
        }
        ECGostR3410ParameterSpec other = (ECGostR3410ParameterSpec) o;
        return publicKeyParamSet.equals(other.publicKeyParamSet)
                && String.valueOf(digestParamSet).equals(String.valueOf(other.digestParamSet))
                && String.valueOf(encryptionParamSet).equals(String.valueOf(other.encryptionParamSet));
    }

    public int hashCode() {
        return publicKeyParamSet.hashCode();
    }
}
