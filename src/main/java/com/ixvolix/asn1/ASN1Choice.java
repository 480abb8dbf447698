package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.util.ArrayList;

/**
 * ASN.1 CHOICE. addType registers an alternative (a plain type or an ASN1TaggedType wrapper),
 * setInnerType selects the value to encode, getInnerType returns the selected object itself.
 * Decoding selects the first registered alternative whose tag fits the next element, decodes into
 * that very object and selects it; no fitting alternative raises ASN1Exception. Two choices of the
 * same class are equal when their selected values are.
 */
public class ASN1Choice extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private ArrayList alternatives_;
    private ASN1Type inner_;

    public ASN1Choice() {
        alternatives_ = new ArrayList();
    }

    /**
     * @param capacity the number of alternatives
     */
    public ASN1Choice(int capacity) {
        alternatives_ = new ArrayList(capacity);
    }

    public void addType(ASN1Type t) {
        alternatives_.add(t);
    }

    public ASN1Type getInnerType() {
        return inner_;
    }

    public void setInnerType(ASN1Type t) {
        inner_ = t;
    }

    /** Returns the selected alternative. */
    public Object getValue() {
        return inner_;
    }

    /** Returns the tag of the selected alternative, or -1 if none is selected. */
    public int getTag() {
        return inner_ == null ? -1 : inner_.getTag();
    }

    public boolean isType(int tagClass, int tag) {
        for (int i = 0; i < alternatives_.size(); i++) {
            if (((ASN1Type) alternatives_.get(i)).isType(tagClass, tag)) {
                return true;
            }
        }
        return alternatives_.isEmpty() && inner_ != null && inner_.isType(tagClass, tag);
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        if (inner_ == null) {
            throw new ASN1Exception("No CHOICE alternative selected in " + getClass().getName());
        }
        inner_.encode(enc);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        int tagClass = dec.peekTagClass();
        int tag = dec.peekTag();
        ArrayList alternatives = alternatives_;
        if (alternatives.isEmpty() && inner_ != null) {
            alternatives = new ArrayList();
            alternatives.add(inner_);
        }
        for (int i = 0; i < alternatives.size(); i++) {
            ASN1Type t = (ASN1Type) alternatives.get(i);
            if (t.isType(tagClass, tag)) {
                t.decode(dec);
                t.setOptional(false);
                inner_ = t;
                setOptional(false);
                return;
            }
        }
        throw new ASN1Exception("No CHOICE alternative of " + getClass().getName() + " for class "
                + tagClass + " tag " + tag);
    }
}
