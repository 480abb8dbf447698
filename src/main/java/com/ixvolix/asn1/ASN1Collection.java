package com.ixvolix.asn1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Base of SEQUENCE and SET: a raw list of components that keeps the optional and explicit flags.
 */
public abstract class ASN1Collection extends ArrayList implements ASN1Type {

    private static final long serialVersionUID = 1L;

    private boolean optional_ = false;
    private boolean explicit_ = true;

    protected ASN1Collection() {
        super();
    }

    /**
     * @param capacity the initial capacity (number of components)
     */
    protected ASN1Collection(int capacity) {
        super(capacity);
    }

    public boolean isType(int tagClass, int tag) {
        return !isExplicit() || (tagClass == UNIVERSAL && tag == getTag());
    }

    /** Returns a plain list of the components, to compare with another one's. */
    public Object getValue() {
        return new ArrayList(this);
    }

    /**
     * Two values are equal when they encode to the same DER, built or decoded; values that can't
     * be encoded yet compare their components.
     */
    public boolean equals(Object o) {
        byte[] a = der(this), b = o instanceof ASN1Collection ? der((ASN1Type) o) : null;
        return a == null && b == null ? super.equals(o) : a != null && b != null && Arrays.equals(a, b);
    }

    public int hashCode() {
        byte[] a = der(this);
        return a != null ? Arrays.hashCode(a) : super.hashCode();
    }

    private static byte[] der(ASN1Type t) {
        try {
            return ASN1Tools.derEncode(t);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Returns this list. */
    public Collection getCollection() {
        return this;
    }

    public boolean isOptional() {
        return optional_;
    }

    public void setOptional(boolean optional) {
        optional_ = optional;
    }

    public boolean isExplicit() {
        return explicit_;
    }

    public void setExplicit(boolean explicit) {
        explicit_ = explicit;
    }
}
