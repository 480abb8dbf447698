package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 SEQUENCE (universal tag 16): a raw list of components in schema order.
 * <p>
 * Encoding writes every component that is not optional. Decoding fills the components in place:
 * an optional component is read only when the next element's tag fits it (and then its optional
 * flag is cleared); a missing required component, a wrong tag or elements left over raise
 * ASN1Exception. A sequence with no components decodes each element generically (as ASN1OpenType
 * does) and adds it.
 */
public class ASN1Sequence extends ASN1Collection {

    private static final long serialVersionUID = 1L;

    public ASN1Sequence() {
        super();
    }

    /**
     * @param capacity the initial capacity (number of components)
     */
    public ASN1Sequence(int capacity) {
        super(capacity);
    }

    public int getTag() {
        return 16;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeCollection(this, getTag(), this, false);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        int end = dec.readHeader(this, UNIVERSAL, getTag(), true);
        if (isEmpty()) {
            while (dec.hasMore(end)) {
                add(ASN1OpenType.decodeAny(dec));
            }
        } else {
            for (int i = 0; i < size(); i++) {
                ASN1Type c = (ASN1Type) get(i);
                if (!dec.hasMore(end) || c.isOptional() && !c.isType(dec.peekTagClass(), dec.peekTag())) {
                    if (!c.isOptional()) {
                        throw new ASN1Exception("Missing component " + i + " of " + getClass().getName());
                    }
                    continue;
                }
                c.decode(dec);
                c.setOptional(false);
            }
        }
        dec.readEnd(end);
    }

    /**
     * Returns the DER encoding.
     */
    public byte[] getEncoded() throws IOException {
        return ASN1Tools.encode(this);
    }
}
