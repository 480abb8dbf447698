package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1Type;

/**
 * <pre>
 * Attribute ::= SEQUENCE {
 *      type    OBJECT IDENTIFIER,
 *      values  SET OF ANY DEFINED BY type }
 * </pre>
 * Decoded values are open types; valueAt returns the type each one decoded to.
 */
public class Attribute extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    private ASN1ObjectIdentifier type_;
    private ASN1SetOf values_;

    /**
     * Builds an empty attribute, also the template to decode into.
     */
    public Attribute() {
        super(2);
        type_ = new ASN1ObjectIdentifier();
        add(type_);
        values_ = new ASN1SetOf(ASN1OpenType.class);
        add(values_);
    }

    /**
     * Builds an attribute with one value.
     */
    public Attribute(ASN1ObjectIdentifier type, ASN1Type value) {
        super(2);
        type_ = type;
        add(type_);
        values_ = new ASN1SetOf(ASN1OpenType.class);
        values_.add(value);
        add(values_);
    }

    public ASN1ObjectIdentifier getOID() {
        return type_;
    }

    /**
     * Returns the value at index i of the SET OF values.
     */
    public ASN1Type valueAt(int i) {
        ASN1Type value = (ASN1Type) values_.get(i);
        return value instanceof ASN1OpenType ? ((ASN1OpenType) value).getInnerType() : value;
    }

    public String toString() {
        return "Attribute [" + type_ + "] " + values_;
    }
}
