/*
 * Holds an IA5String value written through ASN1AbstractString in ISO-8859-1, one byte per
 * character; a character outside that charset is replaced when encoding.
 */
package com.ixvolix.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 IA5String (universal tag 22).
 */
public class ASN1IA5String extends ASN1AbstractString {

    private static final long serialVersionUID = 1L;

    public ASN1IA5String() {
    }

    public ASN1IA5String(String s) {
        super(s);
    }

    public int getTag() {
        return 22;
    }

    protected Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }
}
