package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 OCTET STRING (universal tag 4). getValue() is the byte array.
 * <p>
 * With setExplicit(false) the octets are written without tag and length; outside an implicit tag
 * this carries a pre-encoded element, and decoding then takes the whole next element.
 */
public class ASN1OctetString extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private byte[] value_ = new byte[0];

    public ASN1OctetString() {
    }

    public ASN1OctetString(byte[] b) {
        value_ = b;
    }

    public byte[] getByteArray() {
        return value_;
    }

    public void setByteArray(byte[] b) {
        value_ = b;
    }

    public Object getValue() {
        return value_;
    }

    public int getTag() {
        return 4;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeElement(this, UNIVERSAL, getTag(), false, value_);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        value_ = dec.readContents(this, UNIVERSAL, getTag());
    }

    /**
     * Returns the octets in hexadecimal.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value_.length; i++) {
            sb.append(Character.forDigit((value_[i] >> 4) & 0xF, 16)).append(Character.forDigit(value_[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
