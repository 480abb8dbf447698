package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * DER encoding and decoding of ASN.1 values.
 */
public class ASN1Tools {

    private ASN1Tools() {
    }

    /**
     * Returns the DER encoding of t.
     *
     * @throws IllegalArgumentException if t cannot be encoded; the ASN1Exception or IOException
     *         is its cause
     */
    public static byte[] derEncode(ASN1Type t) {
        try {
            return encode(t);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * Decodes the first DER element of b into the template t in place (bytes after it are
     * ignored).
     *
     * @throws IllegalArgumentException if b is not a valid DER encoding of t (truncated, wrong
     *         tag, a DER rule broken...); the ASN1Exception or IOException is its cause
     */
    public static void derDecode(byte[] b, ASN1Type t) {
        try {
            t.decode(new DERDecoder(new ByteArrayInputStream(b)));
            t.setOptional(false);
        } catch (ASN1Exception | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Returns the DER encoding of t; an ASN1Exception is thrown as IOException with it as cause.
     */
    static byte[] encode(ASN1Type t) throws IOException {
        try {
            return new DEREncoder(null).encode(t);
        } catch (ASN1Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
