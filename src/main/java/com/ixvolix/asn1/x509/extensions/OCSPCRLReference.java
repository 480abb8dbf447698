/*
 * Builds and parses a CRL reference made of three optional, explicitly tagged parts: a URL, a
 * number and a time at tags and positions 0, 1 and 2. The no-argument constructor fills all three
 * positions with placeholders marked optional. Each setter stores the plain Java value, clears the
 * optional mark on its inner object, puts a new tagged wrapper in its slot and hands the whole
 * sequence back to the parent. Decoding and setValue walk the sequence the other way, unwrapping
 * each tag and filling only the parts not marked optional. The OID is fixed and the extension
 * starts non-critical.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * ASN.1 extension.
 *
 * CrlID ::= SEQUENCE {
 *   crlUrl [0] EXPLICIT IA5String OPTIONAL,
 *   crlNum [1] EXPLICIT INTEGER OPTIONAL,
 *   crlTime [2] EXPLICIT GeneralizedTime OPTIONAL }
 *
 *
*/
public class OCSPCRLReference extends X509Extension {

  public static final String IDENT = "com.ixvolix.asn1.x509.extensions.OCSPCRLReference";
  public static final String NAME = "OCSPCRLReference";

  private static final ASN1ObjectIdentifier OID = X509Extension.id_pkix_ocsp_crl;

  /**
   * Plain copies of the parts, null while a part is absent; toString prints only the non-null
   * ones.
   */
  private String crlUrl = null;
  private BigInteger crlNum = null;
  private Date crlTime = null;
  /**
   * Built with three elements in slot order 0 url, 1 num, 2 time; the setters replace elements by
   * these indexes.
   */
  private ASN1Sequence crlID_;
  private ASN1IA5String crlUrl_;
  private ASN1Integer crlNum_;
  private ASN1GeneralizedTime crlTime_;

  public OCSPCRLReference() throws IOException {
    try {
      this.crlID_ = new ASN1Sequence(3);

      this.crlUrl_ = new ASN1IA5String();
      this.crlUrl_.setOptional(true);
      this.crlUrl_.setExplicit(true);
      this.crlID_.add(new ASN1TaggedType(0, this.crlUrl_, true, true));

      this.crlNum_ = new ASN1Integer();
      this.crlNum_.setOptional(true);
      this.crlNum_.setExplicit(true);
      this.crlID_.add(new ASN1TaggedType(1, this.crlNum_, true, true));

      this.crlTime_ = new ASN1GeneralizedTime();
      this.crlTime_.setOptional(true);
      this.crlTime_.setExplicit(true);
      this.crlID_.add(new ASN1TaggedType(2, this.crlTime_, true, true));

      super.setOID(OID);
      super.setCritical(false);
      super.setValue(crlID_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
    super.setOID(OID);
  }

  public void setValue(ASN1Type value) throws java.security.cert.CertificateEncodingException {
    try {
      if (value instanceof ASN1Sequence) {
        // The sequence is stored and passed on before its parts are read, so parts found below
        // only overwrite fields; a part missing from the new sequence leaves the previous field
        // value in place.
        this.crlID_ = (ASN1Sequence) value;
        super.setValue(value);

        // now we parse out the values
        Collection c = this.crlID_.getCollection();
        if (c != null && c.size() > 0) {
          for (Iterator i = c.iterator(); i.hasNext(); ) {
            ASN1Type t = (ASN1Type) i.next();
            // Explicit tags are stripped so the inner type decides which field is filled; the
            // position in the sequence is not checked.
            if (t instanceof ASN1TaggedType) t = ((ASN1TaggedType) t).getInnerType();
            // Placeholders still marked optional are absent parts and are skipped.
            if (t.isOptional()) continue;
            if (t instanceof ASN1IA5String) {
              this.crlUrl_ = (ASN1IA5String) t;
              this.crlUrl = this.crlUrl_.getString();
            } else if (t instanceof ASN1Integer) {
              this.crlNum_ = (ASN1Integer) t;
              this.crlNum = this.crlNum_.getBigInteger();
            } else if (t instanceof ASN1GeneralizedTime) {
              this.crlTime_ = (ASN1GeneralizedTime) t;
              this.crlTime = this.crlTime_.getDate();
            }
          }
        }
      } else {
        // A non-sequence, and null through getClass, reaches the catch below and becomes a
        // CertificateEncodingException prefixed with OCSPCRLReference:.
        throw new Exception("Illegal ASN.1 type: " + value.getClass());
      }
    } catch (Exception e) {
      throw new java.security.cert.CertificateEncodingException("OCSPCRLReference: " + e.getMessage());
    }
  }

  /**
   * Each single-part constructor starts from the three placeholders and sets one part; for example
   * new OCSPCRLReference(BigInteger.valueOf(42)) clears the optional mark only in slot 1, so
   * toString shows just crlNum : 42.
   */
  public OCSPCRLReference(String crlUrl) throws IOException {
    this();
    this.setCrlUrl(crlUrl);
  }

  public OCSPCRLReference(BigInteger crlNum) throws IOException {
    this();
    this.setCrlNum(crlNum);
  }

  public OCSPCRLReference(Date crlTime) throws IOException {
    this();
    this.setCrlTime(crlTime);
  }

  /**
   * Constructor for re-creating from ASN.1 encoding.
   */
  public OCSPCRLReference(byte[] encoded) throws IOException {
    this();
    try {
      ASN1Tools.derDecode(encoded, this);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    // Same walk as in setValue, applied to the value derDecode left in the parent; the cast fails
    // if that value is not a sequence.
    this.crlID_ = (ASN1Sequence) super.getValue();

    // now we parse out the values
    Collection c = this.crlID_.getCollection();
    if (c != null && c.size() > 0) {
      for (Iterator i = c.iterator(); i.hasNext(); ) {
        ASN1Type t = (ASN1Type) i.next();
        if (t instanceof ASN1TaggedType) t = ((ASN1TaggedType) t).getInnerType();
        if (t.isOptional()) continue;
        if (t instanceof ASN1IA5String) {
          this.crlUrl_ = (ASN1IA5String) t;
          this.crlUrl = this.crlUrl_.getString();
        } else if (t instanceof ASN1Integer) {
          this.crlNum_ = (ASN1Integer) t;
          this.crlNum = this.crlNum_.getBigInteger();
        } else if (t instanceof ASN1GeneralizedTime) {
          this.crlTime_ = (ASN1GeneralizedTime) t;
          this.crlTime = this.crlTime_.getDate();
        }
      }
    }
  }

  public void setCrlUrl(String crlUrl) throws IOException {
    this.crlUrl = crlUrl;
    // The optional mark is cleared before the value is set, so from here on the URL part is no
    // longer skipped as absent.
    this.crlUrl_.setOptional(false);
    try {
      this.crlUrl_.setString(crlUrl);
      // Slot 0 gets a fresh tag [0] wrapper and the whole sequence is passed to the parent again
      // so the extension value reflects the change.
      this.crlID_.set(0, new ASN1TaggedType(0, this.crlUrl_, true));
      super.setValue(this.crlID_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public String getCrlUrl() {
    return this.crlUrl;
  }

  public void setCrlNum(BigInteger crlNum) throws IOException {
    this.crlNum = crlNum;
    this.crlNum_.setOptional(false);
    try {
      this.crlNum_.setBigInteger(crlNum);
      this.crlID_.set(1, new ASN1TaggedType(1, this.crlNum_, true));
      super.setValue(this.crlID_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public BigInteger getCrlNum() {
    return this.crlNum;
  }

  public void setCrlTime(Date crlTime) throws IOException {
    this.crlTime = crlTime;
    this.crlTime_.setOptional(false);
    try {
      this.crlTime_.setDate(crlTime);
      this.crlID_.set(2, new ASN1TaggedType(2, this.crlTime_, true));
      super.setValue(this.crlID_);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public Date getCrlTime() {
    return this.crlTime;
  }

  public String getName() {
    return "OCSPCRLReference";
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("\n").append(NAME).append(" (").append(OID.toString()).append("), critical: ").append(super.isCritical()).append(" [ ");
    buf.append(this.crlUrl == null ? "" : ("\n  crlURL : " + this.crlUrl));
    buf.append(this.crlNum == null ? "" : ("\n  crlNum : " + this.crlNum));
    buf.append(this.crlTime == null ? "" : ("\n  crlTime: " + this.crlTime));
    buf.append("\n]");
    return buf.toString();
  }
}
