/*
 * Holds a boolean and writes it as one contents octet, 0x00 or 0xFF; decoding accepts only those
 * two single octets, so a BER TRUE such as 0x01 is rejected.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 BOOLEAN (universal tag 1). getValue() is a Boolean; DER writes TRUE as 0xFF.
 */
public class ASN1Boolean extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private boolean value_;

    public ASN1Boolean() {
    }

    public ASN1Boolean(boolean b) {
        value_ = b;
    }

    public Object getValue() {
        return Boolean.valueOf(value_);
    }

    public int getTag() {
        return 1;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeElement(this, UNIVERSAL, getTag(), false, new byte[] {(byte) (value_ ? 0xFF : 0)});
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        byte[] b = dec.readContents(this, UNIVERSAL, getTag());
        // An empty contents or one longer than a byte also fails here, as DER demands exactly one
        // octet.
        if (b.length != 1 || (b[0] != 0 && b[0] != (byte) 0xFF)) {
            throw new ASN1Exception("Bad BOOLEAN encoding");
        }
        value_ = b[0] != 0;
    }
}
