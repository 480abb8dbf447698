package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * Facade/delegate enclosing the CertificateIssuer CRL extension.
 *
 * The certificate issuer CRL entry extension identifies the certificate issuer
 * associated with an entry in an indirect CRL, that is, a CRL that has the indirectCRL
 * indicator set in its IssuingDistributionPoint extension.  If this extension is not
 * present on the first entry in an indirect CRL, the certificate issuer defaults to the CRL issuer.
 * On subsequent entries in an indirect CRL, if this extension is not present, the certificate issuer
 * for the entry is the same as that for the preceding entry.
 *
 * If used by conforming CRL issuers, this extension shall always be critical.
 * The certificate issuer identifies an entry in a CRL; this must be marked as a critical CRL entry extension.
 *
 * The CertificateIssuer object includes a list of names in a GeneralNames type.
 * When a CertificateIssuer object is instantiated without any arguments,
 * an empty, or clear GeneralNames object is created.
 *
 */
public class CRLCertificateIssuer extends X509Extension
    {

    /**
     * The ident for this class and type
     */
    public static final String IDENT = "com.ixvolix.asn1.x509.extensions.CRLCertificateIssuer";

    /**
     * The name of this extension
     */
    public static final String NAME = "CRLCertificateIssuer";

    /**
     * Every constructor and setOID use this fixed identifier, so an instance always carries the
     * certificate issuer OID.
     */
    private static final ASN1ObjectIdentifier OID = id_ce_certificateIssuer;


    private GeneralNames certificateIssuer_;

    /**
     * Starts with an empty GeneralNames marked critical. The value goes straight to
     * super.setValue, so the type check in the override below is not applied.
     */
    public CRLCertificateIssuer() throws IOException
        {
        super();
        certificateIssuer_ = new GeneralNames();
        try
            {
            super.setOID(OID);
            super.setCritical(true);
            super.setValue(certificateIssuer_);
            }
        catch(Exception e)
            {
            // Any failure from the setters is rethrown as IOException carrying only its message.
            throw new IOException(e.getMessage());
            }
        }


    /**
     * Like the no-argument constructor, this one marks the extension critical.
     */
    public CRLCertificateIssuer(GeneralNames names) throws IOException
        {
        this(names, true);
        }

    public CRLCertificateIssuer(GeneralNames names, boolean critical) throws IOException
        {
        super();
        certificateIssuer_ = names;
        try
            {
            super.setOID(OID);
            super.setCritical(critical);
            super.setValue(certificateIssuer_);
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        }

    public CRLCertificateIssuer(byte[] value) throws IOException
        {
        super();
        try
            {
            // Decoding fills this object in place, and the field is read back from the superclass
            // afterwards.
            ASN1Tools.derDecode(value, this);
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        // If the decoded value is not a GeneralNames, this cast throws ClassCastException, which
        // is not wrapped in IOException.
        certificateIssuer_ = (GeneralNames) super.getValue();
        }

    public GeneralNames getCertificateIssuer()
        {
        return certificateIssuer_;
        }

    /**
     * The argument is ignored, so the identifier can never be replaced.
     */
    @Override
    public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException
        {
        super.setOID(OID);
        }

    @Override
    public void setValue(ASN1Type value) throws CertificateEncodingException
        {
        try
            {
            // A null value fails at value.getClass() with NullPointerException, which the catch
            // turns into CertificateEncodingException.
            if( value instanceof GeneralNames)
                certificateIssuer_ = (GeneralNames)value;
            else
                throw new Exception("Illegal ASN.1 type: " + value.getClass());
            // The field is assigned before this call, so if the superclass rejects the value, the
            // field still holds the new names.
            super.setValue(certificateIssuer_);
            }
        catch(Exception e)
            {
            throw new CertificateEncodingException("CRLCertificateIssuer: " + e.getMessage());
            }
        }

    public String getName()
        {
        return NAME;
        }
/*

    CertificateIssuer ::= GeneralNames

    GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName

    GeneralName ::= CHOICE {
        otherName   [0]  OtherName,
        rfc822Name       IA5String,
        dNSName          IA5String,
        x400Address      ORAddress,
        directoryName    Name,
        ediPartyName     EDIPartyName,
        uniformResourceIdentifier IA5String,
        iPAddress        OCTET STRING,
        registeredID     OBJECT IDENTIFIER
        }

    OtherName ::= SEQUENCE {
        type-id     OBJECT IDENTIFIER,
        value   [0] EXPLICIT ANY DEFINED BY type-id
        }

    EDIPartyName ::= SEQUENCE {
        nameAssigner    [0] DirectoryString OPTIONAL,
        partyName       [1] DirectoryString
        }
*/

    public String toString()
        {
            // The field can be null when null names were passed in or decoding left no value.
            return ( "\n" + NAME + " (" + OID.toString() + "), critical: " + super.isCritical() + " [ "
                    + ( (certificateIssuer_ == null) ? "" : "\n  certificateIssuer: " + certificateIssuer_.toString())
                    + "\n]"
                    );

        }

    }
