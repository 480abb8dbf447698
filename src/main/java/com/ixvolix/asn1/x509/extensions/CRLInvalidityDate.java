/*
 * Represents the X.509 invalidity-date extension by holding the date both as a Java Date and as
 * its ASN.1 GeneralizedTime form, and keeps that GeneralizedTime as the superclass extension
 * value. Instances come from three constructors: an empty one, one taking a Date (optionally with
 * criticality), and one that decodes DER bytes into this object and reads the date back. setValue
 * accepts only GeneralizedTime values and refreshes the Date from them. setOID always applies the
 * fixed invalidity-date OID.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

/** Invalidity Date
 * InvalidityDate ::= GeneralizedTime (CRL)
 */
public class CRLInvalidityDate extends X509Extension {

    public static final java.lang.String NAME = "CRLInvalidityDate";
    public static final String IDENT = "com.ixvolix.asn1.x509.extensions." + NAME;

    // OID Kodierung
    private static final ASN1ObjectIdentifier OID = id_ce_invalidityDate;

    // invalidityDate as GeneralizedTime
    private ASN1GeneralizedTime invalidityDateTime;

    // Datum
    private Date invalidityDate;

    public CRLInvalidityDate() throws java.io.IOException
    {
        // The Date field stays null here, so toString prints no date line for this object.
        invalidityDateTime = new ASN1GeneralizedTime();
        try {
            super.setOID(OID);
            super.setCritical(false);
            super.setValue(invalidityDateTime);
        }
        catch(Exception e) {
            // Any failure from the superclass setters is rethrown as an IOException that keeps
            // only the message.
            throw new java.io.IOException(e.getMessage());
        }
    }

    /** CRLInvalidityDate Constr.
     *  @param invalidityDate
     */
    public CRLInvalidityDate(Date invalidityDate) throws java.io.IOException
    {
        // Delegates with critical set to false.
        this(invalidityDate,false);
    }

    /** CRLInvalidityDate with Criticality
     *
     * @param invalidityDate
     * @param critical
     * @throws java.io.IOException
     */
    public CRLInvalidityDate(Date invalidityDate,boolean critical) throws java.io.IOException
    {
        this.invalidityDate = invalidityDate;

        invalidityDateTime = new ASN1GeneralizedTime(this.invalidityDate);
        try {
            super.setOID(OID);
            super.setCritical(critical);
            super.setValue(invalidityDateTime); // Asn.1 Wert setzen
        }
        catch(Exception e) {
            throw new java.io.IOException(e.getMessage());
        }
    }

    public CRLInvalidityDate(byte[] encoded) throws java.io.IOException
    {
        this.invalidityDate=null;

        // mother class decoding
        try {
            // Decoding fills this object's superclass state from the bytes; the fields are derived
            // from it below.
            ASN1Tools.derDecode(encoded, this);
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }

        // If the decoded value is not a GeneralizedTime, this cast throws ClassCastException,
        // which this constructor does not catch.
        this.invalidityDateTime  = (ASN1GeneralizedTime) super.getValue();

        this.invalidityDate=this.invalidityDateTime.getDate();
    }

    public Date getInvalidityDate()
    {
        return(this.invalidityDate);
    }

    // The OID of this extension is fixed; the argument is ignored.
    @Override
    public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException
    {
        super.setOID(OID);
    }

    @Override
    public void setValue(ASN1Type value) throws CertificateEncodingException
    {
        try {
            if (!(value instanceof ASN1GeneralizedTime))
            {
                throw new Exception("Illegal ASN.1 type: " + value.getClass());
            }
            // Both fields are updated before the superclass call. Any exception in this block is
            // reported as a CertificateEncodingException prefixed with the class name.
            this.invalidityDateTime = (ASN1GeneralizedTime) value;
            this.invalidityDate=this.invalidityDateTime.getDate();
            super.setValue(this.invalidityDateTime); // Asn.1 Wert setzen
        }
        catch(Exception e) {
            throw new CertificateEncodingException("CRLInvalidityDate: " + e.getMessage());
        }
    }

    public String getName()
    {
        return(this.NAME);
    }



    public java.lang.String toString()
    {
        // For example, a non-critical extension yields a line like "CRLInvalidityDate (<oid>),
        // critical: false [", then the date line if a date is set, then "]".
        java.lang.String result = "\n" + NAME + " (" + OID.toString() + "), critical: " + super.isCritical() + " [ ";
        result += (invalidityDate != null)?("\n  invalidityDate: " + invalidityDate):"";
        return(result + "\n]");
    }
}
