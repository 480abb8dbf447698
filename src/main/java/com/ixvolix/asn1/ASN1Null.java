/*
 * Represents NULL, which has no value: encoding writes empty contents and decoding only checks
 * that the element has none.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 NULL (universal tag 5). getValue() is null.
 */
public class ASN1Null extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    public ASN1Null() {
    }

    public Object getValue() {
        return null;
    }

    public int getTag() {
        return 5;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeElement(this, UNIVERSAL, getTag(), false, new byte[0]);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        // DER NULL is 05 00, so any contents byte makes this throw.
        if (dec.readContents(this, UNIVERSAL, getTag()).length != 0) {
            throw new ASN1Exception("NULL with contents");
        }
    }

    public String toString() {
        return "NULL";
    }
}
