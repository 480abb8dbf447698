/*
 * Fixes the universal tag at 26 and the charset at ISO-8859-1, which maps each byte to one
 * character, for the string handling inherited from ASN1AbstractString.
 */
package com.ixvolix.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 VisibleString (universal tag 26).
 */
public class ASN1VisibleString extends ASN1AbstractString {

    private static final long serialVersionUID = 1L;

    public ASN1VisibleString() {
    }

    public ASN1VisibleString(String s) {
        super(s);
    }

    public int getTag() {
        return 26;
    }

    protected Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }
}
