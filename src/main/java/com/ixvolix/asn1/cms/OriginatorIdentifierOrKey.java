/*
 * Models the originator of a key agreement as a three-way CHOICE. The constructor registers one
 * template per alternative, and decoding or the public-key constructor selects one of them as the
 * inner type. The getters then test which alternative is held by comparing references against
 * these fields.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1TaggedType;

/**
 * <pre>
 * OriginatorIdentifierOrKey ::= CHOICE {
 *     issuerAndSerialNumber IssuerAndSerialNumber,
 *     subjectKeyIdentifier [0] SubjectKeyIdentifier,
 *     originatorKey [1] OriginatorPublicKey }
 * </pre>
 * Each getter returns null unless its alternative is the one held.
 */
public class OriginatorIdentifierOrKey extends ASN1Choice {

    /**
     * The fields keep references to the registered alternatives, so every getter can check the
     * selection with == instead of by type.
     */
    private IssuerAndSerialNumber issuerAndSerialNumber_;
    private ASN1TaggedType subjectKeyIdentifier_;
    private ASN1TaggedType originatorKey_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public OriginatorIdentifierOrKey() {
        super(3);
        issuerAndSerialNumber_ = new IssuerAndSerialNumber();
        addType(issuerAndSerialNumber_);
        subjectKeyIdentifier_ = new ASN1TaggedType(0, new ASN1OctetString(), false);
        addType(subjectKeyIdentifier_);
        originatorKey_ = new ASN1TaggedType(1, new OriginatorPublicKey(), false);
        addType(originatorKey_);
    }

    public OriginatorIdentifierOrKey(OriginatorPublicKey originatorKey) {
        this();
        // The key goes inside the existing [1] wrapper rather than replacing it, so the identity
        // check in getOriginatorPublicKey still matches originatorKey_.
        originatorKey_.setInnerType(originatorKey);
        setInnerType(originatorKey_);
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return getInnerType() == issuerAndSerialNumber_ ? issuerAndSerialNumber_ : null;
    }

    public byte[] getSubjectKeyIdentifier() {
        // The octet string sits inside the [0] wrapper, so the wrapper is unwrapped before its
        // bytes are read.
        return getInnerType() == subjectKeyIdentifier_
                ? ((ASN1OctetString) subjectKeyIdentifier_.getInnerType()).getByteArray() : null;
    }

    public OriginatorPublicKey getOriginatorPublicKey() {
        return getInnerType() == originatorKey_ ? (OriginatorPublicKey) originatorKey_.getInnerType() : null;
    }
}
