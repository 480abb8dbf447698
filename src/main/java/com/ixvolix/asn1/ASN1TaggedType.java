package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * A context-specific tag [n] around an inner value. getTag() is the tag number n; getInnerType()
 * and getValue() return the inner value.
 * <p>
 * Explicit tagging writes [n] (constructed) around the inner value's complete encoding. Implicit
 * tagging (explicit false) sets the inner value not explicit, so that [n] replaces its tag; the
 * constructed bit follows the inner value. A CHOICE or open type inside is always tagged
 * explicitly. Decoding checks [n] and decodes the inner value in
 * place; a wrong tag raises ASN1Exception. Two tagged values are equal when their tag numbers and
 * inner values are.
 */
public class ASN1TaggedType extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private int tag_;
    private ASN1Type inner_;
    private boolean explicitTag_;
    /** The constructed bit of an implicitly tagged value decoded generically, or null. */
    private Boolean constructed_;

    /**
     * @param tag the context tag number
     * @param inner the tagged value
     * @param explicit true for explicit tagging, false for implicit tagging (a CHOICE or an open
     *        type is always tagged explicitly, as X.680 says)
     */
    public ASN1TaggedType(int tag, ASN1Type inner, boolean explicit) {
        tag_ = tag;
        explicitTag_ = explicit || inner instanceof ASN1Choice || inner instanceof ASN1OpenType;
        setInnerType(inner);
    }

    /**
     * @param optional the initial optional flag (true: absent)
     */
    public ASN1TaggedType(int tag, ASN1Type inner, boolean explicit, boolean optional) {
        this(tag, inner, explicit);
        setOptional(optional);
    }

    /**
     * Returns an implicit [tag] around an empty ASN1OctetString, to be filled with the raw
     * contents octets of a generically decoded element of that form.
     */
    static ASN1TaggedType raw(int tag, boolean constructed) {
        ASN1TaggedType t = new ASN1TaggedType(tag, new ASN1OctetString(), false);
        t.constructed_ = Boolean.valueOf(constructed);
        return t;
    }

    public int getTag() {
        return tag_;
    }

    public ASN1Type getInnerType() {
        return inner_;
    }

    /**
     * Replaces the inner value; with implicit tagging it is set not explicit.
     */
    public void setInnerType(ASN1Type inner) {
        inner_ = inner;
        if (!explicitTag_) {
            inner_.setExplicit(false);
        }
    }

    /** Returns the inner value. */
    public Object getValue() {
        return inner_;
    }

    public boolean isType(int tagClass, int tag) {
        return !isExplicit() || (tagClass == CONTEXT && tag == tag_);
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        byte[] contents = enc.encode(inner_);
        enc.writeElement(this, CONTEXT, tag_, isConstructed(this), contents);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        int end = explicitTag_ ? dec.readHeader(this, CONTEXT, tag_, true) : dec.readImplicit(this, tag_);
        inner_.decode(dec);
        inner_.setOptional(false);
        dec.readEnd(end);
    }

    /**
     * Whether t is encoded in the constructed form.
     */
    private static boolean isConstructed(ASN1Type t) {
        if (t instanceof ASN1TaggedType) {
            ASN1TaggedType tt = (ASN1TaggedType) t;
            return tt.explicitTag_ || (tt.constructed_ != null ? tt.constructed_.booleanValue() : isConstructed(tt.inner_));
        }
        if (t instanceof ASN1Choice) {
            return ((ASN1Choice) t).getInnerType() != null && isConstructed(((ASN1Choice) t).getInnerType());
        }
        if (t instanceof ASN1OpenType) {
            return ((ASN1OpenType) t).getInnerType() != null && isConstructed(((ASN1OpenType) t).getInnerType());
        }
        if (t instanceof ASN1Opaque) {
            byte[] b = ((ASN1Opaque) t).getEncoded();
            return b.length > 0 && (b[0] & 0x20) != 0;
        }
        return t instanceof ASN1Sequence || t instanceof ASN1Set;
    }

    public boolean equals(Object o) {
        return o instanceof ASN1TaggedType && ((ASN1TaggedType) o).tag_ == tag_ && inner_.equals(((ASN1TaggedType) o).inner_);
    }

    public int hashCode() {
        return 31 * tag_ + inner_.hashCode();
    }

    public String toString() {
        return "[" + tag_ + "] " + inner_;
    }
}
