/*
 * Represents the OCSP service locator as a two-element sequence: the issuer Name at index 0 and an
 * authority information access locator at index 1. An absent locator is kept as an empty
 * placeholder marked optional rather than removed, and toString uses that mark to tell absent from
 * present. Each setter replaces its element by index, then re-sets the fixed OID, the current
 * criticality and the sequence on the parent. The byte-array constructor rebuilds issuer and
 * locator from the decoded sequence.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * ASN.1 extension.
 *
 * ServiceLocator ::= SEQUENCE {
 *   issuer   Name,
 *   locator  AuthorityInfoAccessSyntax OPTIONAL }
 *
 *
*/
public class OCSPServiceLocator extends X509Extension {

  public static final String IDENT = "com.ixvolix.asn1.x509.extensions.OCSPServiceLocator";
  public static final String NAME = "OCSPServiceLocator";

  private static final ASN1ObjectIdentifier OID = X509Extension.id_pkix_ocsp_service_locator;

  private ASN1Sequence serviceLocator_;
  private Name issuer_;
  /**
   * Never null after construction; when no locator is given this is a fresh placeholder whose
   * optional mark signals absence.
   */
  private AuthorityInfoAccessSyntax locator_;

  /**
   * Default constructor for creating new extension.
   */
  public OCSPServiceLocator() throws IOException {
    this.serviceLocator_ = new ASN1Sequence(2);

    this.issuer_ = new Name();
    this.serviceLocator_.add(this.issuer_);
    try {
      this.locator_ = new AuthorityInfoAccessSyntax();
      this.locator_.setOptional(true);
      this.serviceLocator_.add(this.locator_);

      super.setOID(OID);
      super.setCritical(false);
      super.setValue(this.serviceLocator_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public OCSPServiceLocator(Name issuer, AuthorityInfoAccessSyntax locator) throws IOException {
    this.issuer_ = issuer;

    this.serviceLocator_ = new ASN1Sequence(2);
    this.serviceLocator_.add(this.issuer_);
    try {
      // A null locator gets the same optional placeholder as the no-argument constructor.
      if (locator != null) {
        this.locator_ = locator;
        this.locator_.setOptional(false);
      } else {
        this.locator_ = new AuthorityInfoAccessSyntax();
        this.locator_.setOptional(true);
      }
      this.serviceLocator_.add(this.locator_);

      super.setOID(OID);
      super.setCritical(false);
      super.setValue(this.serviceLocator_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }


  /**
   * Constructor for re-creating from ASN.1 encoding.
   */
  public OCSPServiceLocator(byte[] encoded) throws IOException {
    this();
    try {
      ASN1Tools.derDecode(encoded, this);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    // The decoded sequence replaces the one from this(). Its first element is re-encoded and
    // decoded into the issuer Name created by this(), so issuer_ becomes a separate object from
    // element 0.
    this.serviceLocator_ = (ASN1Sequence) super.getValue();
    if (this.serviceLocator_.size() > 0) {
      try {
        ASN1Tools.derDecode(((ASN1Sequence) this.serviceLocator_.get(0)).getEncoded(), this.issuer_);
        // With exactly two elements the locator is parsed from element 1 and marked present. With
        // one element the optional placeholder from this() stays, and an empty sequence is
        // rejected below.
        if (this.serviceLocator_.size() == 2) {
          this.locator_ = new AuthorityInfoAccessSyntax(((ASN1Sequence) this.serviceLocator_.get(1)).getEncoded());
          this.locator_.setOptional(false);
        }
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }
    } else
      throw new IOException("ServiceLocator is empty.");
  }

  public AuthorityInfoAccessSyntax getLocator() {
    return this.locator_;
  }

  public void setLocator(AuthorityInfoAccessSyntax locator) throws IOException {
    try {
      if (locator != null) {
        this.locator_ = locator;
        this.locator_.setOptional(false);
      } else {
        this.locator_ = new AuthorityInfoAccessSyntax();
        this.locator_.setOptional(true);
      }
      // Replaces element 1 in place, then pushes the sequence to the parent again while keeping
      // the criticality it already had.
      this.serviceLocator_.set(1, this.locator_);

      super.setOID(OID);
      super.setCritical(this.isCritical());
      super.setValue(this.serviceLocator_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public ASN1Sequence getServiceLocator() {
    return this.serviceLocator_;
  }

  public Name getIssuerName() {
    return this.issuer_;
  }

  public void setIssuerName(Name name) throws IOException {
    this.issuer_ = name;
    this.serviceLocator_.set(0, this.issuer_);
    try {
      super.setOID(OID);
      super.setCritical(this.isCritical());
      super.setValue(this.serviceLocator_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
    super.setOID(OID);
  }

  public String getName() {
    return NAME;
  }

  public void setValue(ASN1Type value) throws java.security.cert.CertificateEncodingException {
    try {
      if (value instanceof ASN1Sequence) {
        // Only the sequence is replaced; issuer_ and locator_ keep their earlier objects, so
        // getIssuerName, getLocator and toString do not reflect the new value.
        this.serviceLocator_ = (ASN1Sequence) value;
      } else
        throw new Exception("Illegal ASN.1 type: " + value.getClass());
      super.setValue(this.serviceLocator_);
    } catch (Exception e) {
      throw new java.security.cert.CertificateEncodingException("OCSPServiceLocator: " + e.getMessage());
    }
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("\n").append(NAME).append(" (").append(this.getOID()).append("), critical: ").append(this.isCritical()).append(" [");
    buf.append("\n  issuer : ").append(this.issuer_.toString());
    // The locator line is printed only when the locator is marked present.
    if (!this.locator_.isOptional())
      buf.append("\n  locator: ").append(this.locator_.toString());
    buf.append("\n]");
    return(buf.toString());
  }
}
