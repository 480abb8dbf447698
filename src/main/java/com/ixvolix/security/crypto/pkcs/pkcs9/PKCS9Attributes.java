package com.ixvolix.security.crypto.pkcs.pkcs9;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.pkcs9.SigningCertificate;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;

import java.io.IOException;
import java.util.Hashtable;

import sun.security.util.DerValue;

/**
 * A set of PKCS #9 attributes, e.g. the authenticated (signed) attributes of a SignerInfo:
 * SET OF Attribute, looked up by the dotted OID of the attribute type.
 */
public class PKCS9Attributes {

    /**
     * Dotted OID string to PKCS9Attribute; a type given twice keeps the last one.
     */
    private Hashtable attributes = new Hashtable();
    /**
     * The DER SET OF the attributes (tag 0x31): what a signature over signed attributes covers.
     */
    private byte[] derEncoding;

    /**
     * Builds the set from the given attributes; the encoding sorts them as DER requires.
     */
    public PKCS9Attributes(PKCS9Attribute[] attribs) throws IOException {
        ASN1SetOf set = new ASN1SetOf(PKCS9Attribute.class);
        for (int i = 0; i < attribs.length; i++) {
            set.add(attribs[i]);
            attributes.put(attribs[i].getOID().toString(), attribs[i]);
        }
        try {
            derEncoding = ASN1Tools.derEncode(set);
        } catch (IllegalArgumentException e) {
            throw new IOException("PKCS9Attributes: " + e.getMessage());
        }
    }

    /**
     * Parses a SET OF Attribute; the element may carry any tag (in a SignerInfo it is an
     * implicit [0] or [1]), the encoding kept is the same element with the SET tag.
     */
    public PKCS9Attributes(DerValue derValue) throws IOException {
        derEncoding = derValue.toByteArray();
        derEncoding[0] = DerValue.tag_SetOf;
        ASN1SetOf set = new ASN1SetOf(PKCS9Attribute.class);
        try {
            ASN1Tools.derDecode(derEncoding, set);
        } catch (IllegalArgumentException e) {
            throw new IOException("PKCS9Attributes: " + e.getMessage());
        }
        for (int i = 0; i < set.size(); i++) {
            PKCS9Attribute attr = (PKCS9Attribute) set.get(i);
            attributes.put(attr.getOID().toString(), attr);
        }
    }

    /**
     * Returns the attribute of the given type (dotted OID), or null.
     */
    public PKCS9Attribute getAttribute(String oid) {
        return (PKCS9Attribute) attributes.get(oid);
    }

    /**
     * Returns the (first) value of the attribute of the given type (dotted OID), or null when
     * there is no such attribute: a SigningCertificate or SigningCertificateV2 for those types,
     * the octets (byte[]) for messageDigest, otherwise the ASN.1 value (contentType gives an
     * ASN1ObjectIdentifier, whose toString() is the dotted OID).
     */
    public Object getAttributeValue(String oid) throws IOException {
        PKCS9Attribute attr = getAttribute(oid);
        if (attr == null) {
            return null;
        }
        ASN1Type value = attr.valueAt(0);
        try {
            if (oid.equals(PKCS9Attribute.MESSAGE_DIGEST_OID.toString())) {
                return ((ASN1OctetString) value).getByteArray();
            }
            if (oid.equals(PKCS9Attribute.SIGNING_CERTIFICATE_OID.toString())) {
                return new SigningCertificate(ASN1Tools.derEncode(value));
            }
            if (oid.equals(PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.toString())) {
                return new SigningCertificateV2(ASN1Tools.derEncode(value));
            }
        } catch (Exception e) {
            throw new IOException("Bad value of attribute " + oid + ": " + e.getMessage());
        }
        return value;
    }

    /**
     * Returns the DER SET OF the attributes.
     */
    public byte[] getDerEncoding() {
        return derEncoding.clone();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("PKCS9 Attributes: [");
        java.util.Enumeration e = attributes.elements();
        while (e.hasMoreElements()) {
            sb.append("\n  ").append(e.nextElement());
        }
        sb.append("\n]");
        return sb.toString();
    }
}
