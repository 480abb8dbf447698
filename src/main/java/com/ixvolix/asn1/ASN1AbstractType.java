package com.ixvolix.asn1;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Base of the ASN.1 types that are not collections. It keeps the optional and explicit flags and
 * compares values by class and value.
 */
public abstract class ASN1AbstractType implements ASN1Type, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean optional_ = false;
    private boolean explicit_ = true;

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

    /**
     * A universal type matches its own universal tag; a type that is not explicit matches any
     * element.
     */
    public boolean isType(int tagClass, int tag) {
        return !isExplicit() || (tagClass == UNIVERSAL && tag == getTag());
    }

    /**
     * Returns the DER encoding of this value.
     */
    public byte[] getEncoded() throws IOException {
        return ASN1Tools.encode(this);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Objects.deepEquals(getValue(), ((ASN1Type) o).getValue());
    }

    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {getValue()});
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
