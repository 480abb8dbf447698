/*
 * Holds an INTEGER as a BigInteger and writes the two's-complement bytes from toByteArray, which
 * are already the shortest form DER asks for. Decoding rejects empty or padded contents and stores
 * the result through setBigInteger, which ASN1Enumerated inherits.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.exceptions.ConstraintException;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER (universal tag 2). getValue() is a BigInteger; a new instance holds 0.
 */
public class ASN1Integer extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private BigInteger value_ = BigInteger.ZERO;

    public ASN1Integer() {
    }

    public ASN1Integer(int n) {
        value_ = BigInteger.valueOf(n);
    }

    public ASN1Integer(BigInteger n) {
        value_ = n;
    }

    public BigInteger getBigInteger() {
        return value_;
    }

    /**
     * Sets the value. Decoding sets the decoded value through this method.
     */
    public void setBigInteger(BigInteger n) throws ConstraintException {
        value_ = n;
    }

    public Object getValue() {
        return value_;
    }

    public int getTag() {
        return 2;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeElement(this, UNIVERSAL, getTag(), false, value_.toByteArray());
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        byte[] b = dec.readContents(this, UNIVERSAL, getTag());
        // A leading 0x00 before a byte under 0x80, or 0xFF before a byte of 0x80 or more, is a
        // redundant sign byte: 00 7F fails, while 00 80 (128) passes.
        if (b.length == 0 || b.length > 1 && (b[0] == 0 && b[1] >= 0 || b[0] == -1 && b[1] < 0)) {
            throw new ASN1Exception("INTEGER not in its shortest form");
        }
        setBigInteger(new BigInteger(b));
    }
}
