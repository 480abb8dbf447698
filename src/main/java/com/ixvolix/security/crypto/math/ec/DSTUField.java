package com.ixvolix.security.crypto.math.ec;

import java.security.spec.ECFieldF2m;

/**
 * The binary field GF(2^m) of a DSTU 4145 curve in polynomial basis. The middle terms of the
 * reduction polynomial are kept as the JDK keeps them: one entry for a trinomial, three in
 * descending order for a pentanomial.
 */
public class DSTUField extends ECFieldF2m {

    /**
     * @param m  the degree of the field
     * @param ks the middle terms of the reduction polynomial, descending
     */
    public DSTUField(int m, int[] ks) {
        super(m, ks);
    }
}
