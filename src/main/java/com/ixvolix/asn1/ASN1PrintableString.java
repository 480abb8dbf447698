/*
 * Holds a PrintableString value, written and read through ASN1AbstractString in ISO-8859-1, one
 * byte per character, as getCharset below selects.
 */
package com.ixvolix.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 PrintableString (universal tag 19).
 */
public class ASN1PrintableString extends ASN1AbstractString {

    private static final long serialVersionUID = 1L;

    public ASN1PrintableString() {
    }

    public ASN1PrintableString(String s) {
        super(s);
    }

    public int getTag() {
        return 19;
    }

    protected Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }
}
