package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Diffie-Hellman domain parameters: the prime p, the generator g and, for X9.42 groups, the
 * subgroup order q (null when unknown). Equal when p, g and q are.
 */
public class DHParameterSpec implements AlgorithmParameterSpec {

    private BigInteger p;
    private BigInteger g;
    private BigInteger q;

    /**
     * @param p the prime
     * @param g the generator
     * @param q the subgroup order, or null
     */
    public DHParameterSpec(BigInteger p, BigInteger g, BigInteger q) {
        this.p = p;
        this.g = g;
        this.q = q;
    }

    /**
     * Takes p, q and g from DSA domain parameters (a java.security.spec.DSAParameterSpec, such as
     * dsa.DSAParameterSpec or the GOST 34.310 parameters p, q, a).
     *
     * @throws InvalidAlgorithmParameterException for any other kind of parameters
     */
    public DHParameterSpec(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (spec instanceof DSAParameterSpec) {
            DSAParameterSpec s = (DSAParameterSpec) spec;
            p = s.getP();
            g = s.getG();
            q = s.getQ();
        } else {
            throw new InvalidAlgorithmParameterException("No Diffie-Hellman parameters: " + spec);
        }
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getG() {
        return g;
    }

    /**
     * Returns the subgroup order, or null.
     */
    public BigInteger getQ() {
        return q;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DHParameterSpec)) {
            return false;
        }
        DHParameterSpec other = (DHParameterSpec) o;
        return p.equals(other.p) && g.equals(other.g) && String.valueOf(q).equals(String.valueOf(other.q));
    }

    public int hashCode() {
        return p.hashCode() ^ g.hashCode();
    }
}
