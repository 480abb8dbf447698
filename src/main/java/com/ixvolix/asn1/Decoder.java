package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * Reads ASN.1 values into templates. A type's decode(Decoder) calls these methods; a constructed
 * type decodes its components through their own decode methods. Malformed input raises
 * ASN1Exception.
 */
public interface Decoder {

    /** Tag class of the next element (ASN1Type.UNIVERSAL, CONTEXT, ...), without reading it. */
    int peekTagClass() throws ASN1Exception, IOException;

    /** Tag number of the next element, without reading it. */
    int peekTag() throws ASN1Exception, IOException;

    /** Whether the next element has the constructed form, without reading it. */
    boolean peekConstructed() throws ASN1Exception, IOException;

    /** Whether elements remain before the end position returned by readHeader. */
    boolean hasMore(int end);

    /**
     * Reads the identifier and length of a constructed element for t (checked against tagClass
     * and tag), or takes them from the enclosing implicit tag when t is not explicit. Returns the
     * end position of the contents, to pass to hasMore and readEnd.
     */
    int readHeader(ASN1Type t, int tagClass, int tag, boolean constructed)
            throws ASN1Exception, IOException;

    /** Checks that the element ending at end has been read completely. */
    void readEnd(int end) throws ASN1Exception;

    /**
     * Reads a primitive element for t and returns its contents octets. When t is not explicit the
     * contents are those of the enclosing implicit tag, or, outside one, the whole next element.
     */
    byte[] readContents(ASN1Type t, int tagClass, int tag) throws ASN1Exception, IOException;

    /**
     * Reads the identifier and length of the context tag [tag] of an implicitly tagged value; its
     * contents are then read by the inner value, which is not explicit. Returns the end position.
     */
    int readImplicit(ASN1Type t, int tag) throws ASN1Exception, IOException;

    /** Reads the whole next element, identifier and length included. */
    byte[] readTLV(ASN1Type t) throws ASN1Exception, IOException;

    void close() throws IOException;
}
