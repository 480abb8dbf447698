package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * The hold instruction code CRL entry extension provides an indication
 * on the action to be taken after encountering a certificate that has
 * been placed on hold.
 *
 * When this extension is used in a CRL, the hold instruction extension
 * value should not be marked as critical, since it refers to an entry in
 * the CRL.
 *
 */
public class CRLHoldInstructionCode extends X509Extension
    {
    /**
     * The ident for this class and type
     */
    public static final String IDENT = "com.ixvolix.asn1.x509.extensions.CRLHoldInstructionCode";

    /**
     * The name of this extension
     */
    public static final String NAME = "CRLHoldInstructionCode";


    /**
     * Every constructor and setOID use this fixed identifier, so an instance always carries the
     * hold instruction code OID.
     */
    private static final ASN1ObjectIdentifier OID = id_ce_holdInstructionCode;

    // { iso(1) member-body(2) us(840) x9-57(10040) 2 }
    public static final ASN1ObjectIdentifier id_holdinstruction                 = new ASN1ObjectIdentifier("1.2.840.10040.2");

    // { id-holdinstruction 1 }
    public static final ASN1ObjectIdentifier id_holdinstruction_none            = new ASN1ObjectIdentifier(id_holdinstruction + ".1"); // { id-holdinstruction none }

    // { id-holdinstruction 2 }
    public static final ASN1ObjectIdentifier id_holdinstruction_callissuer      = new ASN1ObjectIdentifier(id_holdinstruction + ".2"); // { id-holdinstruction callissuer }

    // { id-holdinstruction 3 }
    public static final ASN1ObjectIdentifier id_holdinstruction_reject          = new ASN1ObjectIdentifier(id_holdinstruction + ".3"); // { id-holdinstruction reject }



    private ASN1ObjectIdentifier instructionCode_;

    /**
     * Starts with an empty object identifier as the instruction, marked non-critical like every
     * other constructor here.
     */
    public CRLHoldInstructionCode() throws IOException
        {
        super();
        instructionCode_ = new ASN1ObjectIdentifier();
        try
            {
            super.setOID(OID);
            super.setCritical(false);
            super.setValue(instructionCode_);
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        }


    public CRLHoldInstructionCode(ASN1ObjectIdentifier value) throws IOException
        {
        super();
        // The field takes the value before the superclass sees it, with no null check. A null code
        // makes toString print no instruction.
        instructionCode_ = value;
        try
            {
            super.setOID(OID);
            super.setCritical(false);
            super.setValue(instructionCode_);
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        }

     public CRLHoldInstructionCode(byte[] value) throws IOException
        {
        super();
        try
            {
            ASN1Tools.derDecode(value, this);
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        // If the decoded value is not an ASN1ObjectIdentifier, this cast throws
        // ClassCastException, which is not wrapped in IOException.
        instructionCode_ = (ASN1ObjectIdentifier) super.getValue();
        }

     public ASN1ObjectIdentifier getHoldInstructionCode()
         {
         return instructionCode_;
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
            if(value instanceof ASN1ObjectIdentifier)
                instructionCode_ = (ASN1ObjectIdentifier)value;
            else
                throw new Exception("Illegal ASN.1 type: " + value.getClass());
            // The field is assigned before this call, so if the superclass rejects the value, the
            // field still holds the new code.
            super.setValue(instructionCode_);
            }
        catch(Exception e)
            {
            throw new CertificateEncodingException("CRLHoldInstructionCode: " + e.getMessage());
            }
        }

    public String getName()
        {
        return NAME;
        }

    public String toString()
        {
            // Prints the dotted identifier of the instruction code.
            return ( "\n" + NAME + " (" + OID.toString() + "), critical: " + super.isCritical() + " [ "
                    + ( (instructionCode_ == null) ? "" : "\n  HoldInstructionCode: " + instructionCode_.toString())
                    + "\n]"
                    );

        }
    }
/*
The following instruction codes are defined:
   holdInstruction OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) x9-57(10040) 2}

   id-holdinstruction-none      OBJECT IDENTIFIER ::= {holdInstruction 1}
   id-holdinstruction-callissuer  OBJECT IDENTIFIER ::= {holdInstruction 2}
   id-holdinstruction-reject    OBJECT IDENTIFIER ::= {holdInstruction 3}
*/
