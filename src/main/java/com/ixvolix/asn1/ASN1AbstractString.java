package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Base of the ASN.1 character string types: a Java String written in the charset of the type.
 * getValue() is the String; a new instance holds "".
 */
public abstract class ASN1AbstractString extends ASN1AbstractType implements ASN1String {

    private static final long serialVersionUID = 1L;

    private String value_ = "";

    public ASN1AbstractString() {
    }

    public ASN1AbstractString(String s) {
        value_ = s;
    }

    public String getString() {
        return value_;
    }

    public void setString(String s) {
        value_ = s;
    }

    public Object getValue() {
        return value_;
    }

    /** The charset the contents octets are written in. */
    protected abstract Charset getCharset();

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeElement(this, UNIVERSAL, getTag(), false, value_.getBytes(getCharset()));
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        value_ = new String(dec.readContents(this, UNIVERSAL, getTag()), getCharset());
    }
}
