package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;
import java.security.spec.EllipticCurve;

/**
 * A DSTU 4145 curve y^2 + xy = x^3 + Ax^2 + B over a DSTUField.
 */
public class DSTUCurve extends EllipticCurve {

    /**
     * @param field the binary field
     * @param a     the coefficient A (0 or 1)
     * @param b     the coefficient B
     */
    public DSTUCurve(DSTUField field, BigInteger a, BigInteger b) {
        super(field, a, b);
    }

    public DSTUField getField() {
        return (DSTUField) super.getField();
    }
}
