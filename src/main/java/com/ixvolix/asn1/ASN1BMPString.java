/*
 * Holds a BMPString value written through ASN1AbstractString in UTF-16BE, two bytes per character;
 * getTag and getCharset are all this subclass supplies.
 */
package com.ixvolix.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 BMPString, written in UTF-16BE (universal tag 30).
 */
public class ASN1BMPString extends ASN1AbstractString {

    private static final long serialVersionUID = 1L;

    public ASN1BMPString() {
    }

    public ASN1BMPString(String s) {
        super(s);
    }

    public int getTag() {
        return 30;
    }

    protected Charset getCharset() {
        // A character beyond the BMP becomes a surrogate pair, four bytes.
        return StandardCharsets.UTF_16BE;
    }
}
