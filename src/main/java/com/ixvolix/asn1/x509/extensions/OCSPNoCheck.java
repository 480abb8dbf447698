/*
 * Represents the OCSP no-check extension, whose value is an ASN.1 NULL, under a fixed OID and
 * created non-critical.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.security.cert.CertificateEncodingException;

/**
 * ASN.1 extension.
 *
 * ocsp-nocheck OBJECT IDENTIFIER ::= { id-pkix-ocsp 5 }
 *
 * The value of this extension is ASN.1 type NULL.
 *
*/
public class OCSPNoCheck extends X509Extension {

  public static final String IDENT = "com.ixvolix.asn1.x509.extensions.OCSPNoCheck";
  public static final String NAME = "OCSPNoCheck";

  public static final ASN1ObjectIdentifier OID = X509Extension.id_pkix_ocsp_nocheck;

  public OCSPNoCheck() throws Exception {
    super(OID, false, new ASN1Null());
  }

  /**
   * Decoding errors propagate as thrown, without the IOException wrapping used by the other
   * extensions here.
   */
  public OCSPNoCheck(byte[] encoded) throws Exception {
    this();
    ASN1Tools.derDecode(encoded, this);
  }

  public String getName() {
    return NAME;
  }

  public void setValue(ASN1Type value) throws java.security.cert.CertificateEncodingException {
    // Only an ASN1Null or a Java null passes; anything else is refused with a
    // CertificateEncodingException before the parent is touched.
    if (!(value instanceof ASN1Null || value == null))
      throw new java.security.cert.CertificateEncodingException("The value of the extension should be NULL.");
    super.setValue(value);
  }

  public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
    super.setOID(OID);
  }

  public String toString() {
    // Criticality is printed as the fixed text false, not read from isCritical.
    return("\nOCSPNoCheck (" + OID.toString() + "), critical: false");
  }
}
