package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.Attribute;

/**
 * A PKCS #9 attribute (RFC 2985): an Attribute whose type is one of the PKCS #9 OIDs below.
 */
public class PKCS9Attribute extends Attribute {

    private static final long serialVersionUID = 1L;

    public static final ASN1ObjectIdentifier CONTENT_TYPE_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.3");
    public static final ASN1ObjectIdentifier MESSAGE_DIGEST_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4");
    public static final ASN1ObjectIdentifier SMIME_CAPABILITY_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.15");
    public static final ASN1ObjectIdentifier FRIENDLY_NAME_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.20");
    public static final ASN1ObjectIdentifier LOCAL_KEY_ID_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.21");
    public static final ASN1ObjectIdentifier SIGNING_CERTIFICATE_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.12");
    public static final ASN1ObjectIdentifier SIGNING_CERTIFICATEV2_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.47");

    /**
     * The PKCS #9 attribute types that may hold several values: emailAddress, unstructuredName,
     * countersignature and unstructuredAddress. Every other type holds a single value.
     */
    private static final String[] MULTI_VALUED = {
        "1.2.840.113549.1.9.1", "1.2.840.113549.1.9.2", "1.2.840.113549.1.9.6", "1.2.840.113549.1.9.8" };

    /**
     * Builds an empty attribute, the template to decode into.
     */
    public PKCS9Attribute() {
        super();
    }

    public PKCS9Attribute(ASN1ObjectIdentifier type, ASN1Type value) {
        super(type, value);
    }

    /**
     * Tells whether this attribute's type allows a single value only.
     */
    public boolean isSingleValued() {
        String oid = getOID().toString();
        for (int i = 0; i < MULTI_VALUED.length; i++)
            if (MULTI_VALUED[i].equals(oid))
                return false;
        return true;
    }
}
