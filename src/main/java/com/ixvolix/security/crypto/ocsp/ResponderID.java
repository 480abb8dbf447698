package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.util.Hex;

/**
 * <pre>
 * ResponderID ::= CHOICE {
 *    byName   [1] Name,
 *    byKey    [2] KeyHash }
 *
 * KeyHash ::= OCTET STRING -- SHA-1 hash of responder's public key
 *                          -- (excluding the tag and length fields)
 * </pre>
 * Both alternatives are tagged explicitly (RFC 6960 uses explicit tags).
 */
public final class ResponderID extends ASN1Choice
{
    private ASN1TaggedType byNameTag_;
    private ASN1TaggedType byKeyTag_;

    /**
     * Builds the template to decode into.
     */
    public ResponderID()
    {
        super(2);

        byNameTag_ = new ASN1TaggedType(1, new Name(), true);
        addType(byNameTag_);

        byKeyTag_ = new ASN1TaggedType(2, new ASN1OctetString(), true);
        addType(byKeyTag_);
    }

    /**
     * Builds a ResponderID by the name of the responder (the subject of its certificate).
     */
    public ResponderID(Name name)
    {
        this();

        byNameTag_.setInnerType(name);
        setInnerType(byNameTag_);
    }

    public String toString()
    {
        if(getInnerType() == byKeyTag_)
        {
            return "byKey: " + Hex.encodeWithSpace(((ASN1OctetString)byKeyTag_.getInnerType()).getByteArray());
        }
        return "byName: " + byNameTag_.getInnerType();
    }
}
