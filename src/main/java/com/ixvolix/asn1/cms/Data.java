package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1OctetString;

/**
 * The content of content type id-data (1.2.840.113549.1.7.1): arbitrary octets.
 *
 * <pre>
 * Data ::= OCTET STRING
 * </pre>
 */
public class Data extends ASN1OctetString {

    public Data() {
        super();
    }

    public Data(byte[] data) {
        super(data);
    }
}
