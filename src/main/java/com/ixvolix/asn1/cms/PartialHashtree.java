package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1SequenceOf;

/**
 * One node of a reduced hash tree (RFC 4998): the hash values of a group of sibling nodes.
 *
 * <pre>
 * PartialHashtree ::= SEQUENCE OF OCTET STRING
 * </pre>
 */
public class PartialHashtree extends ASN1SequenceOf {

    public PartialHashtree() {
        super(ASN1OctetString.class);
    }
}
