/*
 * Fixes the universal tag at 12 and the charset at UTF-8 for the string handling inherited from
 * ASN1AbstractString.
 */
package com.ixvolix.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 UTF8String (universal tag 12).
 */
public class ASN1UTF8String extends ASN1AbstractString {

    private static final long serialVersionUID = 1L;

    public ASN1UTF8String() {
    }

    public ASN1UTF8String(String s) {
        super(s);
    }

    public int getTag() {
        return 12;
    }

    protected Charset getCharset() {
        return StandardCharsets.UTF_8;
    }
}
